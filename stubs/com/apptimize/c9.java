// Stand-in for the Apptimize SDK, which no registry serves.
package com.apptimize;

import android.app.Application;

/**
 * Stand-in for the Apptimize SDK's core: it registers the activity tracker's lifecycle callbacks
 * and hands on its listener.
 */
final class c9 {

    private final g_ listener;

    c9(g_ listener) {
        this.listener = listener;
    }

    static void _access$200(Application application, Application.ActivityLifecycleCallbacks callbacks) {
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    g_ a() {
        return listener;
    }
}
