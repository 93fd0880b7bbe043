/*
 * Helpers for an Android app, grouped as device checks (network, keyboard, permissions, location
 * providers), null-tolerant reads from a JSONObject, null-aware number and string tests, and tasks
 * tied to the signed-in user. User-bound helpers look up the current user through UserStore and
 * pass details to ErrorLogger or Intercom. logout is an instance method that wipes the default
 * Realm, then clears SharedPreferences, stops SyncManager, requests Google sign-out, resets
 * Intercom and clears LocalSettings, in that order. initRealm installs a default Realm
 * configuration carrying TabRealmMigration when the current one has no migration, then hands off
 * to RealmMigrator, which may switch the default to an encrypted file.
 */
package com.peltevio.util;

import app.api.UserApi;
import app.repository.UserStore;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.peltevio.R;
import com.peltevio.activity.GoogleSignInHelper;
import com.peltevio.app.CakeSettings;
import com.peltevio.app.LocalSettings;
import com.peltevio.pojo.User;

import android.support.v4.content.ContextCompat;
import sync.SyncManager;
import app.logging.ErrorLogger;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper {

    public static boolean isNetworkConnected(Activity activity) {
        NetworkInfo activeNetworkInfo =
                ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).
                        getActiveNetworkInfo();
        // getActiveNetworkInfo yields null when there is no default network, so that case and a
        // present but unconnected network both give false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void hideKeyboard(Activity ctx) {
        InputMethodManager inputManager = (InputMethodManager) ctx.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = ctx.getCurrentFocus();
        // With no focused view, a new View built on the activity supplies the window token, so the
        // call never runs on a null view.
        if (v == null)
            v = new View(ctx);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public String optString(String key, JSONObject json) throws JSONException {
        if (!json.has(key) || json.isNull(key))
            return null;
        return json.getString(key);
    }

    /**
     * A missing key and a JSON null both give 0, unlike getDouble, which gives null; for example
     * {"n": null} yields 0. getInt throws JSONException when the value cannot be read as an int.
     */
    public static Integer optInteger(String key, JSONObject json) throws JSONException {
        if (!json.has(key)) {
            return 0;
        } else if (json.isNull(key)) {
            return 0;
        } else {
            return json.getInt(key);
        }
    }

    /**
     * Both a missing key and a JSON null give null, so callers can test the result with isSet.
     */
    public static Double getDouble(String key, JSONObject json) throws JSONException {
        if (!json.has(key) || json.isNull(key)) {
            return null;
        } else {
            return json.getDouble(key);
        }
    }

    /**
     * A missing key or a JSON null reads as false.
     */
    public Boolean optBoolean(String key, JSONObject json) throws JSONException {
        if (!json.has(key) || json.isNull(key)) {
            return false;
        } else {
            return json.getBoolean(key);
        }
    }

    /**
     * This and the two checks below only report the current grant state and never prompt the user.
     */
    public static boolean hasAccountsPermission(Activity context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasLocationPermission(Activity context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasCameraPermission(Activity context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Worked case: passive on, GPS off, network on gives true; with passive off the result is
     * false whatever GPS and network report.
     */
    public static boolean isLocationEnabled(Activity activity) {
        LocationManager locationManager = (LocationManager) activity
                .getSystemService(Context.LOCATION_SERVICE);
        boolean passive_enabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // This is true when the passive provider and either the GPS or the network provider are
        // enabled.
        return passive_enabled && (gps_enabled || network_enabled);
    }

    public static boolean isLoggedIn(Activity activity) {
        UserApi userApi = new UserApi(activity);
        return userApi.isLoggedIn();
    }

    /**
     * Does nothing when there is no current user; otherwise the numeric id is sent as decimal
     * text, for example 42 becomes "42".
     */
    public static void identifyErrorLoggerUser() {
        UserStore userStore = new UserStore();
        User user = userStore.findCurrentUser();
        if (user != null) {
            ErrorLogger.setUserIdentifier(String.valueOf(user.getId()));
            ErrorLogger.setUserEmail(user.getEmail());
            ErrorLogger.setUserName(user.getFullName());
        }
    }

   public static boolean clearAppData(Context context) {
       CakeSettings settings = new CakeSettings(context);
       settings.getFlavor();
       return false;
   }

    public static boolean isSet(Double value) {
        return value != null;
    }

    /**
     * A null value fails both isPositive and isZeroOrNegative, so callers that must handle null
     * check it with isSet first.
     */
    public static boolean isPositive(Double value) {
        return value != null && value > 0;
    }

    public static boolean isPositiveInt(Integer value) {
        return value != null && value > 0;
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean isZeroOrNegative(Double value) {
        return value != null && value <= 0;
    }

    public static void registerIntercomUser(int userId) {
        Registration registration = Registration.create().withUserId(String.valueOf(userId));
        Intercom.client().registerIdentifiedUser(registration);
    }

    /**
     * Precondition: a current user must exist, since user is dereferenced without a null check.
     * The staff and vip flags are sent as the strings "true" or "false".
     */
    public static void updateIntercomUser(Context context) {
        UserStore userStore = new UserStore();
        User user = userStore.findCurrentUser();

        Map<String, String> attributes = new HashMap<>();
        attributes.put("name", user.getFullName());
        attributes.put("email", user.getEmail());
        attributes.put("staff", String.valueOf(user.isStaff()));
        attributes.put("vip", String.valueOf(user.isVip()));
        Intercom.client().updateUser(attributes);
    }

    /**
     * Unboxes element by element; an empty array gives an empty array and a null element throws
     * NullPointerException.
     */
    public static int[] toIntArray(Integer[] array) {
        int[] newArray = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            newArray[i] = array[i];
        }
        return newArray;
    }

    /**
     * A null or non-positive balance shows the fixed "£0.00" text after the credit label; a
     * positive one is formatted by MoneyFormat.formatPounds.
     */
    public static String formatCreditBalance(Context context) {
        if (AppHelper.isPositive(new UserStore().findCurrentUser().getBalance())) {
            return context.getString(R.string.credit) + ": "
                    + MoneyFormat.formatPounds().format(new UserStore().findCurrentUser().getBalance());
        } else {
            return context.getString(R.string.credit) + ": " + "£0.00";
        }
    }

    /**
     * Remove all local app data
     */
    public void logout(Context context) {
        // All objects are deleted in one transaction and the instance is closed before the
        // remaining clean-up steps run.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.deleteAll();
            }
        });
        realm.close();
        clearPreferences(context);
        stopSync();
        signOutGoogle(context);
        Intercom.client().reset();

        new LocalSettings(context).clearLocalSettings();
    }

    private void clearPreferences(Context context) {
        // Removes every key in the "spleat" preferences file; apply writes the change
        // asynchronously.
        SharedPreferences prefs = context.getSharedPreferences("spleat",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.clear();
        prefsEditor.apply();
    }

    private void stopSync() {
        SyncManager syncManager = SyncManager.getInstance();
        // A null instance is skipped, so logout still completes when no SyncManager instance
        // exists.
        if (syncManager != null) {
            syncManager.stop();
        }
    }

    private void signOutGoogle(Context context) {
        new GoogleSignInHelper(context).requestSignOut();
    }

    public static void initRealm(Context context) {
        User user = new UserStore().findCurrentUser();
        // The default configuration is replaced only when it has no migration, so one
        // RealmMigrator set earlier, which carries TabRealmMigration, is kept.
        if (Realm.getDefaultConfiguration().getMigration() == null) {
            Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                    .migration(new TabRealmMigration())
                    .build());
        }
        // migrateRealm may move the data into the encrypted "CakeEnc" file and make that the
        // default configuration.
        RealmMigrator.migrateRealm(context, user);
    }

    /**
     * A package that is not installed yields false because NameNotFoundException is swallowed;
     * otherwise the result is the enabled flag from its ApplicationInfo.
     */
    public static boolean isPackageEnabled(String targetPackage, PackageManager pm) {
        boolean ret = false;
        try {
            ret = pm.getApplicationInfo(targetPackage, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
    }
}
