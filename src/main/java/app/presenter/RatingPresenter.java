/*
 * Submits a rating for a tab in the background and reports the result through a TabCallback. The
 * rating is three scores plus a comment. submitRating saves the listener in a field and packs
 * every argument into strings for an AsyncTask. The task parses them back and builds form fields
 * using the current user's entry for the tab. It then calls RatingService and, on the main thread,
 * picks onSuccess or onError. The task reads the listener field only when it finishes, so it
 * reports to whichever listener was set last.
 */
package app.presenter;

import android.content.Context;
import android.os.AsyncTask;

import app.api.ApiException;
import app.api.RatingService;
import app.callback.TabCallback;
import app.repository.UserStore;
import app.repository.UserTabStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class RatingPresenter {
    private TabCallback listener;

    /**
     * A score of 0 counts as unset, so any single zero makes the rating incomplete; for example,
     * (4, 0, 5) gives true.
     */
    public boolean isIncomplete(int serviceScore, int menuScore, int ambienceScore) {
        return serviceScore == 0 || menuScore == 0 || ambienceScore == 0;
    }

    public void submitRating(Context context, String comment, int tabId, int serviceScore, int menuScore, int ambience, TabCallback listener) {
        this.listener = listener;
        // The order here (comment, tab id, service, menu, ambience) must match the indexes that
        // submit reads back.
        new RatingTask(context).execute(new String[]{comment, String.valueOf(tabId), String.valueOf(serviceScore), String.valueOf(menuScore), String.valueOf(ambience)});
    }

    private class RatingTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Set only when the submission throws; handleResult passes it to onError.
         */
        ApiException error;
        private Context context;

        RatingTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return submit(params);
        }

        protected Boolean submit(String... params) {
            String comment = params[0];
            int tabId = Integer.valueOf(params[1]);
            int serviceScore = Integer.valueOf(params[2]);
            int menuScore = Integer.valueOf(params[3]);
            int ambience = Integer.valueOf(params[4]);

            Boolean successful;
            try {
                // Any ApiException is caught below and turned into a false result, including one
                // thrown while building the parameters.
                new RatingService(context).submitRating(buildRatingParams(comment, tabId, serviceScore, menuScore, ambience), tabId);
                successful = true;
            } catch (ApiException e) {
                error = e;
                successful = false;
            }
            return successful;
        }

        private HashMap<String, Object> buildRatingParams(
                String comment,
                int tabId,
                int serviceScore,
                int menuScore,
                int ambience) throws ApiException {

            HashMap<String, Object> params = new HashMap<String, Object>();
            int userId = new UserStore().findCurrentUser().getId();
            // The rating is sent against the link between this tab and the current user, not
            // against the tab id alone.
            int userTabId = new UserTabStore().findByTabAndUser(tabId, userId).getId();

            try {
                params.put("rating[service]", serviceScore);
                params.put("rating[ambience]", ambience);
                params.put("rating[menu]", menuScore);
                params.put("rating[user_tab_id]", userTabId);
                // Only the comment is URL-encoded; the scores and the id go in as integers.
                params.put("rating[comment]", URLEncoder.encode(comment, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Wraps the encoding failure so that it takes the same error path as a failed
                // request.
                throw new ApiException(e);
            }

            return params;
        }

        @Override
        protected void onPostExecute(Boolean successful) {
            handleResult(successful);
        }

        protected void handleResult(Boolean successful) {
            // Runs on the main thread. A false result means error was set by submit.
            if (successful) {
                listener.onSuccess();
            } else {
                listener.onError(error);
            }
        }
    }
}
