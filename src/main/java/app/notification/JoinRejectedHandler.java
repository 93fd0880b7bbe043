package app.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.peltevio.R;
import com.peltevio.activity.PendingJoinTab;

/**
 * Display a simple dialog telling that attempts to join a tab have been rejected.
 * If the user is waiting for approval, close that screen.
 *
 */

public class JoinRejectedHandler extends TabNotificationHandler {
    /**
     * Shows the rejection with no lookups, so it needs no tab data beyond what the base
     * constructor uses.
     */
    public JoinRejectedHandler(final Activity directedActivity, final int notificationId, final int userTabId) {
        super(directedActivity, notificationId, userTabId);
    }

    public void handle() {
        showRejectedDialog();
    }

    // User has tried to join a tab and the join was rejected.
    // Show them a message so they know.
    private void showRejectedDialog() {
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
                .setTitle(R.string.join_request_rejected_title).setMessage(R.string.join_request_rejected_prompt)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing PendingJoinTab also takes the dialog down with it, so no
                        // separate dismiss is needed on that path.
                        if (activity instanceof PendingJoinTab) {
                            activity.finish(); // Finish waiting for approval activity
                        } else {
                            dialog.dismiss(); // Otherwise just dismiss the dialog
                        }
                    }
                }).setCancelable(false).show();
    }
}
