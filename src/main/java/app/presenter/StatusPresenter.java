/*
 * Asks StatusService in the background whether something is active and maps the answer to one of
 * three StatusCallback outcomes. The task records either the boolean result, or the exception's
 * message and the exception itself. showResult treats a non-null message as failure, then chooses
 * onSuccess when active and onEmpty otherwise.
 */
package app.presenter;

import android.content.Context;
import android.os.AsyncTask;

import app.api.ApiException;
import app.api.StatusService;
import app.callback.StatusCallback;

public class StatusPresenter {
    private StatusCallback listener;

    public void checkStatus(Context context, StatusCallback listener) {
        this.listener = listener;
        new StatusTask(context).execute();
    }

    private class StatusTask extends AsyncTask<Void, Void, String> {
        String message;
        boolean active;

        private Context context;

        private ApiException error;

        StatusTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            return runCheck(params);
        }

        @Override
        protected void onPostExecute(String message) {
            showResult(message);
        }

        protected String runCheck(Void... params) {
            try {
                active = new StatusService(context).isActive();
            } catch (ApiException e) {
                // A non-null message is what marks failure here; active stays false when the call
                // throws.
                message = e.getMessage();
                error = e;
            }
            return message;
        }

        protected void showResult(String message) {
            super.onPostExecute(message);
            if (message != null) {
                listener.onError(error);
            } else if (active) {
                listener.onSuccess();
            } else {
                listener.onEmpty();
            }
        }
    }
}
