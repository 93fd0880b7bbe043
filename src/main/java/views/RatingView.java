/*
 * All calls are void. Star rows are named by their view ids, and API failures arrive whole as an
 * ApiException.
 */
package views;

import app.api.ApiException;

/**
 * The rating screen as RatingPresenter drives it.
 */
public interface RatingView {
    void setupToolbar();

    void initViews();

    /**
     * Lights the first count stars of the row whose star views are ids.
     */
    void updateStars(int[] ids, int count);

    void showProgress();

    void hideProgress();

    void finishRating();

    void showError(ApiException error);
}
