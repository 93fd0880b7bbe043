/*
 * Keeps one score for each of service, menu and ambience. Each star click stores the chosen count
 * in its field and redraws that row's stars. isRatingIncomplete and submitRating both hand the
 * three fields to app.presenter.RatingPresenter, which judges whether the rating is complete and
 * sends the rating with the comment and tab id.
 */
package app.presenter2;

import android.content.Context;

import app.api.ApiException;
import app.callback.TabCallback;

import views.RatingView;

/**
 * Keeps the three scores the stars give and sends them through app.presenter.RatingPresenter.
 */
public class RatingPresenter {
    private RatingView view;
    private app.presenter.RatingPresenter rating = new app.presenter.RatingPresenter();
    /**
     * Each score stays 0 until its row is tapped, and later taps overwrite it.
     */
    private int serviceScore;
    private int menuScore;
    private int ambienceScore;

    public RatingPresenter(RatingView view) {
        this.view = view;
    }

    public void onViewCreated() {
        view.setupToolbar();
        view.initViews();
    }

    /**
     * Nothing is held that outlives the screen.
     */
    public void onStop() {
    }

    public void serviceStarClicked(int stars, int[] ids) {
        serviceScore = stars;
        // The ids passed are the star views of the tapped row, so only that row is redrawn.
        view.updateStars(ids, stars);
    }

    public void menuStarClicked(int stars, int[] ids) {
        menuScore = stars;
        view.updateStars(ids, stars);
    }

    public void ambienceStarClicked(int stars, int[] ids) {
        ambienceScore = stars;
        view.updateStars(ids, stars);
    }

    /**
     * True while a score is still missing, which is when the screen keeps its submit button
     * disabled.
     */
    public boolean isRatingIncomplete() {
        return rating.isIncomplete(serviceScore, menuScore, ambienceScore);
    }

    public void submitRating(Context context, String comment, int tabId) {
        view.showProgress();
        rating.submitRating(context, comment, tabId, serviceScore, menuScore, ambienceScore, new TabCallback() {
            @Override
            public void onSuccess() {
                // Progress is left showing on success, because the screen finishes.
                view.finishRating();
            }

            @Override
            public void onError(ApiException e) {
                view.hideProgress();
                view.showError(e);
            }
        });
    }
}
