/*
 * A Runnable on the main looper's Handler drives the polling. start schedules the first run after
 * INTERVAL, and each run hands the network work to a pool thread and schedules the next run, so
 * polling continues until stop. On that thread fetch reads the notifications list and feeds each
 * entry to received, which fetches again, stores and broadcasts.
 */
package com.peltevio.messaging;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import app.api.ApiException;
import app.api.BaseApi;
import app.api.TabApi;
import app.api.UserApi;
import app.repository.UserTabNotificationStore;
import app.repository.UserTabStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pushes the server sends the signed-in user. Google Cloud Messaging can't be reached here,
 * so the server keeps them at /notifications.json, which hands each out once, and while a screen
 * is in front they are fetched every few seconds. Each is handled as a push: what it names is
 * fetched again, a tab invitation (1), join request (2), approval (3) or rejection (10) is stored
 * for NotificationRouter (all but a rejection only while their membership is still there), and
 * the screens on the local broadcast bus are told; 20 is a tab update.
 */
public class PushMessages extends BaseApi implements Runnable {

    /**
     * Milliseconds between runs, so 5 seconds.
     */
    private static final long INTERVAL = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public PushMessages(Context context) {
        super(context.getApplicationContext());
    }

    public void start() {
        // The first fetch happens 5 seconds after start, not at once.
        handler.postDelayed(this, INTERVAL);
    }

    public void stop() {
        // Removes only runs that have not started. A fetch already on a pool thread still finishes
        // and may still broadcast.
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    fetch();
                } catch (ApiException e) {
                    // The server keeps the messages until a fetch succeeds.
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Rescheduled at once on the main thread without waiting for the fetch, so a fetch that
        // takes longer than 5 seconds can overlap the next one.
        handler.postDelayed(this, INTERVAL);
    }

    private void fetch() throws ApiException {
        try {
            // Each entry must carry int fields id, notification_type, user_tab_id and tab_id. A
            // missing or non-int field throws JSONException, which ends the loop with the earlier
            // entries already handled.
            JSONArray messages = new JSONObject(get("/notifications.json", null)).getJSONArray("notifications");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                received(message.getInt("id"), message.getInt("notification_type"),
                        message.getInt("user_tab_id"), message.getInt("tab_id"));
            }
        } catch (JSONException e) {
            // Wrapped so that run's single ApiException catch also covers bad JSON.
            throw new ApiException(e);
        }
    }

    private void received(int id, int type, int userTabId, int tabId) {
        LocalBroadcastManager bus = LocalBroadcastManager.getInstance(context);
        // Type 20 is only broadcast as tab-update and is never stored. If fetching the tab again
        // fails, the error message travels in the intent.
        if (type == 20) {
            Intent update = new Intent("tab-update").putExtra("tab_id", tabId);
            try {
                new TabApi(context).getTab(tabId);
            } catch (ApiException e) {
                update.putExtra("error-message", e.getMessage());
            }
            bus.sendBroadcast(update);
            return;
        }
        try {
            // The owner learns of the asking member from the tab; the others from their account.
            if (type == 2) {
                new TabApi(context).getTab(tabId);
            } else {
                new UserApi(context).updateMyLocation((Location) null);
            }
        } catch (ApiException e) {
            // The handlers show nothing for what could not be fetched.
        }
        // A request or invitation withdrawn meanwhile has no membership left to show.
        if (type != 10 && new UserTabStore().findById(userTabId) == null) {
            return;
        }
        // Reached for every type other than 20 whose membership is stored, and for type 10 even
        // when it is not.
        new UserTabNotificationStore().saveNotification(type, id, userTabId);
        if (type == 3) {
            bus.sendBroadcast(new Intent("join-tab-approved"));
        }
        // Sent after saving, so GcmRegistration's receiver finds the new notification when it
        // loads the pending ones.
        bus.sendBroadcast(new Intent(GcmRegistration.PUSH_RECEIVED));
    }
}
