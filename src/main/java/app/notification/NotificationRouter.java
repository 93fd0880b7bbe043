/*
 * Turns stored or incoming tab notifications into the matching handler dialog on a given activity.
 * loadPendingNotifications pops a stored notification on a worker thread and routes it on the main
 * thread, and it also checks the activity's launch intent for a broadcast message. dismissAndRoute
 * handles a notification that is already in hand by first deleting its stored copy. routeByType
 * picks the handler by type code, and each handler's constructor cancels the matching system
 * notification.
 */
package app.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import app.repository.UserTabNotificationStore;

import com.peltevio.pojo.UserTabNotification;

import io.realm.Realm;

/**
 * Dispatch to the correct notification handler
 * depending on what kind of message is being handled.
 *
 */

public class NotificationRouter {

    private Activity activity;

    public NotificationRouter(final Activity activity) {
        this.activity = activity;
    }

    public void loadPendingNotifications() {
        new AsyncTask<Void, Void, Void>() {
            // Filled on the worker thread and read in onPostExecute; it stays null when nothing
            // was popped.
            UserTabNotification notification = null;
            Realm realm;

            @Override
            protected Void doInBackground(final Void... ignored) {
                return loadNotification(ignored);
            }

            @Override
            protected void onPostExecute(final Void signal) {
                handleNotification(signal);
            }

            protected Void loadNotification(Void... ignored) {
                // The Realm instance is opened and closed on the worker thread, because a Realm
                // instance may only be used on the thread that opened it.
                realm = Realm.getDefaultInstance();
                notification = new UserTabNotificationStore().popNotification(realm);
                realm.close();
                return null;
            }

            protected void handleNotification(final Void ignored) {
                if (notification != null) {
                    routeByType(notification.getId(),
                            notification.getNotificationType(),
                            notification.getUserTabId());
                }
            }
        }.execute();
        // Runs at once on the calling thread, so the broadcast dialog can appear before or after
        // the stored notification's dialog.
        checkBroadcastExtra();
    }

    private void checkBroadcastExtra() {
        // The default of 0 stands for an absent extra; only positive ids lead to a dialog.
        final int broadcastMessageId = activity.getIntent().getIntExtra("broadcast_message_id", 0);
        if(broadcastMessageId > 0) {
            showBroadcastMessage(broadcastMessageId);
        }
    }

    private void showBroadcastMessage(final int messageId) {
        final Intent intent = activity.getIntent();
        final String title = intent.getStringExtra("notification_title");
        final String message = intent.getStringExtra("notification_body");
        // Both the title and the body must be present, or no dialog is shown.
        if(title != null && message != null) {
            new SimpleNotificationDialog(
                    activity,
                    messageId,
                    title,
                    message).show();
        }
    }

    public void dismissAndRoute(final int userTabNotificationId,
                                final int notificationType,
                                final int userTabId) {
        // The stored copy is deleted before routing, so it cannot be popped and handled a second
        // time.
        new UserTabNotificationStore().deleteById(userTabNotificationId);
        routeByType(userTabNotificationId, notificationType, userTabId);
    }

    private void routeByType(final int notificationId,
                             final int notificationType,
                             final int userTabId) {
        // Codes 1, 2, 3 and 10 go to the invitation, join request, approval and rejection
        // handlers; any other code is ignored.
        if(1 == notificationType) {
            new TabInvitationHandler(activity, notificationId, userTabId).handle();
        } else if(2 == notificationType) {
            new JoinRequestHandler(activity, notificationId, userTabId).handle();
        } else if(3 == notificationType) {
            new ApprovedTabHandler(activity, notificationId, userTabId).handle();
        } else if(10 == notificationType) {
            new JoinRejectedHandler(activity, notificationId, userTabId).handle();
        }
    }
}
