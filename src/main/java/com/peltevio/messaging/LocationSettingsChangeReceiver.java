/*
 * Turns a location-provider change into a call on the receiving screen. It passes AppHelper's
 * current answer on whether location is enabled, not anything read from the intent.
 */
package com.peltevio.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltevio.activity.BaseActivity;
import com.peltevio.util.AppHelper;

/**
 * Registered by a screen while it is resumed: tells it whether location is on each time the
 * location providers change.
 */
public class LocationSettingsChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other kind of context is ignored, so the broadcast has no effect there.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.onLocationSettingChanged(AppHelper.isLocationEnabled(activity));
        }
    }
}
