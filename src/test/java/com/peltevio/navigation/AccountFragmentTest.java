/*
 * Checks the sign-out flow of the account page, hosted alone in a plain AppCompatActivity. The
 * confirm dialog's positive button must log the user out, start the introduction screen in a new
 * task and finish the host activity.
 */
package com.peltevio.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import app.api.UserApi;

import com.peltevio.AccountFixture;
import com.peltevio.R;
import com.peltevio.ServerTest;
import com.peltevio.activity.Introduction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest extends ServerTest {

    @Test
    public void signingOutLeavesForTheIntroductionInANewTask() throws Exception {
        AccountFixture.signUp();
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AccountFragment page = new AccountFragment();
        // commitNow attaches the page at once, so its view exists when getView is called on the
        // next line.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        page.getView().findViewById(R.id.sign_out_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountFixture.idleFor(100);

        assertFalse(new UserApi(screen).isLoggedIn());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Introduction.class.getName(), next.getComponent().getClassName());
        // Masks the flags so only the new-task bit is compared; any other flags set on the intent
        // don't affect the result.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertTrue(screen.isFinishing());
    }
}
