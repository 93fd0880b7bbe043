package app.presenter;

import app.api.ApiException;
import app.api.TabApi;
import app.api.UserTabApi;
import app.api.VenueApi;
import app.callback.LocationCallback;
import app.callback.ErrorCallback;
import app.callback.SimpleCallback;
import app.callback.TabCallback;
import app.callback.TextCallback;
import app.callback.VenueCallback;
import app.repository.TabStore;
import app.repository.VenueRepository;

import android.content.Context;
import android.os.AsyncTask;

import com.peltevio.pojo.Venue;
import com.peltevio.util.BranchPrefs;
import com.peltevio.util.VenueTabLauncher;

/**
 * Runs venue and tab requests in the background and reports the results to callbacks.
 */
public class VenueTasks {

    /**
     * Each public method stores its callback here and the task reads it only in onPostExecute. A
     * second call of the same method before the first task finishes makes both tasks report to the
     * newer callback.
     */
    private TextCallback tokenCallback;
    private VenueCallback countCallback;
    private LocationCallback launcherCallback;
    private TabCallback joinCallback;
    private ErrorCallback confirmCallback;
    private SimpleCallback redeemCallback;

    /**
     * Loads a token from the venue API.
     *
     * @param ctx      the context
     * @param callback callback for results
     */
    public void fetchClientToken(Context ctx, TextCallback callback) {
        tokenCallback = callback;
        // execute() uses AsyncTask's serial executor, so this waits behind any other serially
        // executed task in the process.
        new TokenTask(ctx).execute();
    }

    /**
     * Looks up a count for the given phone number.
     *
     * @param ctx      the context
     * @param phone    the phone number
     * @param callback callback for the response
     */
    public void countVenuesByPhone(Context ctx, String phone, final VenueCallback callback) {
        countCallback = callback;
        new PhoneLookupTask(ctx).execute(phone);
    }

    /**
     * Loads a venue and its tab into a VenueTabLauncher.
     *
     * @param ctx      the context
     * @param venueId  the venue id
     * @param type     value passed back to the callback
     * @param callback callback for results
     */
    public void loadVenueLauncher(Context ctx, int venueId, int type, LocationCallback callback) {
        launcherCallback = callback;
        new VenueLauncherTask(ctx).execute(venueId, type);
    }

    /**
     * Sends a join request for a tab.
     *
     * @param ctx       the context
     * @param tabId     the tab id
     * @param callback  callback for results
     */
    public void requestJoinTab(Context ctx, int tabId, final TabCallback callback) {
        joinCallback = callback;
        new JoinTabTask(ctx).execute(tabId);
    }

    /**
     * Confirms a user tab and reports any error message.
     *
     * @param ctx      the context
     * @param tabId    the tab id
     * @param callback callback for results
     */
    public void confirmUserTab(Context ctx, int tabId, ErrorCallback callback) {
        confirmCallback = callback;
        new ConfirmUserTabTask(ctx).execute(tabId);
    }

