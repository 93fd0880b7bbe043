/*
 * Loading screen that runs after sign-in or app start. It waits for the location tracker, sends
 * the best known location to the server, then fetches venues for the tracker's location. On
 * success it replaces the whole task stack with the bottom-bar pager. On failure it shows a dialog
 * that cannot be cancelled and offers close, system settings or a full retry.
 */
package com.peltevio.activity;

import app.api.ApiException;
import app.api.UserApi;
import app.api.VenueApi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ProgressBar;

import app.repository.UserStore;

import com.peltevio.R;
import com.peltevio.navigation.BottomBarPager;
import com.peltevio.pojo.User;
import com.peltevio.util.AppHelper;

import android.support.v4.content.ContextCompat;

public class VenueListLoading extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_loading);
        ProgressBar pb = (ProgressBar) findViewById(R.id.progress_spinner);
        try {
            // A missing spinner drawable only skips the white tint; the screen still loads.
            pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_IN);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Every sign-in, sign-up and signed-in start passes here: the messenger and the crash
        // reports learn the user.
        User user = new UserStore().findCurrentUser();
        if (user != null) {
            AppHelper.registerIntercomUser(user.getId());
            AppHelper.updateIntercomUser(this);
            AppHelper.identifyErrorLoggerUser();
        }
        // Loading continues in onLocationReady, which runs once the base activity reports that the
        // tracker is ready.
        initLocationTracker();
    }

    @Override
    public void onLocationReady() {
        super.onLocationReady();
        sendLocationAndLoadVenues();
    }

    private void sendLocationAndLoadVenues() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    User user = new UserStore().findCurrentUser();
                    // The location is chosen in order: the tracker's live fix, then the user's
                    // last saved coordinates, and null only when there is neither.
                    if (locationTracker.getLocation() != null) {
                        new UserApi(VenueListLoading.this).updateMyLocation(locationTracker.getLocation());
                    }else if (user != null){
                        Location location = new Location("cake");
                        location.setLatitude(user.getLatestLatitude());
                        location.setLongitude(user.getLatestLongitude());
                        new UserApi(VenueListLoading.this).updateMyLocation(location);
                    }else {
                        new UserApi(VenueListLoading.this).updateMyLocation(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void voids) {
                super.onPostExecute(voids);
                AppHelper.initRealm(VenueListLoading.this);
                // The venue fetch uses the tracker's current location, not the fallback sent to
                // the server above.
                new VenueFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, null, null);
    }

    public void showError(String message) {
        // No dialog is shown once the activity is finishing, since it would have no window to
        // attach to.
        if (!isFinishing())
            new AlertDialog.Builder(VenueListLoading.this)
                    .setTitle(R.string.error)
                    .setMessage(message)
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    })
                    .setNeutralButton(R.string.go_settings, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivityForResult(intent, 1);
                        }
                    })
                    .setNegativeButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Retrying resends the location, then starts the one fetch.
                            sendLocationAndLoadVenues();
                        }
                    })
                    .setCancelable(false)
                    .show();
    }

    private void openVenueList() {
        Intent i = new Intent(this, BottomBarPager.class);
        // Clearing the task means Back from the venue list cannot return to this loading screen.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Coming back from settings starts the venue fetch again for any result, but does
                // not resend the location the way "try again" does.
                new VenueFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                break;
        }
    }

    private class VenueFetchTask extends AsyncTask<Boolean, Void, Boolean> {

        String errorMessage;

        @Override
        protected Boolean doInBackground(Boolean... params) {
            boolean success = false;
            VenueApi venueApi = new VenueApi(VenueListLoading.this);
            try {
                venueApi.loadVenues(VenueListLoading.this.locationTracker.getLocation());
                success = true;
            } catch (ApiException e) {
                // Only ApiException is caught here; its localized message becomes the dialog text
                // when onVenuesLoaded sees failure.
                errorMessage = e.getLocalizedMessage();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onVenuesLoaded(success);
        }

        protected void onVenuesLoaded(Boolean success) {
            if (success) {
                openVenueList();
            } else {
                showError(errorMessage);
            }
        }
    }
}
