package app.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;

import app.api.ApiException;

import com.peltevio.R;
import com.peltevio.activity.ViewTab;

/**
 * Abstract class for managing a notification that is tied to a tab.
 * Subclasses will show a dialog for the proper occasion and guide the user
 * to whatever action they'll take thereafter.
 *
 */

public abstract class TabNotificationHandler {
    /**
     * Base for tab-related notification handlers. Building one cancels the matching system
     * notification straight away, even if no dialog is shown later.
     */
    protected Activity activity;
    protected int userTabId;

    public TabNotificationHandler(final Activity directedActivity, final int notificationId, final int userTabId) {
        this.activity = directedActivity;
        this.userTabId = userTabId;
        cancelNotification(notificationId);
    }

    private void cancelNotification(final int notificationId) {
        ((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    /**
     * ViewTab reads the venue and tab from the "venue_id" and "tab_id" extras.
     */
    protected void openVenueTab(final int venueId, final int tabId) {
        final Intent viewIntent = new Intent(this.activity, ViewTab.class);
        viewIntent.putExtra("venue_id", venueId);
        viewIntent.putExtra("tab_id", tabId);
        activity.startActivity(viewIntent);
    }

    /**
     * Tells the user that their answer was not taken, under the prompt's own title.
     */
    protected void showUpdateError(final int titleId, final ApiException error) {
        if (!activity.isFinishing()) {
            final String message = String.format(activity.getString(R.string.error_with_message), error.getMessage());
            new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
                    .setTitle(titleId)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }
}
