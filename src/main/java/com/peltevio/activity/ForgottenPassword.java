/*
 * Screen for requesting a password reset by email, acting as the view for PasswordResetPresenter.
 * onCreate marks the window secure, inflates the layout and tells the presenter that the view
 * exists. setupToolbar and initViews are PasswordView callbacks that this class never calls
 * itself. The Done key and the submit menu item both pass the trimmed email to requestReset, and
 * the presenter answers through the loading, error and returnEmail callbacks.
 */
package com.peltevio.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.presenter2.PasswordResetPresenter;

import views.PasswordView;

import com.peltevio.R;

public class ForgottenPassword extends BaseActivity
        implements TextView.OnEditorActionListener, PasswordView {

    /**
     * Created with this activity as its view, at field initialisation, before onCreate runs.
     */
    private PasswordResetPresenter presenter = new PasswordResetPresenter(this);
    private TextInputLayout emailWrapper;
    private EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and hides the window content in the recent-apps preview.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_forgotten_password);

        presenter.onViewCreated();
    }

    @Override
    protected void onStop() {

        super.onStop();
        presenter.onStop();
    }

    @Override
    public void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.forgot_password);
        }
    }

    @Override
    public void initViews() {

        emailWrapper = (TextInputLayout) findViewById(R.id.emailWrapper);
        emailField = (EditText) findViewById(R.id.email);
        emailField.setOnEditorActionListener(this);
        emailField.addTextChangedListener(emailWatcher);

        // Puts the cursor in the email field when the screen opens.
        emailField.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.submit_button_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_submit:
                presenter.requestReset(this, emailField.getText().toString().trim());
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                presenter.requestReset(this,
                        emailField.getText().toString().trim());
                break;
        }
        // Returning false leaves the event unconsumed, so the keyboard's default Done handling
        // still runs after the request.
        return false;
    }

    @Override
    protected boolean isAccessAllowed() {
        return false;
    }

    @Override
    public boolean isLoading() {
        // Loading state is read from the spinner's visibility rather than kept in a separate flag.
        return findViewById(R.id.spinner).getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLoading() {
        findViewById(R.id.spinner).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // INVISIBLE keeps the spinner's space in the layout, so hiding it does not shift the other
        // views.
        findViewById(R.id.spinner).setVisibility(View.INVISIBLE);
    }

    @Override
    public void showError(String errorString) {

        // No dialog is shown once the activity is finishing, because it could not be attached to a
        // window that is going away.
        if (!isFinishing()) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                    .setTitle(R.string.error)
                    .setMessage(errorString)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void showEmailError() {
        emailWrapper.setError(getString(R.string.oops_we_didnt_recognise_that_email_address));
    }

    @Override
    public void returnEmail(String email) {
        Intent verificationIntent = new Intent();
        // The email goes back to the caller under the key "em" with RESULT_OK.
        verificationIntent.putExtra("em", email);
        setResult(RESULT_OK, verificationIntent);
        finish();
    }

    private TextWatcher emailWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit clears the message set by showEmailError, so it disappears as soon as the
            // user starts correcting the address.
            emailWrapper.setErrorEnabled(false);
            emailWrapper.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
