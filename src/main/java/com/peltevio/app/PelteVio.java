/*
 * Runs once per process before any activity, so Realm.init here comes before any screen can open a
 * Realm. getTracker makes the analytics tracker on first use.
 */
package com.peltevio.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.peltevio.R;

import io.realm.Realm;

/**
 * The app's Application: opens Realm and holds the one analytics tracker every screen sends its
 * hits through.
 */
public class PelteVio extends Application {

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
    }

    /**
     * Synchronized so concurrent first calls still create just one tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }
}
