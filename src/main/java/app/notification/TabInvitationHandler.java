/*
 * Responds to an invitation to join someone else's tab. handle loads the tab, venue and owner from
 * the local user tab into fields. It then shows an accept prompt, or, when no valid card is
 * stored, a prompt that leads to adding a payment method. Yes and No on the accept prompt, and No
 * on the payment prompt, share one listener that starts a background task to confirm or reject
 * through the API. After an accepted invitation is confirmed, the tab screen opens.
 */
package app.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import app.api.ApiException;
import app.api.UserTabApi;
import app.repository.CreditCardStore;
import app.repository.UserTabStore;

import com.peltevio.R;
import com.peltevio.activity.AddPaymentMethod;
import com.peltevio.pojo.UserTab;

/**
 * User received an invitation to a tab.
 * Show a dialog asking the user if they accept and
 * make a call to approve or decline.
 *
 */

public class TabInvitationHandler extends TabNotificationHandler {
    /**
     * These four fields are filled by loadTab and read by the prompts, the payment intent and the
     * task, so they must be set before any dialog appears.
     */
    private int venueId;
    private int tabId;
    private String venueName;
    private String ownerName;

    /**
     * Yes gives true and No gives false; a new task is made per click because an AsyncTask can run
     * only once.
     */
    private DialogInterface.OnClickListener acceptClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            new AcceptTabTask().execute(which == DialogInterface.BUTTON_POSITIVE);
        }
    };


    public TabInvitationHandler(final Activity directedActivity, final int notificationId, final int userTabId) {
        super(directedActivity, notificationId, userTabId);
    }

    public void handle() {
        loadTab();
        // A null venue name means no prompt at all.
        if(venueName != null) {
            // A stored valid card decides between accepting directly and adding a payment method
            // first.
            if (new CreditCardStore().hasValidCards()) {
                showAcceptPrompt();
            } else {
                showPaymentPrompt();
            }
        }
    }

    private void loadTab() {
        final UserTab tab = new UserTabStore().findById(userTabId);
        tabId = tab.getTabId();
        // The user tab must have a venue, since getVenue is dereferenced here and again for the
        // id.
        venueName = tab.getVenue().getName();
        ownerName = tab.getTabOwnersName();
        venueId = tab.getVenue().getId();
    }

    private void showAcceptPrompt() {
        if (!activity.isFinishing()) {
            final Resources res = activity.getResources();
            final String promptFormat = res.getString(R.string.accept_tab_invitation_prompt);
            final String prompt = String.format(promptFormat, ownerName);

            // Not cancellable, so the user has to answer, and either answer starts the task.
            new AlertDialog.Builder(new ContextThemeWrapper(TabInvitationHandler.this.activity, R.style.AlertDialogCustom))
                    .setTitle(R.string.accept_tab_invitation_title)
                    .setMessage(prompt)
                    .setPositiveButton(R.string.yes, acceptClickListener)
                    .setNegativeButton(R.string.no, acceptClickListener)
                    .setCancelable(false)
                    .show();
        }
    }

    private void showPaymentPrompt() {
        if(!activity.isFinishing()) {
            final Resources res = activity.getResources();
            // Uses a different format string with the same owner-name argument.
            final String promptFormat = res.getString(R.string.accept_tab_invitation_prompt_no_cc);
            final String prompt = String.format(promptFormat, ownerName);

            new AlertDialog.Builder(new ContextThemeWrapper(TabInvitationHandler.this.activity, R.style.AlertDialogCustom))
                    .setTitle(R.string.accept_tab_invitation_title)
                    .setMessage(prompt)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes only opens the payment screen, with journey_type 3 and the user
                            // tab, tab, owner name, venue name and venue id as extras; no answer
                            // goes to the API from here.
                            Intent addCardIntent = new Intent(activity, AddPaymentMethod.class);
                            addCardIntent.putExtra("at", userTabId);
                            addCardIntent.putExtra("journey_type", 3);
                            addCardIntent.putExtra("on", ownerName);
                            addCardIntent.putExtra("tab_id", tabId);
                            addCardIntent.putExtra("vn", venueName);
                            addCardIntent.putExtra("vi", venueId);
                            activity.startActivity(addCardIntent);
                        }
                    })
                    .setNegativeButton(R.string.no, acceptClickListener)
                    .setCancelable(false)
                    .show();
        }
    }


    /**
     * Sends the confirm or reject call off the main thread, then opens the tab on the main thread
     * if the user accepted and the call succeeded; a failed call is shown instead.
     */
    private class AcceptTabTask extends AsyncTask<Boolean, Void, Boolean> {
        private ApiException error;

        @Override
        protected Boolean doInBackground(final Boolean... accepts) {
            // Only the first flag counts; the listener always passes exactly one.
            final boolean accept = accepts[0];
            final UserTabApi api = new UserTabApi(activity);
            try {
                if (accept) {
                    api.confirmUserTab(userTabId);
                } else {
                    api.rejectUserTab(userTabId);
                }
            } catch (final ApiException e) { error = e; }
            // The result reflects what the user picked; error says whether the call failed.
            return accept;
        }

        @Override
        protected void onPostExecute(final Boolean accepted) {
            // An error shows a dialog and never opens the tab, even after Yes.
            if (error != null) {
                showUpdateError(R.string.accept_tab_invitation_title, error);
            } else {
                openTabIfAccepted(accepted);
            }
        }

        protected void openTabIfAccepted(final Boolean accepted) {
            // Yes with a successful confirm opens the tab for the saved venue and tab; No with a
            // successful reject does nothing more.
            if (accepted) {
                openVenueTab(venueId, tabId);
            }
        }
    }
}
