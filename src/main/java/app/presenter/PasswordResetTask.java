package app.presenter;

import app.api.ApiException;
import app.api.UserApi;
import app.callback.TabCallback;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Requests a password reset through {@link UserApi} and reports any error.
 */
public class PasswordResetTask {

    /**
     * Requests a password reset for the email address.
     *
     * @param ctx      the context
     * @param email    the email address
     * @param callback callback for results
     */
    public void requestReset(Context ctx, String email, TabCallback callback) {
        // The callback is assigned after execute. From the main thread this is still in time,
        // because onPostExecute cannot run before this method returns.
        new ResetRequestTask(ctx).execute(email);
        resetCallback = callback;
    }

    private TabCallback resetCallback;

    /**
     * AsyncTask that sends the request; success is reported when no error occurred.
     */
    private class ResetRequestTask extends AsyncTask<String, Void, Boolean> {

        private Context context;
        private ApiException error;

        public ResetRequestTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String ... params) {
            return request(params);
        }

        protected Boolean request(String[] params) {
            try {
                String email = params[0];
                UserApi api = new UserApi(context);
                api.requestPasswordReset(email);
            } catch (ApiException e) {
                error = e;
            }

            // Always true. onPostExecute decides by whether error was set.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (error == null) {
                resetCallback.onSuccess();
            } else {
                resetCallback.onError(error);
            }
        }
    }
}
