/*
 * Reports either success with no value or failure with an ApiException.
 */
package app.callback;

import app.api.ApiException;

public interface ResultCallback {
    public void onSuccess();
    public void onError(ApiException e);
}
