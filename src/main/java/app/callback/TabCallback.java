/*
 * Reports success or an ApiException. TabPresenter's open task and RatingPresenter's submission
 * both report through it.
 */
package app.callback;

import app.api.ApiException;

public interface TabCallback {
    public void onSuccess();
    public void onError(ApiException e);
}
