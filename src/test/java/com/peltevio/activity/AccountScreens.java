/*
 * Static helpers that the account-screen tests call after acting on a screen. waitFor drives the
 * main looper between short sleeps until a condition holds. nextStarted and dialogMessage build on
 * waitFor to fetch the next started intent or the latest dialog's message once background work has
 * reported back. socialToken builds a dot-separated token whose middle part carries the claims.
 */
package com.peltevio.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the account screens' tests share: waiting for the screens' background tasks, and what a
 * screen showed or started.
 */
final class AccountScreens {

    /**
     * Runs the main looper, where the background tasks report, until the condition holds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms sleep, about five seconds plus looper work, without
        // failing; callers assert on what they then find.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static Intent nextStarted(Activity screen) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it polled, since
        // getNextStartedActivity takes the intent off the queue and a second call would miss it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertNotNull("no screen was started", next[0]);
        return next[0];
    }

    static String dialogMessage() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog appeared within the wait.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * A Facebook or Google token as the sign-in services hand it over: its middle part names the
     * account.
     */
    static String socialToken(String id, String email, String first, String last) {
        String claims = "{\"sub\":\"" + id + "\",\"email\":\"" + email + "\",\"given_name\":\"" + first
                + "\",\"family_name\":\"" + last + "\"}";
        // Only the middle part is encoded, URL-safe with no padding or line breaks, between fixed
        // first and last parts.
        return "h." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".s";
    }
}
