package app.presenter;

import app.api.ApiException;
import app.api.UserApi;
import app.callback.TabCallback;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Sends a single request through {@link UserApi} and reports the result.
 */
public class PasswordResetTask {

    private TabCallback resetCallback;

    /**
     * Sends the given value to the API.
     *
     * @param ctx      the context
     * @param email    the value sent to the API
     * @param callback callback with the request result
     */
    public void requestReset(Context ctx, String email, TabCallback callback) {
        // The callback is kept in a field, so a second request before the first finishes redirects
        // the first result to the new callback.
        resetCallback = callback;
        new ResetRequestTask(ctx).execute(email);
    }

    /**
     * AsyncTask that submits the request; an empty response means success.
     */
    private class ResetRequestTask extends AsyncTask<String, Void, String> {

        private Context context;
        private ApiException error;

        private ResetRequestTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            return fetch(params);
        }

        protected String fetch(String[] params) {
            String value;

            try {
                value = new UserApi(context).fetchReferralCode(params[0]);
            } catch (ApiException e) {
                // On failure the message becomes the value. It is non-empty in the usual case,
                // which routes to onError4.
                value = e.getMessage();
                error = e;
            }

            return value;
        }

        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);

            // Success is judged by the string alone: null or empty means success. Any other string
            // goes to onError4, with error still null if the API returned it normally.
            if (value == null || value.isEmpty()) {
                resetCallback.onSuccess4();
            } else {
                resetCallback.onError4(error);
            }
        }
    }
}
