/*
 * Has three outcomes: success, failure with an ApiException, and an empty result. StatusPresenter
 * calls onEmpty when its check succeeds but reports inactive.
 */
package app.callback;

import app.api.ApiException;

public interface StatusCallback {

    public void onSuccess();

    public void onError(ApiException e);

    void onEmpty();
}
