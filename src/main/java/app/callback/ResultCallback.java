package app.callback;

import app.api.ApiException;

/**
 * Reports success or an ApiException failure for a generic result request.
 */
public interface ResultCallback {
    public void onResultSuccess();
    public void onResultError(ApiException e);
}
