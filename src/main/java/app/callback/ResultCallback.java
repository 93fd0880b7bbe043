package app.callback;

import app.api.ApiException;

/**
 * Reports success or an ApiException failure for a generic result request.
 */
public interface ResultCallback {
    public void onSuccess3();
    public void onError3(ApiException e);
}
