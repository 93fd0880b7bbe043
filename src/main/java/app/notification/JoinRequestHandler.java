/*
 * Handles a request from another user to join one of the current user's tabs. handle gets the
 * requester's name through local stores and, if there is one, shows a yes/no prompt that cannot be
 * cancelled. Both buttons share one listener, and the button pressed becomes the flag handed to a
 * background task that approves or denies the user tab through the API. Only a failed call reaches
 * the user again, as an error dialog with the prompt's title.
 */
package app.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import app.api.ApiException;
import app.api.UserTabApi;
import app.repository.UserStore;
import app.repository.UserTabStore;

import com.peltevio.R;
import com.peltevio.pojo.UserTab;

/**
 * A user has asked to join one of your tabs.
 * Show a dialog asking if you accept or decline.
 *
 */

public class JoinRequestHandler extends TabNotificationHandler {

    /**
     * which is BUTTON_POSITIVE for Yes, so Yes sends true and No sends false. A new task is made
     * per click because an AsyncTask can run only once.
     */
    private DialogInterface.OnClickListener acceptClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            new JoinRequestTask().execute(which == DialogInterface.BUTTON_POSITIVE);
        }
    };


    public JoinRequestHandler(final Activity directedActivity, final int notificationId, final int userTabId) {
        super(directedActivity, notificationId, userTabId);
    }

    public void handle() {
        final String requesterName = loadRequesterName();
        if(requesterName != null) {
            showRequestPrompt(requesterName);
        }
    }

    private String loadRequesterName() {
        final UserTab tab = new UserTabStore().findById(userTabId);
        // The user tab gives the requester's user id, and that user's full name becomes the prompt
        // text.
        return new UserStore().findById(tab.getUserId()).getFullName();
    }

    private void showRequestPrompt(final String requesterName) {
        // No dialog is built while the activity is finishing.
        if (!activity.isFinishing()) {
            final Resources res = activity.getResources();
            final String promptFormat = res.getString(R.string.user_requested_to_join_tab);
            final String prompt = String.format(promptFormat, requesterName);

            new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
                    .setTitle(R.string.user_requested_to_join_tab_title)
                    .setMessage(prompt)
                    .setPositiveButton(R.string.yes, acceptClickListener)
                    .setNegativeButton(R.string.no, acceptClickListener)
                    .setCancelable(false)
                    .show();
        }
    }


    /**
     * Sends the approve or deny call off the main thread; a failed call is shown on the main
     * thread.
     */
    private class JoinRequestTask extends AsyncTask<Boolean, Void, Boolean> {
        /**
         * Set on the worker thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground has returned.
         */
        private ApiException error;

        @Override
        protected Boolean doInBackground(final Boolean... accepts) {
            return updateJoinRequest(accepts);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Success shows nothing.
            if (!success) {
                showUpdateError(R.string.user_requested_to_join_tab_title, error);
            }
        }

        protected Boolean updateJoinRequest(final Boolean... accepts) {
            // Only the first flag counts; the listener always passes exactly one.
            final boolean accept = accepts[0];
            try {
                final UserTabApi api = new UserTabApi(activity);
                if (accept) {
                    api.approveUserTab(userTabId);
                } else {
                    api.denyUserTab(userTabId);
                }
            } catch (ApiException e) {
                error = e;
                return false;
            }
            return true;
        }
    }
}
