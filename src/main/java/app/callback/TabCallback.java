package app.callback;

import app.api.ApiException;

/**
 * Tab request outcome: success, or an ApiException describing the failure.
 */
public interface TabCallback {
    public void onRequestSuccess();
    public void onRequestError(ApiException e);
}
