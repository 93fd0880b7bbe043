/*
 * Asks for fine location permission and, once it is granted with location services on, replaces
 * the task with the venue list loading screen. The allow button, the location-off dialog's retry
 * and the return from location settings all run checkLocationPermission, which either requests the
 * permission, navigates, or shows the location-off dialog. onRequestPermissionsResult handles
 * request code 1, and onActivityResult handles 101 from app settings and 102 from location
 * settings. The shouldShowRationale field carries the rationale state from before a request to its
 * result.
 */
package com.peltevio.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.util.AppHelper;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.FontManager;

public class RequestPermissions extends BaseActivity {

    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION};
    private boolean shouldShowRationale;
    /**
     * True only when launched with journey_type 5; back is then blocked, so the screen is left
     * only by navigating on.
     */
    private boolean requiredForJourney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("journey_type")) {
            int journeyType = extras.getInt("journey_type");
            requiredForJourney = journeyType == 5;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.permissions));
        }

        setupViews();
    }

    private void setupViews() {
        TextView permissionsTitle = (TextView) findViewById(R.id.permissions_title);
        TextView locationPermissionDescription = (TextView) findViewById(R.id.location_permission_desc);
        Button allowPermissionsButton = (Button) findViewById(R.id.allow_permissions_btn);

        permissionsTitle.setTypeface(FontManager.loadRegularTypeface(this));
        locationPermissionDescription.setTypeface(FontManager.loadRegularTypeface(this));
        allowPermissionsButton.setTypeface(FontManager.loadSemiboldTypeface(this));
    }

    private void navigateToVenueList() {
        Intent intent = new Intent(this, VenueListLoading.class);
        // CLEAR_TASK with NEW_TASK empties the task, so the venue list becomes its root and back
        // cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    @Override
    public void onBackPressed() {
        // When back is not blocked it finishes directly if location services are off, and
        // otherwise uses the default back handling.
        boolean locationServicesEnabled = AppHelper.isLocationEnabled(this);
        if (!locationServicesEnabled && !requiredForJourney) {
            finish();
        } else if (!requiredForJourney) {
            super.onBackPressed();
        }
    }

    public void allowPermissionsClicked(View v) {
        requestLocationPermissions();
    }

    private void requestLocationPermissions() {
        checkLocationPermission();
    }

    @Override
    public void onLocationSettingChanged(boolean locationEnabled) {
        // Only the disabled case shows anything; the dialog is cancelable, which leaves the user
        // on this screen.
        if (!locationEnabled) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                    .setTitle(R.string.location_disabled)
                    .setMessage(R.string.turn_on_location)
                    .setNegativeButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestLocationPermissions();
                        }
                    })
                    .setPositiveButton(R.string.go_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Request code 102 brings control back to onActivityResult, which
                            // re-runs the check from the start whatever the user changed.
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 102);
                        }
                    })
                    .setCancelable(true)
                    .show();
        }
    }

    private void checkLocationPermission() {
        int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Saved before the request so the result handler can compare it; both branches issue
            // the same request with code 1.
            shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

            if (shouldShowRationale) {
                ActivityCompat.requestPermissions(this, locationPermissions, 1);
            } else {
                ActivityCompat.requestPermissions(this, locationPermissions, 1);
            }
        } else {
            // With permission already held, navigation happens only if location services are also
            // on.
            if (AppHelper.isLocationEnabled(this)) {
                navigateToVenueList();
            } else {
                onLocationSettingChanged(false);
            }
        }
    }

    private void showPermanentlyDeniedDialog() {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle(R.string.permissions_alert_title)
                .setMessage(R.string.permissions_alert_message)
                .setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                })
                .show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new ScreenTracker(this).trackEvent(this.getClass().getSimpleName(), "Accept permission pressed");

                    if (AppHelper.isLocationEnabled(this)) {
                        navigateToVenueList();
                    } else {
                        onLocationSettingChanged(false);
                    }
                } else {
                    new ScreenTracker(this).trackEvent(this.getClass().getSimpleName(), "Deny permission pressed");
                    // The permanently-denied dialog shows only when the rationale flag is false
                    // both before and after the request; a first denial moves it from false to
                    // true and a "never ask again" denial from true to false, so only a refusal
                    // made without any prompt reaches the dialog.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (!shouldShowRationale) {
                            new ScreenTracker(this).trackEvent(this.getClass().getSimpleName(), "Never ask again on permission pressed");
                            showPermanentlyDeniedDialog();
                        }
                    }
                }
                break;
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Code 101 returns to onActivityResult, which navigates only if permission and location
        // services are both on; otherwise the screen stays as it was.
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (AppHelper.hasLocationPermission(this) && AppHelper.isLocationEnabled(this)) {
                navigateToVenueList();
            }
        } else if (requestCode == 102) {
            requestLocationPermissions();
        }
    }
}
