/*
 * Subscribes to fused location updates as soon as it is constructed. On each result it records the
 * fix in the static lastLocation, saves it through UserStore, sends it to the server on a
 * background thread if the user is logged in, and asks the activity to refresh when it is a
 * BaseActivity. If the update request fails, the failure listener passes the exception to
 * ErrorLogger. Updates continue until stopLocationUpdates is called with the same callback.
 */
package com.peltevio.util;

import app.api.UserApi;
import app.repository.UserStore;
import app.logging.ErrorLogger;
import com.google.android.gms.tasks.OnFailureListener;

import com.peltevio.activity.BaseActivity;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public final class LocationTracker implements OnFailureListener {

    private FusedLocationProviderClient client;
    private LocationCallback callback;
    private Activity activity;
    /**
     * Static, so every tracker and any other class share one value. It is null until the first
     * result arrives and is replaced by each newer fix.
     */
    public static Location lastLocation;

    public LocationTracker(Activity activity) {
        this.activity = activity;

        // On a new instance the field is still null, so this check always passes and a client is
        // created.
        if (client == null) {
            client = LocationServices.getFusedLocationProviderClient(activity);
        }


        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Results are delivered only after the device has moved at least 20 meters since the
        // previous one.
        locationRequest.setSmallestDisplacement(20f);
        // The callback must exist before it is handed to requestLocationUpdates, and
        // stopLocationUpdates needs the same instance to remove it.
        createCallback();
        // Passing Looper.myLooper() delivers callbacks on the looper of the thread that
        // constructed the tracker.
        client.requestLocationUpdates(locationRequest, callback, Looper.myLooper()).addOnFailureListener(this);
    }

    private void createCallback() {
        callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                super.onLocationResult(result);
                // getLastLocation gives the newest fix in the result batch.
                lastLocation = result.getLastLocation();
                saveLocation();
                checkLocation();
                if (new UserApi(activity).isLoggedIn()) sendLocation();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity)activity).onRefreshRequested();
                }
            }
        };
    }

    private void sendLocation() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Reads the static lastLocation when the task runs, so it may send a newer fix
                    // than the one that started it. Any exception, such as one from the user
                    // lookup or the network call, is printed and swallowed.
                    new UserApi(activity).updateDeviceLocation(new UserStore().findCurrentUser().getId(), lastLocation);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    @Override
    public void onFailure(Exception e) {
        ErrorLogger.logException(e);
    }

    public Location getLocation() {
        return lastLocation;
    }

    public void stopLocationUpdates() {
        client.removeLocationUpdates(callback);
    }

    private void saveLocation() {
        if (lastLocation != null) {
            new UserStore().updateLocation(activity, lastLocation);
        }
    }

    private void checkLocation() {
        if (lastLocation != null) {
        }
    }



}
