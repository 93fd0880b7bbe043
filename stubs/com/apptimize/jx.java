// Stand-in for the Apptimize SDK, which no registry serves.
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Stand-in for the Apptimize SDK's lifecycle callbacks: each resumed activity goes to the tracker.
 */
final class jx implements Application.ActivityLifecycleCallbacks {

    private final ll tracker;

    jx(ll tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.a(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
