/*
 * Runs UserApi.refreshBalance in doInBackground and hands its success flag to onPostExecute, which
 * runs on the UI thread and only then uses the callback. The context and callback are held for the
 * task's lifetime.
 */
package app.task;

import app.api.ApiException;
import app.api.UserApi;
import app.callback.RefreshCallback;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Fetches the user's credit balance into the user store, then calls the callback on the UI
 * thread so the shown balance is read again. When the request fails, the stored balance stays
 * as it was and the callback is not called.
 */
public class LoadCreditsTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private RefreshCallback callback;

    public LoadCreditsTask(Context context, RefreshCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            new UserApi(context).refreshBalance();
            return true;
        } catch (ApiException e) {
            // Only ApiException is caught. It becomes false, so onPostExecute skips the callback.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean refreshed) {
        if (refreshed) {
            callback.onRefresh();
        }
    }
}
