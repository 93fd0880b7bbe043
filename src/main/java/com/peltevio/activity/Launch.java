/*
 * Splash screen that chooses where the app goes at startup. Each onStart checks the network: with
 * a connection it asks StartupPresenter to check status, and without one it shows a dialog whose
 * "try again" runs the check again. It also starts a Branch session whose link data goes to the
 * presenter. The presenter answers through the LaunchView methods: onStatusChecked chooses the
 * logged-in or logged-out path, and each open method starts the next screen and finishes this one.
 * moveTokenToAuthStore moves a saved token out of shared preferences into AuthStore.
 */
package com.peltevio.activity;

import app.api.UserApi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.widget.ProgressBar;

import app.presenter2.StartupPresenter;

import views.LaunchView;

import com.peltevio.R;
import com.peltevio.util.AppHelper;

import app.repository.AuthStore;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.realm.Realm;

import org.json.JSONObject;

public class Launch extends BaseActivity implements LaunchView {
    /**
     * Created with this activity as its view, so it is ready before onCreate calls onViewCreated.
     */
    private StartupPresenter presenter = new StartupPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        presenter.onViewCreated();
    }

    @Override
    public void setupActionBar() {}

    @Override
    public void initViews() {
        ProgressBar spinner = (ProgressBar) findViewById(R.id.progress_spinner);
        // A missing spinner or indeterminate drawable throws NullPointerException, which is caught
        // so the screen still opens with the default spinner colour.
        try {
            int wColor = ContextCompat.getColor(this, android.R.color.white);
            spinner.getIndeterminateDrawable().setColorFilter(wColor, PorterDuff.Mode.SRC_IN);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        initLocationTracker();

        // The connection check and the Branch session below both run on every onStart, so each
        // return to this screen repeats them. The session is started even when there is no
        // connection.
        checkConnectionAndProceed();

        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject jsonObject, BranchError refError) {
                presenter.handleLinkParams(Launch.this, jsonObject, refError);
            }
        }, getIntent().getData(), this);
    }

    @Override
    protected boolean isAccessAllowed() {
        return false;
    }

    @Override
    public void showConnectionErrorMessage(String message) {
        // A finishing activity shows no dialog.
        if (!isFinishing()) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                    .setTitle(R.string.connection_error_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNeutralButton(R.string.go_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Request code 1 matches the case in onActivityResult.
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 1);
                        }
                    })
                    .setNegativeButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkConnectionAndProceed();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Each "try again" tap comes back here, so the dialog keeps reappearing until a connection
     * exists or the user closes the screen.
     */
    private void checkConnectionAndProceed() {
        if (AppHelper.isNetworkConnected(this)) {
            presenter.checkStatus(this);
        } else {
            showNoConnectionDialog();
        }
    }

    /**
     * Shows the same three choices as showConnectionErrorMessage, but with the fixed
     * connection_error text instead of a given message.
     */
    private void showNoConnectionDialog() {
        if (!isFinishing()) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                    .setTitle(R.string.connection_error_title)
                    .setMessage(R.string.connection_error)
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNeutralButton(R.string.go_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 1);
                        }
                    })
                    .setNegativeButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkConnectionAndProceed();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The return from the settings screen restarts this one, and onStart re-runs the
            // connection check, so the result itself starts no second check.
            case (1):
                break;
        }
    }

    @Override
    public void onStatusChecked() {
        // Login state comes from UserApi, and the presenter is told which path to take.
        if (isLoggedIn()) {
            presenter.onLoggedIn(this);
        } else {
            presenter.onLoggedOut();
        }
    }

    private boolean isLoggedIn() {
        UserApi userApi = new UserApi(this);
        return userApi.isLoggedIn();
    }

    @Override
    public void openVenueList() {
        SharedPreferences sharedPreferences = getSharedPreferences("spleat", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // suppress_alert is reset to false each time the venue list is opened from here.
        editor.putBoolean("suppress_alert", false);
        editor.apply();

        Intent intent = new Intent(this, VenueListLoading.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Finishing removes the splash screen from the back stack, so back from the next screen
        // does not return here.
        finish();
    }

    @Override
    public void openIntroduction() {
        Intent intent = new Intent(this, Introduction.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    @Override
    protected void onStop() {
        // The presenter is stopped before super.onStop, the reverse of InviteFriends.
        presenter.onStop();
        super.onStop();
    }

    @Override
    public void openRequestPermissions() {
        Intent intent = new Intent(this, RequestPermissions.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    @Override
    public void openUpgradePage() {
        openWebView(12);
    }

    @Override
    public void moveTokenToAuthStore() {
        String jwtToken = getSharedPreferences("spleat", MODE_PRIVATE).getString("token", null);
        Long schemaVersion = Realm.getDefaultInstance().getVersion();

        // The short-circuit means schemaVersion is only unboxed when a token exists. A null version
        // at that point would throw. Below version 5, the token stays in preferences.
        if (jwtToken != null && schemaVersion >= 5) {
            AuthStore authStore = new AuthStore();
            // The token is given to AuthStore before it is removed from preferences, and once the
            // key is gone the migration does not repeat on the next launch.
            authStore.setToken(jwtToken);

            SharedPreferences.Editor editor = getSharedPreferences("spleat", Context.MODE_PRIVATE).edit();
            editor.remove("token");
            // commit() writes synchronously, unlike the apply() used in openVenueList.
            editor.commit();
        }
    }

    /**
     * Neither loading method changes anything on this screen.
     */
    @Override
    public void showLoadingState() {

    }

    @Override
    public void hideLoadingState() {

    }
}
