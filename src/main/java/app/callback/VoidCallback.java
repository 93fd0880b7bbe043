/*
 * Reports either success without a value or failure with an ApiException.
 */
package app.callback;

import app.api.ApiException;

public interface VoidCallback {
    public void onSuccess();
    public void onError(ApiException e);
}
