/*
 * Runs the shared sign-in screen with Facebook and Google login. A Facebook click hides the form,
 * shows the loading views and starts the Facebook login. On success, the token goes to
 * FacebookLoginTask, which logs in through UserApi in the background and then calls
 * proceedToVenues or openPhoneNumberEntry. A Google click first makes sure GET_ACCOUNTS is
 * granted, then hands off to a lazily created GoogleSignInHelper, which calls back into the same
 * package-private methods. Facebook results only reach facebookCallback because onActivityResult
 * forwards them to callbackManager, which onCreate builds.
 */
package com.peltevio.activity;

import app.api.ApiException;
import app.api.LogApi;
import app.api.UserApi;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import com.peltevio.R;
import com.peltevio.util.AppHelper;
import com.peltevio.util.ScreenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Subclasses must set a content view containing main_layout and auth_loading_views, because both
 * are looked up without a null check. license_layout may be absent.
 */
public abstract class AuthActivity extends BaseActivity {
    /**
     * Reused for every GET_ACCOUNTS request made with request code 1, whose result
     * onRequestPermissionsResult handles.
     */
    private static String[] ACCOUNT_PERMISSIONS = new String[]{Manifest.permission.GET_ACCOUNTS};
    private CallbackManager callbackManager;
    private GoogleSignInHelper googleHelper;
    /**
     * Read permissions asked for on each Facebook login; the user may decline "email", and
     * onSuccess checks for that.
     */
    private List<String> permissions = Arrays.asList("public_profile", "email", "user_friends");
    /**
     * Registered with LoginManager in facebookButtonClicked. It is only invoked once
     * onActivityResult has passed the login result to callbackManager.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult result) {
            // When the refused permissions contain "email", the Graph request fetches the user's
            // name and opens email sign-up with it. Otherwise the access token's string goes to
            // FacebookLoginTask as its token.
            if (result.getRecentlyDeniedPermissions().contains("email")) {
                GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject user, GraphResponse response) {
                        // A failed request shows its error and brings the form back.
                        if (user != null && response.getError() == null) {
                            String firstName = user.optString("first_name");
                            String lastName = user.optString("last_name");
                            // Only the loading views are cleared; the form stays hidden while
                            // SignUp opens on top of this screen.
                            setLoading(false);
                            openEmailSignIn(firstName, lastName);
                        } else {
                            showLoginError(String.format(getString(R.string.facebook_login_failed), response.getError().getErrorMessage()));
                        }
                    }
                });
                request.executeAsync();
            } else {
                // The server call must not run on the main thread, so the token string becomes the
                // task's only parameter, read as params[0].
                new FacebookLoginTask().execute(result.getAccessToken().getToken());
            }
        }

        @Override
        public void onCancel() {
            // Undoes both steps of facebookButtonClicked so the user can choose again.
            setLoading(false);
            showSignInLayout();
        }

        @Override
        public void onError(FacebookException error) {
            // Copied into a final local so the anonymous background task can still read it after
            // this callback returns.
            final String errorString = error.toString();

            // Report the Facebook error to the server before restoring the layout
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        LogApi logApi = new LogApi(AuthActivity.this);
                        // If the log call fails, the ApiException is only printed, and
                        // onPostExecute still restores the form.
                        logApi.logError("Facebook (Android)", errorString);
                    } catch (ApiException exception) {
                        exception.printStackTrace();
                    }

                    return null;
                }

                @Override

                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    showSignInLayout();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new CallbackManager.Factory();
        // Must exist before any activity result arrives, because onActivityResult uses it
        // unconditionally.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The helper exists only after a Google sign-in has been started, so it can be null here.
        if (googleHelper != null) {
            googleHelper.disconnect();
        }
    }

    /**
     * With GET_ACCOUNTS granted, hides the opt-in checkbox and fills the autocomplete with the
     * device account names that match the email pattern. The HashSet drops repeated addresses, so
     * each one appears once, in no fixed order. Without the permission, the checkbox is shown so
     * the user can ask for it.
     */
    protected void populateAccountEmails(AutoCompleteTextView emailTextView, CheckBox emailAccessCheckBox) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            emailAccessCheckBox.setVisibility(View.GONE);

