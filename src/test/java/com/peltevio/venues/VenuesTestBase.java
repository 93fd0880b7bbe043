/*
 * Base for the venue tests. Before each test it starts the local server on port 8765, clears the
 * local store and enables fine location through the network provider, and it stops the server
 * after each test. Its helpers sign a user in with venues loaded and report a fix near The Copper
 * Still. They also run the main looper either briefly or until a condition holds, which is how
 * tests wait for background work that reports back on the main thread.
 */
package com.peltevio.venues;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.api.UserApi;
import app.api.VenueApi;

import com.peltevio.AccountFixture;
import com.peltevio.app.LocalSettings;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

/**
 * The server stand-in runs for each test, over an empty store. A phone a few metres from The
 * Copper Still in Soho, with location on and allowed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VenuesTestBase {

    /**
     * Robolectric's application for the current test, used by all the helpers.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    protected LocalServer server;

    @Before
    public void startServer() {
        // The port is fixed, so each test's server has to be stopped in stopServer before the next
        // test starts one.
        server = LocalServer.start(8765);
        AccountFixture.clearStore();
        // Location permission and an enabled network provider let screens receive the simulated
        // fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Location nearCopperStill() {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(51.5137);
        location.setLongitude(-0.1366);
        // The fix is stamped with the current time, so each call returns a fresh one.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * A user who signed in and accepted the terms earlier, with the venues loaded for where the
     * phone is, as VenueListLoading leaves them.
     */
    protected void signInWithVenues(String email, String password) throws Exception {
        // Authentication comes first because the later calls act as that user. The terms are
        // accepted on the server and also marked as shown locally.
        new UserApi(app).authenticate(email, password);
        new UserApi(app).acceptTerms();
        new LocalSettings(app).setNewTermsShown();
        new UserApi(app).updateMyLocation(nearCopperStill());
        new VenueApi(app).loadVenues(nearCopperStill());
    }

    /**
     * The phone reports where it is to whoever listens.
     */
    protected void reportLocation() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(nearCopperStill());
        idle();
    }

    protected static void idle() {
        // Runs the main-looper tasks that fall due within the next 10 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Runs the main looper, where background tasks report back, until done holds (10 s at most).
     */
    protected static void until(Callable<Boolean> done) throws Exception {
        // The deadline is in wall-clock time rather than looper time, because background threads
        // need real time to run; that is also why the loop sleeps 10 ms between runs.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(10);
        }
    }
}
