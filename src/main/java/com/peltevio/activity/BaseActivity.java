/*
 * Base class for the app's screens that ties sign-in checks, push-message registration,
 * location-settings monitoring, shared dialogs and navigation helpers to the activity lifecycle.
 * onCreate builds the location-settings receiver. onResume registers that receiver while signed
 * in, checks that device location is on and marks the screen active; onPause undoes each of these
 * and releases the messaging receiver. onStart finishes a screen whose access check passes when no
 * user is signed in; otherwise it starts messaging registration and loads pending notifications.
 * Subclasses adjust this through isAccessAllowed and the empty hooks, and most dialog helpers show
 * only while isActive is true.
 */
package com.peltevio.activity;

import app.api.UserApi;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.peltevio.R;
import com.peltevio.app.PelteVio;
import com.peltevio.messaging.GcmRegistration;
import com.peltevio.messaging.LocationSettingsChangeReceiver;
import com.peltevio.pojo.Tab;
import com.peltevio.util.AppHelper;
import com.peltevio.util.LocationTracker;
import com.peltevio.view.FontManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.notification.NotificationRouter;

public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {

  /**
   * True from onResume until onPause; the connection, generic, message and tab-updated dialogs
   * check it so nothing is shown on a paused screen.
   */
  public boolean isActive;

  /**
   * Set and cleared with isActive.
   */
  public boolean isStartAllowedFlag;

  /**
   * Stays null until the first onStart that passes isStartAllowed, which is why onPause
   * null-checks it.
   */
  protected GcmRegistration messagingSession;

  /**
   * Created once in onCreate and reused across every resume and pause; whether it is currently
   * registered is tracked by locationReceiverRegistered.
   */
  private LocationSettingsChangeReceiver locationReceiver;

  protected LocationTracker locationTracker;

  /**
   * Set right after registerReceiver and cleared right after unregisterReceiver, so
   * unregisterLocationReceiver only releases a receiver that is actually registered.
   */
  boolean locationReceiverRegistered = false;

  @Override protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    locationReceiver = new LocationSettingsChangeReceiver();
  }

  /**
   * Every layout set through this override gets the app fonts and sends one screen-view hit named
   * after the concrete subclass, so a VenueProfile screen reports "VenueProfile".
   */
  @Override public void setContentView(final int layoutResId) {
    super.setContentView(layoutResId);
    FontManager.applyFonts(this);

    Tracker tracker = ((PelteVio) getApplication()).getTracker();
    tracker.setScreenName(getClass().getSimpleName());
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override protected void onStart() {
    super.onStart();

    // A signed-out user on a screen that requires access ends that screen with RESULT_OK so the
    // caller can react. ForceUpgrade is exempt and stays visible without a session. The return
    // skips messaging start-up for a screen that is already finishing.
    if (isAccessAllowed() && (!new UserApi(this).isLoggedIn()) && !(this instanceof ForceUpgrade)) {
      setResult(RESULT_OK);
      finish();
      return;
    }

    // isStartAllowed only delegates to isAccessAllowed, so a subclass returning false skips both
    // messaging registration and the pending-notification load.
    if (isStartAllowed()) {
      // A new session is built on every start because onPause unregisters the previous session's
      // receiver.
      messagingSession = new GcmRegistration(this);
      messagingSession.start();
      runStartupTask();
    }
  }

  /**
   * Leaves locationTracker null without the permission, which is why onStop checks it. With a
   * tracker, onLocationReady follows.
   */
  protected void initLocationTracker() {
    // Nothing in this class calls this method, so subclasses that need location must call it
    // themselves.
    if (AppHelper.hasLocationPermission(this)) {
      locationTracker = new LocationTracker(this);
      onLocationReady();
    }
  }

  /**
   * Empty hook, called only from initLocationTracker right after the tracker is created, so
   * locationTracker is non-null inside it.
   */
  public void onLocationReady() {
  }

  @Override protected void onResume() {
    super.onResume();
    // The receiver is registered before the location check, which may launch RequestPermissions;
    // the active flags are set last.
    registerLocationReceiver();
    requireLocationEnabled();
    isActive = true;
    isStartAllowedFlag = true;
  }

  private void registerLocationReceiver() {
    // Only signed-in users are watched for PROVIDERS_CHANGED_ACTION broadcasts;
    // locationReceiverRegistered stays false otherwise.
    if (AppHelper.isLoggedIn(this)) {
      IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
      registerReceiver(locationReceiver, intentFilter);
      locationReceiverRegistered = true;
    }
  }

  private void unregisterLocationReceiver() {
    // Uses the same signed-in condition as registration, plus the flag, so it never
    // unregisters twice.
    if (locationReceiver != null && AppHelper.isLoggedIn(this) && locationReceiverRegistered) {
      unregisterReceiver(locationReceiver);
      locationReceiverRegistered = false;
    }
  }

  private boolean isStartAllowed() {
    return isAccessAllowed();
  }

  private void runStartupTask() {
    // Runs on each allowed onStart, so pending notifications are reloaded every time the screen
    // becomes visible again.
    new NotificationRouter(this).loadPendingNotifications();
  }

  @Override protected void onPause() {
    super.onPause();
    unregisterLocationReceiver();
    isActive = false;
    isStartAllowedFlag = false;
    // Null on screens whose isAccessAllowed returns false, since onStart never creates a session
    // for them.
    if (messagingSession != null) {
      messagingSession.unregisterReceiver();
    }
  }

  @Override protected void onStop() {
    // Null when initLocationTracker was never called or the location permission was missing.
    if (locationTracker != null) {
      locationTracker.stopLocationUpdates();
    }
    super.onStop();
  }

  /**
   * Defaults to true. A subclass returns false for a screen usable without a signed-in user, which
   * skips the sign-in check in onStart and also skips messaging start-up.
   */
  protected boolean isAccessAllowed() {
    return true;
  }

  /**
   * Empty hook for subclasses; nothing in this class calls it.
   */
  public void onLocationSettingChanged(boolean locationEnabled) {
  }

  /**
   * Empty hook for subclasses; nothing in this class calls it.
   */
  public void onRefreshRequested() {
  }

  protected void showConnectionError() {
    if (isActive) {
      new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setTitle(
          R.string.connection_error_title)
          .setMessage(R.string.connection_error)
          .setPositiveButton(R.string.ok, null)
          .show();
    }
  }

  protected void showGenericError() {
    if (isActive) {
      new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setTitle(R.string.error)
          .setMessage(R.string.error_occurred_message)
          .setPositiveButton(R.string.ok, null)
          .show();
    }
  }

  /**
   * Without a message this falls back to the generic error dialog.
   */
  protected void showErrorMessage() {
    showGenericError();
  }

  protected void showErrorMessage(String message) {
    if (isActive) {
      // The resource string is a format pattern into which message is inserted by String.format.
      String finalMessage = String.format(getString(R.string.error_occurred_because), message);
      new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setTitle(R.string.error)
          .setMessage(finalMessage)
          .setPositiveButton(R.string.ok, null)
          .show();
    }
  }

  protected void openTabScreen(Tab tab) {
    Intent tabIntent = new Intent(this, ViewTab.class);
    // ViewTab receives only the venue id under "venue_id", not the tab itself.
    tabIntent.putExtra("venue_id", tab.getVenueId());
    startActivity(tabIntent);
  }

  protected void openTabAndMaybeFinish(Tab tab, boolean shouldFinish) {
    Intent tabIntent = new Intent(this, ViewTab.class);
    if (shouldFinish) {
      // FORWARD_RESULT hands this screen's result target to ViewTab, so once this screen finishes,
      // ViewTab's result goes to this screen's caller.
      tabIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
    }
    tabIntent.putExtra("venue_id", tab.getVenueId());
    startActivity(tabIntent);
    if (shouldFinish) {
      finish();
    }
  }

  protected void finishWithOk() {
    setResult(RESULT_OK);
    finish();
  }

  protected void openWebView(int type) {
    Intent webViewIntent = new Intent(this, CakeWebView.class);
    webViewIntent.putExtra("type", type);

    startActivity(webViewIntent);
    // The slide animation applies to the transition that was just started.
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  protected void openVenueProfile(int venueId) {
    Intent venueProfileIntent = new Intent(this, VenueProfile.class);
    // This screen reads the key "venueId", while ViewTab and RateVenue read "venue_id".
    venueProfileIntent.putExtra("venueId", venueId);
    startActivity(venueProfileIntent);
  }

  protected void openRateVenue(int tabId, int venueId) {
    Intent rateVenueIntent = new Intent(this, RateVenue.class);
    rateVenueIntent.putExtra("tab_id", tabId);
    rateVenueIntent.putExtra("venue_id", venueId);
    startActivity(rateVenueIntent);
  }

  /**
   * Does nothing while signed out, or on RequestPermissions itself, which would otherwise
   * relaunch itself.
   */
  protected void requireLocationEnabled() {
    if (!AppHelper.isLoggedIn(this)) {
      return;
    }

    if (this instanceof RequestPermissions) {
      return;
    }

    // Starts as off, so on older releases an empty providers string keeps it off.
    int locationMode = Settings.Secure.LOCATION_MODE_OFF;
    ContentResolver contentResolver = getContentResolver();

    // LOCATION_MODE exists from API 19; older releases expose only the list of allowed providers.
    if (Build.VERSION.SDK_INT >= 19) {
      // A missing setting reads as 0, which equals LOCATION_MODE_OFF.
      locationMode = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE, 0);
    } else if (!TextUtils.isEmpty(
        Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED))) {
      // Any non-zero value marks location as enabled
      locationMode = 23423424;
    }

    if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
      Intent requestPermissionsIntent = new Intent(this, RequestPermissions.class);
      // NEW_TASK together with CLEAR_TASK empties the current task, so this screen and its back
      // stack are replaced by RequestPermissions.
      requestPermissionsIntent.addFlags(
              Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                  | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(requestPermissionsIntent);
    }
  }

  protected void showTabUpdatedDialog() {
    if (isActive) {
      // The dialog cannot be cancelled, so the button is the only way out, and it acts like
      // pressing back.
      new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setTitle(R.string.tab_updated)
          .setMessage(R.string.tab_has_been_updated)
          .setCancelable(false)
          .setPositiveButton(R.string.view_update, new DialogInterface.OnClickListener() {

            @Override public void onClick(DialogInterface dialog, int which) {
              onBackPressed();
            }
          })
          .show();
    }
  }

  protected void showErrorDialog(int titleRes, String errorMessage) {
    // Unlike the isActive-guarded dialogs, this one is also shown on a paused screen, as long as
    // the screen is not finishing.
    if (!isFinishing()) {
      new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setTitle(titleRes)
          .setMessage(errorMessage)
          .setPositiveButton(R.string.ok, null)
          .show();
    }
  }

  protected void showMessageDialog(int titleRes, String message) {
    // Shows the same dialog as showErrorDialog; only the name differs.
    showErrorDialog(titleRes, message);
  }

  protected void showErrorDialogAndExit(int titleRes, String errorMessage) {
    if (!isFinishing()) {
      new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setTitle(titleRes)
          .setMessage(errorMessage)
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override public void onClick(DialogInterface dialog, int which) {
              // Tapping OK closes the dialog and finishes the screen.
              finish();
            }
          })
          .show();
    }
  }
}
