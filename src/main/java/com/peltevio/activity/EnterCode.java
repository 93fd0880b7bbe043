/*
 * Lets the user type a promo or referral code and passes it to PromoCodePresenter for submission.
 * The field is pre-filled from a code query parameter on the launching link, or else from stored
 * referral preferences. The activity is the EnterCodeView that the presenter is built with. Both
 * success screens report back through onSuccessShown, and leaveAfterSuccess later leaves the
 * screen. The journey_type extra read in onCreate sets isJourneyRegistration, which controls the
 * toolbar, the back key, the skip button and the exit path.
 */
package com.peltevio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import android.databinding.DataBindingUtil;

import app.databinding.EnterCodeBinding;
import app.presenter2.PromoCodePresenter;
import app.repository.UserStore;

import contract.EnterCodeView;

import com.peltevio.R;
import com.peltevio.app.CakeSettings;
import com.peltevio.pojo.User;
import com.peltevio.util.AppHelper;
import com.peltevio.util.BranchPrefs;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.FontManager;

import android.support.v4.content.ContextCompat;

public class EnterCode extends BaseActivity implements
        TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, EnterCodeView {

    /**
     * Created during field initialisation with this activity as its view, so it exists before
     * onCreate runs; onStop forwards to it.
     */
    private PromoCodePresenter presenter = new PromoCodePresenter(this);


    private EnterCodeBinding binding;

    /**
     * True only when the launching intent carries journey_type 5. It stays false when there are no
     * extras or the key is absent. It is read by setupToolbar, setupViews, onBackPressed and
     * leaveAfterSuccess.
     */
    boolean isJourneyRegistration = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_enter_code);

        if(getIntent().getExtras() != null) {
            if(getIntent().getExtras().containsKey("journey_type")) {
                // Journey type 5 has three effects: the skip button is shown, back is ignored, and
                // success continues via continueRegistration instead of returning a result.
                isJourneyRegistration = getIntent().getExtras().getInt("journey_type") == 5;
            }
        }

        // Runs after the binding and the journey flag are set, so any view callback made from here
        // sees both.
        presenter.onViewCreated();

    }

    @Override
    public void setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.add_code));
            // The up arrow is hidden during the registration journey, in line with onBackPressed
            // ignoring back there.
            getSupportActionBar().setDisplayHomeAsUpEnabled(!isJourneyRegistration);
        }
    }

    @Override
    public void setupViews() {

        binding.codeInput.setOnEditorActionListener(this);
        binding.codeInput.addTextChangedListener(this);
        binding.codeInput.requestFocus();

        // setFilters replaces any filters the field already had with this single one, which turns
        // letters to upper case as they are entered; for example, ab12 becomes AB12.
        InputFilter[] allCap = new InputFilter[] { new InputFilter.AllCaps() };
        binding.codeInput.setFilters(allCap);

        // setLetterSpacing exists from API 21, so older devices keep the default spacing.
        if (Build.VERSION.SDK_INT >= 21) {
            binding.codeInput.setLetterSpacing(0.2f);
        }

        binding.codeSubmitButton.setOnClickListener(this);
        binding.codeSubmitButton.setTypeface(FontManager.loadSemiboldTypeface(this));

        if (isJourneyRegistration) {
            binding.skipStep.setVisibility(View.VISIBLE);
            binding.skipStep.setOnClickListener(this);
        }

        // A data URI on the intent takes priority over the stored referral code, and the stored
        // code is used only when there is no URI at all. For example, a URI without a code
        // parameter leaves the field empty even when a stored code exists.
        String referrerCode = new BranchPrefs(this).getReferralCode();
        Uri referralUri = getIntent().getData();
        if (referralUri != null) {
            String referralCodeName = referralUri.getQueryParameter("code");
            if (referralCodeName != null) {
                binding.codeInput.setText(referralCodeName);
            }
        } else if (referrerCode != null) {
            binding.codeInput.setText(referrerCode);
            // Outside the registration journey the stored referral preferences are cleared after
            // being copied into the field. During registration they are left in place.
            if (!isJourneyRegistration) {
                new BranchPrefs(this).clearSettings();
            }
        }
    }

    @Override
    protected void onStop() {
        presenter.onStop();
        super.onStop();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event is tracked for every editor action, but only Done with a non-empty trimmed
        // code submits. Returning true consumes every action, so the keyboard's default handling
        // does not run.
        new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Done on keyboard button pressed");
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (!TextUtils.isEmpty(getEnteredCode())) {
                presenter.submitCode(this, getEnteredCode());
            }
        }
        return true;
    }

    private String getEnteredCode() {
        // Trims both ends, so "  AB12 " gives "AB12" and a field of only spaces gives an empty
        // string.
        return binding.codeInput.getText().toString().trim();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enablement counts the raw text before trimming, so any character, including a space,
        // enables the button.
        binding.codeSubmitButton.setEnabled(s.length() > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, by finishing; returning true marks every item as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The submit button always has this listener, and the skip button has it only in the
        // registration journey, as set up in setupViews.
        switch (v.getId()) {
            case R.id.code_submit_button:
                new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Submit button pressed");
                presenter.submitCode(this, getEnteredCode());
                break;
            case R.id.skip_step:
                new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Skip this step button pressed");
                // Skipping takes the same continueRegistration path that a successful registration-journey
                // submit takes after its delay.
                presenter.continueRegistration();
                break;
        }
    }

    @Override
    public void showOwnReferralError() {
        binding.codeInput.setError(getString(R.string.own_referral_error));
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed during the registration journey, so the user moves on by submitting or
        // skipping.
        if (!isJourneyRegistration)
            super.onBackPressed();
    }

    @Override
    public void showProgress() {
        binding.promoProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        binding.promoProgress.setVisibility(View.GONE);
    }

    @Override
    public void showError(String message) {
        // The message is shown as the input field's inline error, the same place
        // showOwnReferralError uses for its fixed text.
        binding.codeInput.setError(message);
    }

    @Override
    public void showReferralSuccess() {
        // Swaps the entry form for the success layout, filled with the referral message, then
        // tells the presenter the success screen is visible.
        AppHelper.hideKeyboard(this);

        binding.mainLayout.setVisibility(View.GONE);
        binding.referralSuccessLayout.setVisibility(View.VISIBLE);
        binding.referralSuccessMessage.setText(buildReferralMessage());

        presenter.onSuccessShown();
    }

    @Override
    public void showCodeAccepted() {
        // Uses the same success layout as showReferralSuccess, but shows the extra registration
        // message instead of setting the referral text.
        AppHelper.hideKeyboard(this);

        binding.mainLayout.setVisibility(View.GONE);
        binding.referralSuccessLayout.setVisibility(View.VISIBLE);
        binding.registrationExtraMessage.setVisibility(View.VISIBLE);

        presenter.onSuccessShown();
    }

    @Override
    public void leaveAfterSuccess() {
        // Waits 2500 ms so the success layout stays visible. Then registration continues via
        // continueRegistration; otherwise RESULT_OK goes back to the caller.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(isJourneyRegistration) {
                    presenter.continueRegistration();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, 2500);
    }

    private CharSequence buildReferralMessage() {
        // Starts from a fallback text containing the cashback percentage. When a current user is
        // stored, it is replaced by the referral_accepted_message format string, filled with the
        // percentage, the user's referrer name and the referrer query credit, in that order.
        String currentUserReferrerName;
        UserStore userStore = new UserStore();
        User currentUser = userStore.findCurrentUser();

        String referralMessage = "You will get " + new CakeSettings(this).getReferralCashbackPercentage()
                + "% credit back the first time you pay on CAKE";
        if (currentUser != null) {
            String globalReferralMessage = getString(R.string.referral_accepted_message);
            currentUserReferrerName = currentUser.getReferrerName();
            referralMessage = String.format(globalReferralMessage,
                    new CakeSettings(this).getReferralCashbackPercentage(),
                    currentUserReferrerName,
                    new CakeSettings(this).getReferrerQueryCredit());
        }

        // The span covers characters 13 to 23 of whichever message was chosen, so both message
        // forms must be at least 24 characters long.
        SpannableStringBuilder spannableStringBuilder =
                new SpannableStringBuilder(referralMessage);
        // colour part of the message orange
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pastel_orange)), 13, 24, 0);
        return spannableStringBuilder;
    }

    @Override
    public void openAddPaymentMethod() {
        // CLEAR_TASK with NEW_TASK starts the payment-method screen as the only activity in a
        // fresh task, carrying journey_type 5; finish also ends this screen.
        Intent intent = new Intent(this, AddPaymentMethod.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("journey_type", 5);
        startActivity(intent);
        finish();
    }
}
