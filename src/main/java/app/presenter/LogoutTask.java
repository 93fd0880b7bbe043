package app.presenter;

import app.api.ApiException;
import app.api.UserApi;
import app.callback.TabCallback;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Sends a single request through {@link UserApi} and reports any error.
 */
public class LogoutTask {

    /**
     * Sends the given value to the API.
     *
     * @param ctx      the context
     * @param answer   the value sent to the API
     * @param callback callback for results
     */
    public void logout(Context ctx, String answer, TabCallback callback) {
        // The callback is assigned after execute. From the main thread this is still in time,
        // because onPostExecute cannot run before this method returns.
        new LogoutRequestTask(ctx).execute(answer);
        logoutCallback = callback;
    }

    private TabCallback logoutCallback;

    /**
     * AsyncTask that sends the request; success is reported when no error occurred.
     */
    private class LogoutRequestTask extends AsyncTask<String, Void, Boolean> {

        private Context context;
        private ApiException error;

        public LogoutRequestTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String ... params) {
            return request(params);
        }

        protected Boolean request(String[] params) {
            try {
                String token = params[0];
                UserApi api = new UserApi(context);
                // The value given to logout is sent as the argument to requestPasswordReset.
                api.requestPasswordReset(token);
            } catch (ApiException e) {
                error = e;
            }

            // Always true. onPostExecute decides by whether error was set.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (error == null) {
                logoutCallback.onSuccess4();
            } else {
                logoutCallback.onError4(error);
            }
        }
    }
}
