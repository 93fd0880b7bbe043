/*
 * lookUpCode keeps the caller's callback and starts a background lookup. The UserApi call runs off
 * the main thread in doInBackground, and onPostExecute reports to the stored callback on the main
 * thread. The outcome travels as one string, with any exception kept in the task's error field for
 * the error path.
 */
package app.presenter;

import app.api.ApiException;
import app.api.UserApi;
import app.callback.TabCallback;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Looks a staff code up through {@link UserApi} and reports the result.
 */
public class StaffCodeTask {

    private TabCallback staffCodeCallback;

    /**
     * Looks the staff code up.
     *
     * @param ctx      the context
     * @param code     the staff code
     * @param callback callback with the request result
     */
    public void lookUpCode(Context ctx, String code, TabCallback callback) {
        // The callback is kept in a field, so a second request before the first finishes redirects
        // the first result to the new callback.
        staffCodeCallback = callback;
        // A new task for every call, since an AsyncTask can be executed only once.
        new CodeLookupTask(ctx).execute(code);
    }

    /**
     * AsyncTask that submits the request; an empty response means success.
     */
    private class CodeLookupTask extends AsyncTask<String, Void, String> {

        private Context context;
        private ApiException error;

        private CodeLookupTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the code given to execute; further values are ignored.
            return fetch(params);
        }

        protected String fetch(String[] params) {
            String value;

            try {
                value = new UserApi(context).lookUpStaffCode(params[0]);
            } catch (ApiException e) {
                // On failure the message becomes the value. It is non-empty in the usual case,
                // which routes to onError.
                value = e.getMessage();
                // Written on the background thread and read in onPostExecute; AsyncTask makes the
                // write visible there.
                error = e;
            }

            return value;
        }

        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);

            // Success is judged by the string alone: null or empty means success. Any other string
            // goes to onError, with error still null if the API returned it normally.
            if (value == null || value.isEmpty()) {
                staffCodeCallback.onSuccess();
            } else {
                staffCodeCallback.onError(error);
            }
        }
    }
}
