package com.peltevio;

import android.location.LocationManager;
import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.peltevio.activity.Introduction;
import com.peltevio.activity.RequestPermissions;
import com.peltevio.activity.VenueListLoading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    private LocalServer server;

    @Before
    public void startServer() {
        server = LocalServer.start(8765);
        AccountFixture.clearStore();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loggedOutLaunchOpensTheIntroductionAndItsPagesSwipe() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        List<Activity> screens = StartApp.launch();

        assertEquals(Arrays.asList("Launch", "Introduction"), StartApp.names(screens));
        ViewPager pager = screens.get(1).findViewById(R.id.tutorial_viewpager);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void withoutLocationPermissionLaunchAsksForItAndGrantingGoesOn() throws Exception {
        StartApp.signIn("sam@copperstill.example", "staffpass1");
        List<Activity> screens = StartApp.launch();

        assertEquals(Arrays.asList("Launch", "RequestPermissions"), StartApp.names(screens));
        RequestPermissions permissions = (RequestPermissions) screens.get(1);
        permissions.findViewById(R.id.allow_permissions_btn).performClick();
        assertEquals(LOCATION, shadowOf(permissions).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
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
        RecyclerView list = screens.get(2).findViewById(R.id.venue_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.venue_name)).getText().toString());
        }
        assertTrue(shown.toString(), shown.contains("The Copper Still"));
    }

    @Test
    public void whenTheServiceNoLongerServesThisVersionLaunchOpensTheUpgradePage() throws Exception {
        server.setActive(false);
        List<Activity> screens = StartApp.launch();

        assertEquals(Arrays.asList("Launch", "CakeWebView"), StartApp.names(screens));
        assertEquals(12, screens.get(1).getIntent().getIntExtra("type", 0));
    }

    private static void swipeLeft(ViewPager pager) {
        long time = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        int from = pager.getWidth() - 10;
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int x = from; x > 10; x -= 40) {
            time += 10;
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void withOnlyGpsOnGrantingLocationGoesOn() throws Exception {
        StartApp.signIn("sam@copperstill.example", "staffpass1");
        List<Activity> screens = StartApp.launch();
        RequestPermissions permissions = (RequestPermissions) screens.get(1);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        permissions.onRequestPermissionsResult(1, new String[]{LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(VenueListLoading.class.getName(),
                shadowOf(permissions).getNextStartedActivity().getComponent().getClassName());
    }
}
