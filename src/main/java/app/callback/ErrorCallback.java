/*
 * A single-method callback that receives only the failure's message text.
 */
package app.callback;

/**
 * Receives the message of a request that failed.
 */
public interface ErrorCallback {
    public void onError(String message);
}
