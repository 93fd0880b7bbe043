/*
 * Every public method forwards to one of three private senders. Each sender fetches the tracker
 * from the activity's application at the moment it sends, so the class keeps no state beyond the
 * activity.
 */
package com.peltevio.util;

import android.app.Activity;

import com.peltevio.app.PelteVio;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends Google Analytics hits through the tracker held by the activity's Application. That
 * Application must be a PelteVio, or the cast fails.
 */
public class ScreenTracker {

    private Activity activity;

    public ScreenTracker(Activity activity) {
        this.activity = activity;
    }

    public void trackEvent(String category, String action) {
        sendEvent(category, action);
    }

    public void trackScreen(String screenName) {
        sendScreenName(screenName);
    }

    public void trackVenueView(String venueName, int cakeId) {
        // The category is fixed to "venue_detail_screen", the venue name becomes the label, and
        // the id is sent as the event value.
        sendEventWithValue("venue_detail_screen", "view", venueName, cakeId);
    }

    public void trackItemView(String itemSection, String itemName, int itemId) {
        // The section passed in becomes the event category, so views are grouped by section and
        // labelled by item name.
        sendEventWithValue(itemSection, "view", itemName, itemId);
    }

    private void sendScreenName(String screenName) {
        Tracker tracker = ((PelteVio) activity.getApplication()).getTracker();
        // The screen name is set on the shared tracker, so it stays in place for later hits sent
        // through that tracker until a new name is set.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void sendEvent(String category, String action) {
        ((PelteVio) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }

    private void sendEventWithValue(String category, String action, String label, int value) {
        ((PelteVio) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
    }
}
