/*
 * Answers an approved join notification by looking up the tab, its venue and its owner in local
 * stores, then prompting the user to open the tab. handle does nothing when the activity is
 * already the tab screen. The lookup fills venueId, tabId and ownerName, which the prompt and its
 * Yes button read later, so loadTabDetails must run before showApprovedPrompt. Opening goes
 * through the base class's openVenueTab, and the base constructor has already cancelled the system
 * notification.
 */
package app.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import app.repository.TabStore;
import app.repository.UserStore;
import app.repository.UserTabStore;
import app.repository.VenueRepository;

import com.peltevio.R;
import com.peltevio.activity.PendingJoinTab;
import com.peltevio.activity.ViewTab;
import com.peltevio.pojo.Tab;
import com.peltevio.pojo.User;
import com.peltevio.pojo.UserTab;
import com.peltevio.pojo.Venue;

/**
 * The join request was approved and the tab at the venue can be opened.
 * Give the user the option to dismiss or open the tab at the associated venue.
 *
 */

public class ApprovedTabHandler extends TabNotificationHandler {
    /**
     * Filled by loadTabDetails and read by the prompt and by its Yes listener.
     */
    private int venueId;
    private int tabId;
    private String ownerName;

    public ApprovedTabHandler(final Activity directedActivity, final int notificationId, final int userTabId) {
        super(directedActivity, notificationId, userTabId);
    }

    public void handle() {
        if(!isViewingTab()) {
            if(loadTabDetails()) {
                showApprovedPrompt();
            }
        }
    }

    // If the user is already looking at the tab,
    // don't do anything about this approved join.
    private boolean isViewingTab() {
        return activity instanceof ViewTab;
    }

    private boolean loadTabDetails() {
        // Each lookup uses an id taken from the record before it: the user tab gives the tab, and
        // the tab gives the venue and the owner.
        final UserTab userTab = new UserTabStore().findById(userTabId);
        final Tab tab = new TabStore().findById(userTab.getTabId());
        final Venue tabVenue = new VenueRepository().findById(tab.getVenueId());
        venueId = tab.getVenueId();
        final User owner = new UserStore().findById(tab.getOwnerId());
        final String venueName = tabVenue.getName();
        ownerName = owner.getFullName();
        tabId = tab.getId();
        // Only a missing venue name stops the prompt.
        return venueName != null;
    }

    private void showApprovedPrompt() {
        // No prompt is shown on the pending-join screen or while the activity is finishing.
        if (!(activity instanceof PendingJoinTab) && !activity.isFinishing()) {
            final Resources res = activity.getResources();
            final String promptFormat = res.getString(R.string.view_approved_tab_prompt);
            final String prompt = String.format(promptFormat, ownerName);
            // Not cancellable: Yes opens the tab with the ids saved by loadTabDetails, and No only
            // closes the dialog.
            new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
                    .setTitle(R.string.view_approved_tab_title)
                    .setMessage(prompt)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openVenueTab(venueId, tabId);
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .setCancelable(false)
                    .show();

        }
    }
}
