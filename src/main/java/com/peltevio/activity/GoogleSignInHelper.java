/*
 * Signs a user in with Google for an AuthActivity, using a GoogleApiClient with the Plus API and
 * profile and email scopes. requestSignIn marks a connection as wanted and connects. A failure
 * that has a resolution launches it with request code 4, and AuthActivity reports the outcome
 * through onResolutionResult, which reconnects. Once connected, TokenFetchTask gets an OAuth token
 * for the account, logs in through UserApi and calls back into the activity. The constructor's
 * context must be an AuthActivity, because it is cast to one for the resolution and the callbacks.
 */
package com.peltevio.activity;

import app.api.ApiException;
import app.api.LogApi;
import app.api.UserApi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.peltevio.R;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import com.google.android.gms.plus.Plus;

import java.io.IOException;

public class GoogleSignInHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private final Context context;
    private GoogleApiClient client;
    /**
     * Whether connection failures should be resolved; it is cleared when the user turns a
     * resolution down.
     */
    private boolean wantsConnect;
    /**
     * True while a resolution screen is open, so onConnectionFailed ignores failures reported in
     * the meantime.
     */
    private boolean resolving;
    private ConnectionResult connectionResult;
    private boolean clearAccountOnConnect;

    public GoogleSignInHelper(Context context) {
        this.context = context;
    }

    public void requestSignIn() {
        wantsConnect = true;
        connectClient();
    }

    public void disconnect() {
        if (client != null && client.isConnected()) {
            client.disconnect();
        }
    }

    /**
     * Sets clearAccountOnConnect, so the next onConnected takes its other branch instead of
     * fetching a token.
     */
    public void requestSignOut() {
        clearAccountOnConnect = true;
        connectClient();
    }

    /**
     * client is already built here, since a resolution can only follow a connection attempt.
     * Without wantsConnect, a new failure is stored but no longer resolved.
     */
    public void onResolutionResult(boolean resolved) {
        if (!resolved) {
            wantsConnect = false;
        }
        resolving = false;
        if (!client.isConnecting()) {
            client.connect();
        }
    }

    private void connectClient() {
        if (!getClient().isConnected()) {
            getClient().connect();
        }
    }

    /**
     * Built once with this object as both listeners, so every connect result comes back to this
     * helper.
     */
    private GoogleApiClient getClient() {
        if (client == null) {
            client = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Plus.API)
                    .addScope(new Scope("profile"))
                    .addScope(new Scope("email"))
                    .build();
        }

        return client;
    }

    /**
     * Only failures that have a resolution start one. Request code 4 routes its result to
     * AuthActivity.onActivityResult.
     */
    private void resolveConnectionFailure() {
        if (connectionResult.hasResolution()) {
            try {
                resolving = true;
                connectionResult.startResolutionForResult((AuthActivity) context, 4);
            } catch (IntentSender.SendIntentException exception) {
                // The launch failed, so the pending flag is cleared before client.connect() is
                // called and the error is logged.
                resolving = false;
                client.connect();
                try {
                    LogApi logApi = new LogApi(context);
                    logApi.logError("Google (Android)", exception.toString());
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (!resolving) {
            connectionResult = result;
            if (wantsConnect) {
                resolveConnectionFailure();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (clearAccountOnConnect) {
            // Cleared first, so the next connection fetches a token again instead of signing out.
            clearAccountOnConnect = false;
            Plus.AccountApi.clearDefaultAccount(client);
            client.disconnect();
        } else {
            // Each connection starts a new task, so the token cached inside a task is never reused
            // across connections.
            new TokenFetchTask().execute();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        client.connect();
    }

    private class TokenFetchTask extends AsyncTask<String, Void, Boolean> {
        private String errorMessage, token;
        private Intent recoveryIntent;
        private boolean registered;

        @Override
        protected Boolean doInBackground(String... tokens) {
            return fetchToken(tokens);
        }

        @Override
        protected void onPostExecute(Boolean res) {
            onTokenResult(res);
        }

        /**
         * An IOException is only printed and leaves errorMessage null. A recoverable auth error
         * keeps its intent, and any other exception keeps its message.
         */
        protected Boolean fetchToken(String... params) {
            try {
                sendTokenToServer();
                return true;
            } catch (IOException exception) {
                exception.printStackTrace();
            } catch (UserRecoverableAuthException exception) {
                recoveryIntent = exception.getIntent();
            } catch (Exception exception) {
                errorMessage = exception.getLocalizedMessage();
            }

            return false;
        }

        private void sendTokenToServer() throws Exception {
            UserApi userApi = new UserApi(context);
            userApi.loginWithGoogleToken(requestAuthToken());
            registered = userApi.isLoggedIn();
        }

        private String requestAuthToken() throws Exception {
            if (token == null) {
                String email = Plus.AccountApi.getAccountName(client);
                String scope = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.profile.emails.read";
                token = GoogleAuthUtil.getToken(context, email, scope);
            }
            return token;
        }

        protected void onTokenResult(Boolean response) {

            AuthActivity activity = (AuthActivity) context;

            if (response) {
                if (registered) {
                    activity.proceedToVenues();
                } else {
                    activity.openPhoneNumberEntry(false, true, token);
                }
            } else if (recoveryIntent != null) {
                // Code 4 makes AuthActivity call onResolutionResult, whose reconnect leads to
                // onConnected and a fresh token attempt.
                activity.startActivityForResult(recoveryIntent, 4);
            } else {
                String error = context.getString(R.string.google_login_failed);
                error = String.format(error, errorMessage);
                activity.showLoginError(error);
            }
        }
    }
}
