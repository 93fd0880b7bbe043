/*
 * Tells a caller that a location is ready, and passes the context, launcher and venue id to act
 * on.
 */
package app.callback;

import android.content.Context;

import com.peltevio.util.VenueTabLauncher;

public interface LocationCallback {
    public void onLocationReady(Context context, VenueTabLauncher launcher, int venueId);
}
