// Stands in for Google Play services' fused location client. There is no fused provider here, so
// each request goes to the platform's LocationManager (GPS for high accuracy, otherwise the
// network provider). Like the fused provider, it first hands over the fix the platform already
// holds for that provider, if any; then every fix it reports comes back as a LocationResult on the
// given looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        try {
            // The platform gets the fastest interval as its minimum time between updates; the
            // fused provider would also use the request's interval, which this LocationRequest
            // lacks.
            locationManager.requestLocationUpdates(provider, request.fastestInterval, request.smallestDisplacement, listener, looper);
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null) {
                new Handler(looper).post(() -> listener.onLocationChanged(known));
            }
        } catch (SecurityException | IllegalArgumentException e) {
            return Tasks.forException(e);
        }
        listeners.put(callback, listener);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
