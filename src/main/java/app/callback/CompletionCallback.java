/*
 * Receives the outcome of an operation that returns no value: either success, or failure with its
 * ApiException.
 */
package app.callback;

import app.api.ApiException;

public interface CompletionCallback {
    public void onSuccess();
    public void onError(ApiException exception);
}
