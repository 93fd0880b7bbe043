/*
 * Collects three 1-to-5 star ratings (service, menu, ambience) and an optional comment for a
 * venue, then submits them for a tab. The activity is the RatingView for RatingPresenter: onCreate
 * binds the layout and then calls onViewCreated, star clicks are forwarded to the presenter, and
 * setupToolbar, initViews, updateStars, the progress methods, showError and finishRating are the
 * view callbacks. The submit button is re-evaluated on every star redraw and every comment edit.
 * Back presses are ignored, so the screen ends through the close menu item or finishRating.
 */
package com.peltevio.activity;

import app.api.ApiException;

import app.databinding.ActivityRatingBinding;

import android.databinding.DataBindingUtil;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import app.presenter2.RatingPresenter;

import app.repository.TabStore;
import app.repository.VenueRepository;

import views.RatingView;

import com.peltevio.R;
import com.peltevio.pojo.Venue;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.FontManager;

import android.support.v4.content.ContextCompat;

import android.support.v4.content.res.ResourcesCompat;

public class RateVenue extends BaseActivity implements TextWatcher, RatingView {

    /**
     * Star view ids in display order; a star's index in its array is one less than its rating
     * value, which updateStars relies on.
     */
    private static final int[] serviceStarIds = new int[]{R.id.service_1_star, R.id.service_2_star, R.id.service_3_star, R.id.service_4_star, R.id.service_5_star};
    private static final int[] menuStarIds = new int[]{R.id.menu_1_star, R.id.menu_2_star, R.id.menu_3_star, R.id.menu_4_star, R.id.menu_5_star};
    private static final int[] ambienceStarIds = new int[]{R.id.ambience_1_star, R.id.ambience_2_star, R.id.ambience_3_star, R.id.ambience_4_star, R.id.ambience_5_star};

    private int tabId;

    private ActivityRatingBinding binding;

    /**
     * Built at construction, before any layout exists; onViewCreated is called only after the
     * binding has been set.
     */
    private RatingPresenter ratingController = new RatingPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_rating);
        ratingController.onViewCreated();
    }

    @Override
    public void setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.leave_feedback));
        }
    }

    @Override
    public void initViews() {
        // Starts disabled so nothing can be submitted until updateSubmitButton enables it.
        binding.submitRatingButton.setEnabled(false);
        binding.submitRatingButton.setTypeface(FontManager.loadSemiboldTypeface(this));

        // Extras must be present and venue_id must match a stored venue, since getName is called
        // on the lookup result.
        tabId = getIntent().getExtras().getInt("tab_id");
        int venueId = getIntent().getExtras().getInt("venue_id");
        Venue venue = (new VenueRepository()).findById(venueId);

        binding.ratingTitleQuestion.setTypeface(FontManager.loadLightTypeface(this));
        String ratingTitleQuestion = String.format(getString(R.string.how_did_it_go), venue.getName());
        binding.ratingTitleQuestion.setText(ratingTitleQuestion);

        binding.commentInput.addTextChangedListener(this);
    }

    @Override
    protected void onStop() {
        // The presenter is notified before the superclass stops the activity.
        ratingController.onStop();
        super.onStop();
    }

    public void serviceStarClicked(View view) {
        // Each star's tag holds its value as a string, e.g. "3", parsed into the rating passed
        // along with its row's id array.
        int i = Integer.parseInt((String) view.getTag());
        ratingController.serviceStarClicked(i, serviceStarIds);
    }

    public void menuStarClicked(View view) {
        int i = Integer.parseInt((String) view.getTag());
        ratingController.menuStarClicked(i, menuStarIds);
    }

    public void ambienceStarClicked(View view) {
        int i = Integer.parseInt((String) view.getTag());
        ratingController.ambienceStarClicked(i, ambienceStarIds);
    }

    @Override
    public void updateStars(final int[] ids, int i) {
        // Lights every star whose index is at most i - 1: i = 3 gives n = 2, so stars 0, 1 and 2
        // turn on and 3 and 4 off; i = 0 turns all off.
        int n = i - 1;
        Drawable starOnDrawable, starOffDrawable;
        starOnDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_on, null);
        starOffDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_off, null);

        for (int m = 0; m < ids.length; m++) {
            final Drawable drawableToUse = n >= m ? starOnDrawable : starOffDrawable;
            ImageView drawableView = (ImageView) findViewById(ids[m]);
            drawableView.setImageDrawable(drawableToUse);
        }

        // Passes the comment's trimmed length, as onTextChanged does, so a star change keeps the
        // comment-length check.
        updateSubmitButton(binding.commentInput.getText().toString().trim().length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSubmitButton(s.toString().trim().length());
    }

    @Override
    public void afterTextChanged(Editable s) { }

    /**
     * The button is disabled while isRatingIncomplete() returns true or the text exceeds the
     * counter's maximum. The white text colour is only set when enabling and is never reset.
     */
    private void updateSubmitButton(int length) {
        if (ratingController.isRatingIncomplete()) {
            binding.submitRatingButton.setEnabled(false);
        } else if (length > binding.textInputComments.getCounterMaxLength()) {
            binding.submitRatingButton.setEnabled(false);
        } else {
            binding.submitRatingButton.setEnabled(true);
            binding.submitRatingButton.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_close_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including close, is tracked as a skip and ends the screen through
        // finishRating, so skipping also marks the tab reviewed.
        new ScreenTracker(this).trackEvent(this.getClass().getSimpleName(), "Skip rating button pressed");
        finishRating();
        return true;
    }

    @Override
    public void onBackPressed() { }

    public void submitClicked(View view) {
        // The button's visible text becomes part of the tracked event name.
        String buttonText = ((Button) view).getText().toString();
        new ScreenTracker(this).trackEvent(this.getClass().getSimpleName(), buttonText + " button pressed");

        // Trimmed the same way as the length updateSubmitButton checked.
        String comment = binding.commentInput.getText().toString().trim();
        ratingController.submitRating(this, comment, tabId);
    }

    @Override
    public void showProgress() {
        final Animation myFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        binding.toolbarContainer.startAnimation(myFadeOutAnimation);
        binding.submitRatingButton.startAnimation(myFadeOutAnimation);
        // Visibility changes immediately after the fade starts, without waiting for the animation
        // to end.
        binding.toolbarContainer.setVisibility(View.GONE);
        binding.submitRatingButton.setVisibility(View.GONE);
        binding.ratingLoadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        final Animation myFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        binding.ratingLoadingLayout.startAnimation(myFadeOutAnimation);
        binding.ratingLoadingLayout.setVisibility(View.GONE);
        binding.toolbarContainer.setVisibility(View.VISIBLE);
        binding.submitRatingButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishRating() {
        // Marks the tab reviewed in the local store before finishing with an OK result, whether
        // reached from a skip or from the presenter.
        new TabStore().markReviewed(tabId);
        finishWithOk();
    }

    @Override
    public void showError(ApiException apiException) {
        if (!isFinishing()) {
            // A null exception is shown as the declined message instead of an error text.
            String message = apiException == null ? getString(R.string.declined) : apiException.getMessage();
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                    .setTitle(R.string.error)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }
}