    /**
     * Redeems the stored tab invitation.
     *
     * @param ctx      the context
     * @param callback callback on completion
     */
    public void redeemInvitation(Context ctx, SimpleCallback callback) {
        redeemCallback = callback;
        // Runs on the thread pool so it does not queue behind serially executed tasks. The Void
        // arguments are ignored by redeem.
        new RedeemInvitationTask(ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    /**
     * AsyncTask that loads the venue token.
     */
    private class TokenTask extends AsyncTask<Void, Void, String> {

        private Context context;
        String error;

        TokenTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            String value;

            try {
                // On failure the message is returned as the value. onPostExecute decides by the
                // error field, not by the value.
                value = new VenueApi(context).getToken();
            } catch (ApiException e) {
                error = e.getMessage();
                value = error;
            }

            return value;
        }

        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);

            // error is set only in the catch block, so null here means getToken returned normally.
            if (error == null) {
                tokenCallback.onAccepted(value);
            } else {
                tokenCallback.onRejected(error);
            }
        }
    }

    /**
     * AsyncTask that looks up a count by phone number.
     */
    private class PhoneLookupTask extends AsyncTask<String, Void, Integer> {

        private String error;
        private Context ctx;

        PhoneLookupTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Integer doInBackground(String... args) {
            String phone = args[0];
            Integer count;

            try {
                // Catches every Exception, not only ApiException. Any failure becomes an error
                // message and a null count.
                count = new VenueApi(ctx).lookupVenueCount(phone);
            } catch (Exception e) {
                error = e.getLocalizedMessage();
                count = null;
            }

            return count;
        }

        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);

            if (error == null) {
                countCallback.onCountChanged(count);
            } else {
                // The error string goes to onVenueMessage, and onCountChanged is not called.
                countCallback.onVenueMessage(error);
            }
        }
    }

    /**
     * AsyncTask that sends a join request for a tab.
     */
    private class JoinTabTask extends AsyncTask<Integer, Void, Boolean> {

        private Context ctx;
        private ApiException error;

        public JoinTabTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return select(params);
        }

        protected Boolean select(Integer[] params) {
            try {
                int tabId = params[0];
                new TabApi(ctx).requestJoinTab(tabId);
                return true;
            } catch (ApiException e) {
                error = e;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // select returns true only when requestJoinTab did not throw, so error is null on
            // success and set on failure.
            if (success) {
                joinCallback.onSuccess();
            } else {
                joinCallback.onError(error);
            }
        }
    }

    /**
     * AsyncTask that loads a venue and its tab into a VenueTabLauncher.
     */
    private class VenueLauncherTask extends AsyncTask<Integer, Void, Boolean> {

        private Context ctx;
        private int type;
        private VenueTabLauncher launcher;

        VenueLauncherTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return loadVenue(params);
        }

        protected Boolean loadVenue(Integer[] params) {
            int venueId = params[0];
            // The type passed to loadVenueLauncher is kept here and handed back unchanged as the third
            // callback argument.
            type = params[1];
            Venue venue = new VenueRepository().findById(venueId);
            launcher = new VenueTabLauncher(ctx, venue);
            // The tab is set after construction, so the launcher has no tab until this assignment.
            launcher.tab = new TabStore().findFirstWithUserTab(venueId);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean value) {
            super.onPostExecute(value);

            // loadVenue always returns true, so the callback runs for every call and the Boolean
            // is ignored.
            launcherCallback.onLocationReady(ctx, launcher, type);
        }
    }

    /**
     * AsyncTask that confirms a user tab.
     */
    private class ConfirmUserTabTask extends AsyncTask<Integer, Void, Boolean> {

        private Context ctx;
        String error;

        ConfirmUserTabTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return confirm(params);
        }

        protected Boolean confirm(Integer[] params) {
            int tabId = params[0];
            UserTabApi api;
            // A tabId of zero or less skips the request and counts as success.
            if (tabId > 0) {
                try {
                    api = new UserTabApi(ctx);
                    api.confirmUserTab(tabId);
                } catch (Exception e) {
                    error = e.getLocalizedMessage();
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Only failures are reported. A successful or skipped confirmation calls nothing.
            if (error != null) {
                confirmCallback.onError(error);
            }
        }
    }


    /**
     * AsyncTask that redeems the stored tab invitation.
     */
    private class RedeemInvitationTask extends AsyncTask<Void, Void, Boolean> {

        private Context ctx;
        BranchPrefs prefs;
        int venueId;

        RedeemInvitationTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return redeem(params);
        }

        protected Boolean redeem(Void[] params) {
            prefs = new BranchPrefs(ctx);
            int tabId = prefs.getTabId();
            String key = prefs.getSecretKey();

            // Both a positive stored tab id and a non-null key are required. Otherwise the task
            // returns false and no callback runs.
            if (tabId > 0 && key != null) {
                try {
                    TabApi api = new TabApi(ctx);
                    api.redeemInvitation(tabId, key);
                    // Runs only after redeemInvitation returned without throwing.
                    loadVenueId();
                    return true;
                } catch (ApiException e) {

                }
            }

            return false;
        }

        private void loadVenueId() {
            venueId = new TabStore().findCurrentUserTab().getVenueId();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success) {
                // The stored invitation is cleared only after a successful redeem, before the
                // callback is told.
                prefs.clearSettings();
                redeemCallback.onDone();
            }
        }
    }
}
