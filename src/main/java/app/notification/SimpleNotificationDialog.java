package app.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ContextThemeWrapper;

import com.peltevio.R;

/**
 * Simple handler for when you just need to display a message to the user.
 * Display a simple dialog with a title and body and provide some text to
 * let the user acknowledge that they got the message OK.
 *
 */

public class SimpleNotificationDialog extends TabNotificationHandler {
    /**
     * Broadcast message dialog. The -1 tab id marks it as not tied to any tab.
     */
    String title;
    String message;

    public SimpleNotificationDialog(final Activity activity, final int notificationId,
                                    final String title, final String message) {
        super(activity, notificationId, -1);
        this.title = title;
        this.message = message;
    }

    public void show() {
        // Nothing is shown if either text is null, although the system notification is already
        // cancelled.
        if(title != null && message != null) {
            new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }
}
