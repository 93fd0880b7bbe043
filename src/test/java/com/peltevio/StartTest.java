/*
 * Tests the launch paths with a fresh LocalServer and an emptied store for each test. The paths
 * covered are: logged out, signed in with and without the location permission, an inactive
 * service, no connection, and a failed venue load. Most tests follow screens with StartApp.launch.
 * The connection and retry tests drive a single activity by hand, then collect every start
 * recorded while the main looper runs for a fixed time.
 */
package com.peltevio;

import android.location.LocationManager;
import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.peltevio.activity.Introduction;
import com.peltevio.activity.Launch;
import com.peltevio.activity.RequestPermissions;
import com.peltevio.activity.VenueListLoading;
import com.peltevio.navigation.BottomBarPager;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Kept per test instance rather than through ServerTest, because one test stops the server and
     * starts a new one.
     */
    private LocalServer server;

    @Before
    public void startServer() {
        server = LocalServer.start(8765);
        // Every test starts signed out unless it signs in itself.
        AccountFixture.clearStore();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loggedOutLaunchOpensTheIntroductionAndItsPagesSwipe() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Without a sign-in, launch is expected to reach the introduction.
        List<Activity> screens = StartApp.launch();

        assertEquals(Arrays.asList("Launch", "Introduction"), StartApp.names(screens));
        ViewPager pager = screens.get(1).findViewById(R.id.tutorial_viewpager);
        // Swiping left moves the pager from page 0 to page 1.
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void withoutLocationPermissionLaunchAsksForItAndGrantingGoesOn() throws Exception {
        // Signed in, but the location permission is not granted, so launch is expected to stop at
        // the permission screen.
        StartApp.signIn("sam@copperstill.example", "staffpass1");
        List<Activity> screens = StartApp.launch();

        assertEquals(Arrays.asList("Launch", "RequestPermissions"), StartApp.names(screens));
        RequestPermissions permissions = (RequestPermissions) screens.get(1);
        permissions.findViewById(R.id.allow_permissions_btn).performClick();
        // The click must request the location permission first.
        assertEquals(LOCATION, shadowOf(permissions).getLastRequestedPermission().requestedPermissions[0]);
        // Earlier recorded starts are dropped, so the next start read comes from the result
        // callback.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // The result is delivered by hand with request code 1. Granting in the shadow first makes
        // later permission checks in the app pass too.
        permissions.onRequestPermissionsResult(1, new String[]{LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(VenueListLoading.class.getName(),
                shadowOf(permissions).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInLaunchLoadsTheVenuesAndOpensTheMainScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        StartApp.signIn("sam@copperstill.example", "staffpass1");
        List<Activity> screens = StartApp.launch();

        assertEquals(Arrays.asList("Launch", "VenueListLoading", "BottomBarPager"), StartApp.names(screens));
        // Only rows laid out as children are read, so the test asks that the venue be among them
        // rather than at a fixed position.
        RecyclerView list = screens.get(2).findViewById(R.id.venue_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.venue_name)).getText().toString());
        }
        // The shown names form the failure message, so a miss reports what was on screen.
        assertTrue(shown.toString(), shown.contains("The Copper Still"));
    }

    @Test
    public void whenTheServiceNoLongerServesThisVersionLaunchOpensTheUpgradePage() throws Exception {
        // With the server set inactive, launch is expected to open the web view with a type extra
        // of 12.
        server.setActive(false);
        List<Activity> screens = StartApp.launch();

        assertEquals(Arrays.asList("Launch", "CakeWebView"), StartApp.names(screens));
        assertEquals(12, screens.get(1).getIntent().getIntExtra("type", 0));
    }

    @Test
    public void backFromTheSettingsOfferedWithoutAConnectionTheNextScreenOpensOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(LOCATION);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The current network info is kept before clearing it, so it can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<Launch> controller = Robolectric.buildActivity(Launch.class).setup();
        // The dialog's neutral button is expected to open the system settings for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());

        // Mimics leaving for the settings and coming back: stop, restore the network, restart,
        // deliver a cancelled result, then resume.
        controller.pause().stop();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        controller.restart();
        shadowOf(controller.get()).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        // Both the result and the resume could open the next screen, and exactly one start of
        // Introduction within three seconds is expected.
        assertEquals(Arrays.asList(Introduction.class.getName()), screensOpenedWithin(3000));
    }

    @Test
    public void tryingAgainAfterAFailedVenueLoadOpensTheMainScreenOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(LOCATION);
        StartApp.signIn("sam@copperstill.example", "staffpass1");
        // With the server down, venue loading fails and a dialog is expected.
        server.stop();
        Robolectric.buildActivity(VenueListLoading.class).setup();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds of wall time, running the looper in 10 ms steps, until the
        // background failure posts the dialog.
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }

        // The service is back.
        server = LocalServer.start(8765);
        // The server is restarted before the click so the retry can reach it; here the negative
        // button retries.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A single start of the main screen, with no duplicate.
        assertEquals(Collections.singletonList(BottomBarPager.class.getName()), screensOpenedWithin(3000));
    }

    /** The screens started while the main looper runs for the given time, in case a second follows the first. */
    private static List<String> screensOpenedWithin(long millis) throws InterruptedException {
        // Collects over the whole window instead of stopping at the first start, so a duplicate
        // start shows up as a second entry.
        List<String> opened = new ArrayList<>();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Looper time and a real sleep alternate, so both posted tasks and background threads
            // can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                opened.add(next.getComponent().getClassName());
            }
            Thread.sleep(10);
        }
        return opened;
    }

    private static void swipeLeft(ViewPager pager) {
        long time = SystemClock.uptimeMillis();
        // The swipe starts at the vertical middle, 10 px inside the right edge, and moves left in
        // 40 px steps 10 ms apart. For a 360 px pager the moves go 350, 310, ... 30, then it lifts
        // at 10.
        float y = pager.getHeight() / 2f;
        int from = pager.getWidth() - 10;
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int x = from; x > 10; x -= 40) {
            time += 10;
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 10, y, 0));
        // One second of looper time lets the page finish settling after the fling.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void withOnlyGpsOnGrantingLocationGoesOn() throws Exception {
        StartApp.signIn("sam@copperstill.example", "staffpass1");
        List<Activity> screens = StartApp.launch();
        // As in the test without permission, launch stops at the permission screen at index 1.
        RequestPermissions permissions = (RequestPermissions) screens.get(1);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only GPS stays on, and granting must still move on to venue loading.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        permissions.onRequestPermissionsResult(1, new String[]{LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(VenueListLoading.class.getName(),
                shadowOf(permissions).getNextStartedActivity().getComponent().getClassName());
    }
}
