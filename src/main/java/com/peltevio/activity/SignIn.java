/*
 * Signs a user in with email and password, then moves to the venue list or, when location access
 * is missing, to the permission screen. Submission comes from the menu's submit action or the
 * password field's editor action. submitSignIn validates the form and starts SignInTask, which
 * authenticates through UserApi off the main thread. toggleLoading swaps the form for a progress
 * view and sets busy, which blocks resubmission and the back button until a failed attempt
 * restores the form. The window is flagged secure, so its content is kept out of screenshots and
 * non-secure displays.
 */
package com.peltevio.activity;

import app.api.ApiException;
import app.api.UserApi;

import app.databinding.ActivitySignInBinding;

import android.databinding.DataBindingUtil;

import app.helper.LoginForm;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.util.AppHelper;
import com.peltevio.util.ScreenTracker;

public class SignIn extends AuthActivity implements TextView.OnEditorActionListener {
    private boolean busy;
    /**
     * Holds the email and password copied from the fields at submit time; SignInTask reads them
     * from here on its background thread.
     */
    private LoginForm credentialsForm;
    private TextInputEditText passwordInput;
    private ActivitySignInBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_sign_in);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.sign_in));
        }
        setupViews();
        credentialsForm = new LoginForm();
    }

    private void setupViews() {
        // The email field and permission primer come from the data binding, while the password
        // field is looked up by id.
        populateAccountEmails(binding.email, binding.permissionPrimer);
        passwordInput = (TextInputEditText) findViewById(R.id.password);
        passwordInput.setOnEditorActionListener(this);
        TextView forgottenPassword = (TextView) findViewById(R.id.forgotten_password_button);
        forgottenPassword.setPaintFlags(forgottenPassword.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.submit_button_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventHandled = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            case R.id.action_submit:
                // The event label is the class's simple name plus the menu item's title followed
                // by " button pressed".
                new ScreenTracker(this).trackEvent(getClass().getSimpleName(), item.getTitle() + " button pressed");
                // Submitting from the menu needs both fields non-empty. The keyboard action skips
                // this check and relies on the LoginForm validation in submitSignIn.
                if (areFieldsFilled()) {
                    AppHelper.hideKeyboard(this);
                    submitSignIn();
                }
                break;

            default:
                eventHandled = false;
                break;
        }
        return eventHandled;
    }

    private boolean areFieldsFilled() {
        return !binding.email.getText().toString().isEmpty()
                && !passwordInput.getText().toString().isEmpty();
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Any editor action on the password field submits. Returning true consumes the event even
        // when nothing is sent.
        AppHelper.hideKeyboard(this);
        return submitSignIn();
    }

    private boolean submitSignIn() {
        // While busy, a request is already running, so the call does nothing; the method reports
        // true either way.
        if (!busy) {
            credentialsForm.email = ((EditText) findViewById(R.id.email)).getText().toString();
            credentialsForm.password = ((EditText) findViewById(R.id.password)).getText().toString();

            // Both LoginForm checks must pass; otherwise a single combined error is shown and no
            // request is made.
            if (!credentialsForm.isEmailValid()
                    || !credentialsForm.isPasswordValid()) {
                showLoginError(getString(R.string.please_check_your_email_address_and_password));
            } else {
                new SignInTask().execute();
            }
        }
        return true;
    }

    /**
     * Chooses its direction from the main layout's visibility, so calls must alternate. SignInTask
     * shows the loading view before the request and restores the form only on failure; on success
     * the loading view stays up while openHome leaves.
     */
    private void toggleLoading() {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        LinearLayout progressBarContainer = (LinearLayout) findViewById(R.id.auth_loading_views);
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        if (mainLayout.getVisibility() == View.VISIBLE) {
            busy = true;
            mainLayout.startAnimation(fadeOutAnimation);
            mainLayout.setVisibility(View.GONE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            progressBarContainer.setVisibility(View.VISIBLE);
        } else {
            busy = false;
            progressBarContainer.startAnimation(fadeOutAnimation);
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
            progressBarContainer.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a request runs.
        if (!busy) {
            super.onBackPressed();
        }
    }

    /**
     * The venue list opens only when location permission is granted and location is enabled;
     * otherwise the permission screen opens. finishAffinity then closes this activity and those
     * below it in the task, so back cannot return to sign-in.
     */
    private void openHome() {
        startActivity(AppHelper.hasLocationPermission(this)
                && AppHelper.isLocationEnabled(this)
                ? new Intent(this, VenueListLoading.class)
                : new Intent(this, RequestPermissions.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finishAffinity();
    }


    public void forgottenPasswordClicked(View v) {
        new ScreenTracker(this).trackEvent(getClass().getSimpleName(), ((TextView) v).getText().toString()
                + " button pressed");
        startActivityForResult(new Intent(this, ForgottenPassword.class), 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful reset, the success notice is shown and the email field is filled from
        // the "em" extra; data is dereferenced without a null check on this path.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            findViewById(R.id.forgotten_password_success).setVisibility(View.VISIBLE);
            ((EditText) findViewById(R.id.email)).setText(data.getStringExtra("em"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Handles results for request code 234, checked against GET_ACCOUNTS. If granted, the
            // email suggestions are repopulated and their dropdown is opened. If denied and the
            // system would still show a rationale, the primer is set up again; if no rationale
            // would be shown, the primer is hidden.
            case 234:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    populateAccountEmails(binding.email, binding.permissionPrimer);
                    binding.email.requestFocus();
                    binding.email.showDropDown();
                } else {
                    boolean shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS);
                    if (shouldRequest) {
                        setupEmailCheckbox(binding.permissionPrimer);
                    } else {
                        binding.permissionPrimer.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private class SignInTask extends AsyncTask<String, Void, Boolean> {
        String errorMessage;

        @Override
        protected void onPreExecute() {
            toggleLoading();
        }

        @Override
        protected Boolean doInBackground(String... method) {
            return signInRequest(method);
        }

        /**
         * Any ApiException becomes a false result, and its message is kept for the error shown on
         * the main thread.
         */
        protected Boolean signInRequest(String... method) {
            try {
                new UserApi(SignIn.this).authenticate(credentialsForm.email, credentialsForm.password);
            } catch (ApiException e) {
                errorMessage = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSignInFinished(result);
        }

        /**
         * Failure restores the form before showing the server's message.
         */
        protected void onSignInFinished(Boolean result) {
            if (result) {
                openHome();
            } else {
                toggleLoading();
                showLoginError(errorMessage);
            }
        }
    }
}
