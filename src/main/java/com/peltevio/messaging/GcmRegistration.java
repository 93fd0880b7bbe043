/*
 * A screen calls start when it comes forward and unregisterReceiver when it leaves, always in
 * pairs. start both subscribes to PUSH_RECEIVED on the local broadcast bus and starts the
 * PushMessages poller, and unregisterReceiver undoes both. The first start per install also
 * fetches an instance ID token on a pool thread and posts it with UserApi. A flag in the "spleat"
 * preferences stops later starts from repeating that.
 */
package com.peltevio.messaging;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import app.api.UserApi;
import app.notification.NotificationRouter;

import com.google.android.gms.iid.InstanceID;
import com.peltevio.R;

/**
 * Push messaging for a screen in front: sends this device's push token to the server once, and
 * routes a push that arrives while the screen shows, as pending notifications are routed when a
 * screen starts.
 */
public class GcmRegistration {

    /**
     * Sent on the local broadcast bus once a pushed notification has been stored.
     */
    public static final String PUSH_RECEIVED = "push-received";

    private static final String TOKEN_SENT = "gcm_token_sent";

    private final Activity activity;

    private final PushMessages pushMessages;

    /**
     * Whenever a push is stored, asks NotificationRouter to load the pending notifications onto
     * this screen.
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new NotificationRouter(activity).loadPendingNotifications();
        }
    };

    public GcmRegistration(Activity activity) {
        this.activity = activity;
        // Made from the activity, but PushMessages passes on only the application context.
        pushMessages = new PushMessages(activity);
    }

    public void start() {
        LocalBroadcastManager.getInstance(activity).registerReceiver(pushReceiver, new IntentFilter(PUSH_RECEIVED));
        pushMessages.start();

        // Checked on the calling thread before any task starts, so once the flag is set, start
        // does no network work for the token.
        final SharedPreferences prefs = activity.getSharedPreferences("spleat", Context.MODE_PRIVATE);
        if (prefs.getBoolean(TOKEN_SENT, false)) {
            return;
        }
        // The background task uses the application context both to get the token and to call
        // UserApi.
        final Context context = activity.getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String token = InstanceID.getInstance(context).getToken(context.getString(R.string.gcm_sender_id), "GCM");
                    new UserApi(context).registerDevice(token);
                    // Written only when getToken and registerDevice have both returned without
                    // throwing.
                    prefs.edit().putBoolean(TOKEN_SENT, true).apply();
                } catch (Exception e) {
                    // Tried again on the next screen start.
                    e.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(pushReceiver);
        pushMessages.stop();
    }
}