            Account[] accounts = AccountManager.get(this).getAccounts();
            Set<String> emailSet = new HashSet<>();
            for (Account account : accounts) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    emailSet.add(account.name);
                }
            }

            emailTextView.setAdapter(new ArrayAdapter<>(this, R.layout.account_dropdown_item, new ArrayList<>(emailSet)));
        } else {
            setupEmailCheckbox(emailAccessCheckBox);
        }
    }

    /**
     * Unchecking does nothing. Checking requests GET_ACCOUNTS with code 234, and
     * onRequestPermissionsResult only acts on code 1.
     */
    protected void setupEmailCheckbox(CheckBox emailAccessCheckBox) {
        emailAccessCheckBox.setChecked(false);
        emailAccessCheckBox.setVisibility(View.VISIBLE);
        emailAccessCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ActivityCompat.requestPermissions(AuthActivity.this, new String[]{Manifest.permission.GET_ACCOUNTS}, 234);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // A cancel from any request, Facebook, Google resolution or phone entry alike, closes this
        // screen with RESULT_CANCELED. The checks below still run after finish().
        if (resultCode == RESULT_CANCELED) {
            setLoading(false);
            setResult(RESULT_CANCELED);
            finish();
        }

        // 4: Google sign-in resolution, 1: phone number entry
        if (requestCode == 4) {
            // Code 4 also comes from TokenFetchTask's recovery intent. Either way, the helper
            // clears its resolving flag and reconnects, and a non-OK result also stops it
            // resolving further failures.
            googleHelper.onResolutionResult(resultCode == RESULT_OK);
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Phone entry succeeded, so sign-in is done. Any other non-cancel result keeps
                // this screen open.
                finish();
            }
        }
    }

    @Override
    protected boolean isAccessAllowed() {
        return false;
    }

    /**
     * Hides the sign-in layout while a login runs; showSignInLayout shows it again.
     */
    private void hideSignInLayout() {
        findViewById(R.id.main_layout).setVisibility(View.GONE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (findViewById(R.id.license_layout) != null) {
            findViewById(R.id.license_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Reverses hideSignInLayout step for step. license_layout is optional in subclass layouts,
     * hence the null checks.
     */
    private void showSignInLayout() {
        findViewById(R.id.main_layout).setVisibility(View.VISIBLE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }

        if (findViewById(R.id.license_layout) != null) {
            findViewById(R.id.license_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * v must be a Button because its label is read for tracking. The form is hidden before the
     * Facebook UI starts, so it cannot be tapped twice.
     */
    public void facebookButtonClicked(final View v) {
        new ScreenTracker(this).trackEvent(getClass().getSimpleName(), ((Button) v).getText().toString() + " button pressed");

        setLoading(true);
        hideSignInLayout();

        LoginManager aMgr = LoginManager.getInstance();
        aMgr.logInWithReadPermissions(AuthActivity.this, permissions);
        aMgr.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        // The login result only arrives later through onActivityResult, so registering after the
        // login call still catches it.
        aMgr.registerCallback(callbackManager, facebookCallback);
    }

    /**
     * Flags the sign-up as email-rejected and passes the Facebook first and last names. This
     * screen stays open underneath.
     */
    private void openEmailSignIn(String first, String last) {
        Intent intent = new Intent(this, SignUp.class);

        intent.putExtra("emailRejected", true);
        intent.putExtra("first", first);
        intent.putExtra("last", last);
        startActivity(intent);
    }

    /**
     * Takes one of three paths. With the permission, it signs in directly. After an earlier denial
     * that warrants a rationale, it shows the Snackbar. Otherwise it makes a system request with
     * code 1, and a grant continues in onRequestPermissionsResult.
     */
    public void googleButtonClicked(View v) {
        new ScreenTracker(this).trackEvent(getClass().getSimpleName(), ((Button) v).getText().toString() + " button pressed");

        if (AppHelper.hasAccountsPermission(this)) {
            hideSignInLayout();

            setLoading(true);

            if (googleHelper == null) {
                // Created once and reused, so the client and its flags carry over between clicks.
                googleHelper = new GoogleSignInHelper(this);
            }

            googleHelper.requestSignIn();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
            showAccountsPermissionRationale();
        } else {
            ActivityCompat.requestPermissions(this, ACCOUNT_PERMISSIONS, 1);
        }
    }

    private void showAccountsPermissionRationale() {
        int textId = R.string.get_accounts_permission_denied;

        Snackbar.make(findViewById(android.R.id.content), textId, Snackbar.LENGTH_LONG)
                .setAction(R.string.ask_me_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(AuthActivity.this, ACCOUNT_PERMISSIONS, 1);
                    }
                })
                .show();
    }

    /**
     * A grant repeats googleButtonClicked's granted branch. A denial, or an empty result array
     * from an interrupted request, brings the rationale Snackbar back.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hideSignInLayout();

                    setLoading(true);

                    if (googleHelper == null) {
                        googleHelper = new GoogleSignInHelper(this);
                    }

                    googleHelper.requestSignIn();
                } else {
                    showAccountsPermissionRationale();
                }

                break;
            }
        }
    }

    /**
     * INVISIBLE, not GONE, so the loading views keep their space in the layout.
     */
    private void setLoading(boolean visible) {
        if (visible) {
            findViewById(R.id.auth_loading_views).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.auth_loading_views).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * token and registered are fields so that onLoginResult, running on the main thread, can read
     * what the background login set.
     */
    private class FacebookLoginTask extends AsyncTask<String, Void, Boolean> {
        private String errorMessage, token;
        private boolean registered;

        @Override
        protected Boolean doInBackground(String... params) {
            return loginWithToken(params);
        }

        @Override
        protected void onPostExecute(Boolean response) {
            onLoginResult(response);
        }

        /**
         * Returns true whenever no ApiException is thrown, whether or not the account turned out
         * to be registered. On failure it keeps the localized message for the dialog.
         */
        protected Boolean loginWithToken(String... params) {
            token = params[0];

            try {
                UserApi userApi = new UserApi(AuthActivity.this);
                userApi.loginWithFacebookToken(token);
                registered = userApi.isLoggedIn();
            } catch (ApiException exception) {
                errorMessage = exception.getLocalizedMessage();
                return false;
            }
            return true;
        }

        protected void onLoginResult(Boolean response) {
            // If the login worked and the account is registered, it moves on. If it worked but the
            // account is unregistered, phone entry opens with the same token. If it failed, the
            // stored message is formatted into facebook_login_failed.
            if (response) {
                if (registered) {
                    proceedToVenues();
                } else {
                    openPhoneNumberEntry(true, false, token);
                }
            } else {
                String message = String.format(getString(R.string.facebook_login_failed), errorMessage);
                showLoginError(message);
            }
        }
    }

    /**
     * Opens VenueListLoading only when location permission is granted and location is on,
     * otherwise RequestPermissions. It then finishes, so Back does not return to sign-in.
     */
    void proceedToVenues() {
        setLoading(false);
        Intent intent;
        if (AppHelper.hasLocationPermission(AuthActivity.this) && AppHelper.isLocationEnabled(this)) {
            intent = new Intent(AuthActivity.this, VenueListLoading.class);
        } else {
            intent = new Intent(AuthActivity.this, RequestPermissions.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * The two flags tell the next screen which provider issued token. Request code 1 makes
     * onActivityResult finish this screen when entry returns RESULT_OK.
     */
    void openPhoneNumberEntry(boolean isFacebook, boolean isGoogle, String token) {
        setLoading(false);
        Intent intent = new Intent(this, EnterPhoneNumber.class);
        intent.putExtra("is_facebook", isFacebook);
        intent.putExtra("google", isGoogle);
        intent.putExtra("token", token);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    void showLoginError(String message) {
        // Loading is cleared and the form shown again even when no dialog can be shown.
        setLoading(false);
        showSignInLayout();
        if (isActive) {
            // The OK button only dismisses; the form is already back behind the dialog.
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                    .setTitle(R.string.login_failed)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }
}
