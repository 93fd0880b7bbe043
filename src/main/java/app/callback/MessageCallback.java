/*
 * Success carries a message string and failure carries the ApiException.
 */
package app.callback;

import app.api.ApiException;

public interface MessageCallback {
    public void onSuccess(String message);
    public void onError(ApiException e);
}
