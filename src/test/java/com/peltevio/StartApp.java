/*
 * Drives the real launch flow. It grants location and signs in the seeded staff account. Then
 * launch builds the launcher activity and, each time the screen in front starts another activity
 * of the app's package, builds that one too, until no start has come for 1.5 seconds. The last
 * screen reached is drawn into a bitmap and written as a PNG. StartTest reuses signIn, launch and
 * names.
 */
package com.peltevio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import app.api.UserApi;

import com.peltevio.activity.Launch;
import com.peltevio.app.LocalSettings;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.LocalServer;

/**
 * The start, with Robolectric as the host: Android's part. The manifest's Application comes up,
 * then the launcher activity, with the server stand-in running, and every screen an activity opens
 * is started in turn. The seed account is a returning user, signed in with location allowed.
 * Prints the screens and saves the last to target/start.png. Not part of the test run (its name
 * matches no test pattern): mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started here rather than through ServerTest, and stopped in finally, so
        // the port is freed even if launch throws.
        LocalServer server = LocalServer.start(8765);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            signIn("sam@copperstill.example", "staffpass1");
            List<Activity> screens = launch();
            // The list always holds at least the launcher activity, so the last index is valid.
            Activity reached = screens.get(screens.size() - 1);
            System.out.println("Screens: " + names(screens) + "\nReached: " + reached.getClass().getSimpleName());

            View root = reached.getWindow().getDecorView();
            // The decor view already has its laid-out size after setup, under the w360dp-h640dp
            // qualifiers.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                // Quality 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            server.stop();
        }
    }

    /**
     * A user who signed in and accepted the terms on an earlier run.
     */
    static void signIn(String email, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Authenticating stores the user and token locally, as AccountApiTest's checks show.
        new UserApi(app).authenticate(email, password);
        new UserApi(app).acceptTerms();
        new LocalSettings(app).setNewTermsShown();
    }

    /**
     * On a phone with location on, starts the launcher activity, then each screen of the app that
     * the screen in front opens, until none opens for a second and a half; returns them in order.
     */
    static List<Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location is switched on before the launcher is built, so the first screen already sees
        // it on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Launch.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(Launch.class, intent).setup();
        List<Activity> screens = new ArrayList<>();
        screens.add(controller.get());
        // The quiet timer is reset whenever a screen opens, so the loop ends 1500 ms after the
        // last start.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1500) {
            // Each pass runs 50 ms of main-looper time, letting posted and delayed work, including
            // activity starts, run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            // Starts with no component or for another package, such as a system screen, are not
            // followed. The real sleep gives background threads time to finish server calls.
            if (next == null || next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                Thread.sleep(20);
                continue;
            }
            // The old screen is paused and stopped as it would be when covered, and destroyed only
            // if it has finished itself.
            controller.pause().stop();
            if (controller.get().isFinishing()) {
                controller.destroy();
            }
            // The next activity's class is loaded by name and built with the received intent, so
            // its extras reach it.
            controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            screens.add(controller.get());
            quietSince = System.currentTimeMillis();
        }
        return screens;
    }

    static List<String> names(List<Activity> screens) {
        // Simple class names, which the tests compare against the expected sequence of screens.
        List<String> names = new ArrayList<>();
        for (Activity screen : screens) {
            names.add(screen.getClass().getSimpleName());
        }
        return names;
    }
}
