/*
 * Collects a four-digit verification code and passes it to PhoneCodePresenter together with the
 * phone_number and dial_code extras, which must be present for display and submission. All four
 * digit boxes share one TextWatcher that moves focus forward and submits on the last digit. After
 * verification, journey_type 9 returns the number to the caller through finishJourney. Other
 * journeys call presenter.signUp with the original extras, and the other branch of finishJourney
 * opens the payment-method screen in a fresh task. The window is marked secure throughout.
 */
package com.peltevio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import android.databinding.DataBindingUtil;

import app.databinding.EnterVerificationCodeBinding;
import app.presenter2.PhoneCodePresenter;

import contract.EnterPhoneCodeView;

import com.peltevio.R;
import com.peltevio.util.AppHelper;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.FontManager;

public class EnterPhoneCode extends BaseActivity implements EnterPhoneCodeView {

    private PhoneCodePresenter presenter = new PhoneCodePresenter(this);

    private EnterVerificationCodeBinding binding;

    /**
     * True when journey_type is 9; a missing key defaults to 0, which makes this false.
     */
    private boolean isPhoneVerification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and display on non-secure screens while the number and
        // code are shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_enter_verification_code);

        isPhoneVerification = getIntent().getExtras().getInt("journey_type", 0) == 9;

        presenter.onViewCreated();
    }

    @Override
    public void setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.verification_code));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void setupViews() {
        binding.title.setTypeface(FontManager.loadLightTypeface(this));
        binding.titlePhoneNo.setTypeface(FontManager.loadRegularTypeface(this));
        String dialCode = getIntent().getExtras().getString("dial_code");
        String number = getIntent().getExtras().getString("phone_number");
        // For example, dial_code "+1" and phone_number "5550100" display as "(+1) 5550100".
        String phoneNo = "(" + dialCode + ") " + number;
        binding.titlePhoneNo.setText(phoneNo);

        binding.digitOne.addTextChangedListener(codeTextWatcher);
        binding.digitTwo.addTextChangedListener(codeTextWatcher);
        binding.digitThree.addTextChangedListener(codeTextWatcher);
        binding.digitFour.addTextChangedListener(codeTextWatcher);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    // moves focus to the next digit and submits the code once the last digit is entered
    private TextWatcher codeTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Works on the focused view rather than on s, so it assumes the edit happened in the
            // box that has focus. A box reaching exactly one character hands focus to the next box
            // on the right; a box at zero or more characters does nothing.
            TextView currentView = (TextView) getCurrentFocus();
            if (currentView != null && currentView.length() == 1) {
                View nextFocus = currentView.focusSearch(View.FOCUS_RIGHT);
                if (nextFocus != null)
                    nextFocus.requestFocus();
                // currentView still refers to the box just filled, even after focus has moved.
                // Filling the fourth box joins the four trimmed boxes, for example 1, 2, 3, 4 into
                // "1234", and verifies that code.
                if (currentView.getId() == R.id.digit_four) {
                    String code = binding.digitOne.getText().toString().trim()
                            + binding.digitTwo.getText().toString().trim()
                            + binding.digitThree.getText().toString().trim()
                            + binding.digitFour.getText().toString().trim();
                    String number = getIntent().getExtras().getString("phone_number");
                    String dialCode = getIntent().getExtras().getString("dial_code");
                    presenter.verifyCode(EnterPhoneCode.this, code, number, dialCode);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
    protected boolean isAccessAllowed() {
        return false;
    }

    public void resendCodeClicked(View sender) {
        new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Resend code clicked");
        String number = getIntent().getExtras().getString("phone_number");
        String dialCode = getIntent().getExtras().getString("dial_code");
        // Resending texts the code again, with the number and dial code from the extras.
        presenter.resendCode(this, number, dialCode);
    }

    public void changeNumberClicked(View sender) {
        new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Change number clicked");
        // In the default journey EnterPhoneNumber stays on the back stack, so finishing returns
        // there. In journey 9 it finished itself, so this returns straight to its caller without
        // setting a result here.
        finish();
    }

    @Override
    public void onCodeVerified() {
        AppHelper.hideKeyboard(this);

        // Phone-verification journeys skip sign-up and return the number directly through
        // finishJourney.
        if(isPhoneVerification) {
            finishJourney();
        } else {
            // signUp receives the whole extras bundle. EnterPhoneNumber fills it either with the
            // token fields or with name, email and password, plus the number and dial code.
            presenter.signUp(this, getIntent().getExtras());
        }
    }

    @Override
    public void showProgress() {
        // Resend and change-number are disabled while a request runs and are re-enabled by
        // hideProgress.
        binding.progressSpinner.setVisibility(View.VISIBLE);
        binding.resendBtn.setEnabled(false);
        binding.changeNumberBtn.setEnabled(false);
    }

    @Override
    public void hideProgress() {
        binding.progressSpinner.setVisibility(View.GONE);
        binding.resendBtn.setEnabled(true);
        binding.changeNumberBtn.setEnabled(true);
    }

    @Override
    public void finishJourney() {
        // For journey 9 the number and dial code go back as RESULT_OK. Because EnterPhoneNumber
        // started this screen with FLAG_ACTIVITY_FORWARD_RESULT, that result reaches the activity
        // that started EnterPhoneNumber. Every other journey type opens the payment-method screen
        // with journey_type 5 as the only activity of a fresh task.
        Bundle params = getIntent().getExtras();
        int journeyType = params.getInt("journey_type", 0);
        switch (journeyType) {
            case 9:
                Intent resultI = new Intent();
                resultI.putExtra("phone_number", params.getString("phone_number"));
                resultI.putExtra("dial_code", params.getString("dial_code"));
                setResult(RESULT_OK, resultI);
                finish();
                break;
            default:
                Intent intent = new Intent(this, AddPaymentMethod.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("journey_type", 5);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
                break;
        }
    }

    @Override
    public void showRegisteringViews() {
        // Hides the form and shows the loading views; hideRegisteringViews reverses this.
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        binding.mainLayout.startAnimation(fadeOut);
        binding.mainLayout.setVisibility(View.GONE);
        binding.registerLoadingViews.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRegisteringViews() {
        // Fades out the loading views while hiding them, and brings back the toolbar and the form.
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        if (getSupportActionBar() != null)
            getSupportActionBar().show();
        binding.registerLoadingViews.startAnimation(fadeOut);
        binding.registerLoadingViews.setVisibility(View.GONE);
        binding.mainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showErrorDialog(String errorMsg) {
        // Nothing is shown unless isActive holds. The OK button has no listener, so it only closes
        // the dialog.
        if (isActive) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                    .setTitle(R.string.registration_failed)
                    .setMessage(errorMsg)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.try_again,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Try again retries signUp with the original extras
                                    // rather than asking for the code again.
                                    presenter.signUp(EnterPhoneCode.this, getIntent().getExtras());
                                }
                            }).show();
        }
    }

    @Override
    public void showError(String errorMessage) {
        // Delegates to the inherited showErrorMessage and offers no retry, unlike showErrorDialog.
        showErrorMessage(errorMessage);
    }
}
