/*
 * Routes the splash screen. checkStatus asks StatusPresenter whether this version is still served
 * and sends the answer to the view. The stopped flag drops any answer that arrives after onStop.
 * handleLinkParams keeps a deep link's data in BranchPrefs according to the link's type, and
 * onLoggedIn and onLoggedOut pick the next screen.
 */
package app.presenter2;

import android.app.Activity;

import app.api.ApiException;
import app.callback.StatusCallback;
import app.presenter.StatusPresenter;

import com.peltevio.util.AppHelper;
import com.peltevio.util.BranchPrefs;

import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

import views.LaunchView;

/**
 * Decides where the splash screen goes: the upgrade page when the server no longer serves this
 * version, the introduction when logged out, else the venues, or the permission screen first when
 * location is off. Deep-link params are kept in BranchPrefs for the main screen.
 */
public class StartupPresenter {

    private LaunchView view;
    /**
     * Set by onStop and cleared by each checkStatus, so only an answer to a check made while the
     * screen is running reaches the view.
     */
    private boolean stopped;

    public StartupPresenter(LaunchView view) {
        this.view = view;
    }

    public void onViewCreated() {
        view.setupActionBar();
        view.initViews();
    }

    public void checkStatus(Activity activity) {
        // Cleared here so that a check started after a stop and restart is delivered again.
        stopped = false;
        view.showLoadingState();
        new StatusPresenter().checkStatus(activity, new StatusCallback() {
            @Override
            public void onEmpty() {
                // The status service answered "not active".
                if (stopped) return;
                view.hideLoadingState();
                view.openUpgradePage();
            }

            @Override
            public void onSuccess() {
                if (stopped) return;
                view.hideLoadingState();
                view.onStatusChecked();
            }

            @Override
            public void onError(ApiException e) {
                if (stopped) return;
                view.hideLoadingState();
                // The error path reads the exception's message and does not handle a null
                // exception.
                view.showConnectionErrorMessage(e.getMessage());
            }
        });
    }

    public void handleLinkParams(Activity activity, JSONObject params, BranchError error) {
        // A Branch error or missing params saves nothing.
        if (error != null || params == null) {
            return;
        }
        BranchPrefs prefs = new BranchPrefs(activity);
        try {
            // The types are tried in this order and only the first match is saved.
            if (prefs.isType1Link(params)) {
                // optString gives null when referral_code is absent. getInt and getString throw
                // when tab_id or secret_key is missing, so such a link saves nothing.
                prefs.saveReferral(params.optString("referral_code", null), params.getInt("tab_id"), params.getString("secret_key"));
            } else if (prefs.isType3Link(params)) {
                prefs.saveVenueIdRedirect(params.getInt("venue_id"));
            } else if (prefs.isType4Link(params)) {
                prefs.savePaymentIdRedirect(params.getInt("payment_id"));
            } else if (prefs.isType8Link(params)) {
                prefs.saveGoToScreen(params.getInt("screen"));
            } else if (prefs.isType9Link(params)) {
                // BottomBarPager reads this value as the id of the tab to rate.
                prefs.savePaymentRate(params.getInt("tab_id"));
            }
        } catch (JSONException e) {
            // The parse failure is only printed, and the splash goes on without the link.
            e.printStackTrace();
        }
    }

    /**
     * Logged in.
     */
    public void onLoggedIn(Activity activity) {
        // The token is moved before any screen is opened.
        view.moveTokenToAuthStore();
        // The same test as in registration: the venue list needs the location permission and
        // location switched on.
        if (AppHelper.hasLocationPermission(activity) && AppHelper.isLocationEnabled(activity)) {
            view.openVenueList();
        } else {
            view.openRequestPermissions();
        }
    }

    /**
     * Logged out.
     */
    public void onLoggedOut() {
        view.openIntroduction();
    }

    public void onStop() {
        stopped = true;
    }
}
