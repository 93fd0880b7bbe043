/*
 * Prepares a signed-in account for UI tests. It empties the local Realm store, signs up a fresh
 * email through UserApi, and records terms acceptance both on the server and in local settings. It
 * then switches on the network location provider and makes paused async tasks run on the calling
 * thread. The other helpers act on that account: addCard sends an encoded card nonce, openTab
 * loads venues and opens tab 1 from a nearby point, and idleFor advances the main looper's clock.
 */
package com.peltevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.api.ApiException;
import app.api.CardApi;
import app.api.TabApi;
import app.api.UserApi;
import app.api.VenueApi;

import com.peltevio.app.LocalSettings;

import io.realm.Realm;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A new account on the server stand-in, signed up and signed in through the app's own API classes,
 * on a phone with location on. Background tasks run as soon as they are started, and their
 * results reach the screen when the main looper runs.
 */
public final class AccountFixture {

    /**
     * A static counter, so each sign-up in the run gets an email not used before.
     */
    private static int accounts;

    public static String signUp() throws ApiException {
        Application app = RuntimeEnvironment.getApplication();
        // The store is emptied first so that no earlier signed-in user stays current.
        clearStore();
        String email = "payer" + (++accounts) + "@example.com";
        HashMap<String, Object> params = new HashMap<>();
        params.put("user[first_name]", "Ada");
        params.put("user[last_name]", "Lovelace");
        params.put("user[email]", email);
        params.put("user[password]", "secret99");
        params.put("user[country_code]", "GB");
        new UserApi(app).signUp(params);
        new UserApi(app).acceptTerms();
        new LocalSettings(app).setNewTermsShown();

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Runnable::run executes each task on the calling thread immediately.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return email;
    }

    /**
     * Forgets everything the app stored, the signed-in user too.
     */
    public static void clearStore() {
        Realm realm = Realm.getDefaultInstance();
        // deleteAll runs inside a single transaction to empty every table. The instance is closed
        // afterwards to release it.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.deleteAll();
            }
        });
        realm.close();
    }

    /**
     * A card saved as the add-card screen saves it, from a nonce in the form Braintree's
     * stand-in makes.
     */
    public static int addCard(String number) throws ApiException {
        // The card JSON holds the given number plus a fixed expiry month and year.
        String card = "{\"number\":\"" + number + "\",\"expiry_month\":\"12\",\"expiry_year\":\"30\"}";
        // The JSON is encoded as URL-safe Base64 without padding, after a "tokencc." prefix. The
        // method returns whatever CardApi.addCard returns.
        return new CardApi(RuntimeEnvironment.getApplication()).addCard("tokencc."
                + Base64.getUrlEncoder().withoutPadding().encodeToString(card.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Opens a tab at The Copper Still, standing a few metres from it.
     */
    public static void openTab() throws ApiException {
        Location here = new Location("test");
        here.setLatitude(51.5137);
        here.setLongitude(-0.1366);
        new VenueApi(RuntimeEnvironment.getApplication()).loadVenues(here);
        new TabApi(RuntimeEnvironment.getApplication()).createTab(1, here);
    }

    public static void idleFor(long millis) {
        // Runs the main-looper tasks that fall due within the given span, advancing its clock by
        // that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
