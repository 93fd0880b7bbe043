/*
 * Has two outcomes, each carrying text: a rejection message or an acceptance message.
 */
package app.callback;

public interface TextCallback {
    public void onRejected(String message);
    public void onAccepted(String success);
}
