/*
 * A single no-argument notice that some piece of work has finished.
 */
package app.callback;

public interface SimpleCallback {
    public void onDone();
}
