package app.callback;

import app.api.ApiException;

/**
 * Tab request outcome: success, or an ApiException describing the failure.
 */
public interface TabCallback {
    public void onSuccess4();
    public void onError4(ApiException e);
}
