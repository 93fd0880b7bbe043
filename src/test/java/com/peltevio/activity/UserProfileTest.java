/*
 * Drives the profile-editing screen under Robolectric against the local server inherited from
 * ServerTest, and checks both what the screen shows and what the server ends up storing. Each test
 * signs up an account first, then builds and sets up the activity, then idles so the profile load
 * can reach the fields before anything is read or clicked. Saved data is read back through
 * server.findUser, so every assertion about it depends on the screen's submit reaching that server
 * within the idle waits.
 */
package com.peltevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import app.api.UserApi;

import com.peltevio.AccountFixture;
import com.peltevio.R;
import com.peltevio.ServerTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest extends ServerTest {

    /**
     * Walks the save path twice. A blank first name must block the save and leave the server
     * untouched. A filled name with a picked photo must then upload both and close the screen with
     * RESULT_OK.
     */
    @Test
    public void theProfileIsSavedWithANewPhotoOnceTheFirstNameIsFilledIn() throws Exception {
        String email = AccountFixture.signUp();
        // Granted before the screen is built, so the photo-picking step below runs with the
        // storage permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserProfile screen = Robolectric.buildActivity(UserProfile.class).setup().get();
        // Gives the profile load time to fill the fields; the next assertion reads the name the
        // signed-up account was created with.
        AccountFixture.idleFor(100);
        EditText firstName = screen.findViewById(R.id.first_name);
        assertEquals("Ada", firstName.getText().toString());

        firstName.setText("");
        screen.findViewById(R.id.submit_button).performClick();
        assertEquals("Please enter your first name",
                ((TextInputLayout) screen.findViewById(R.id.firstNameWrapper)).getError());
        // The server still holds the old name, which shows the validation error stopped the
        // request rather than only showing a message.
        assertEquals("Ada", server.findUser(email).firstName);

        firstName.setText("Augusta");
        screen.findViewById(R.id.select_image_button).performClick();
        // Captures the picker request so its result can be fed back below as if the user had
        // chosen an image.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 2x2 PNG is encoded so the chosen content URI yields bytes that decode as an
        // image.
        Bitmap.createBitmap(new int[] {Color.RED, Color.RED, Color.RED, Color.RED}, 2, 2, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, png);
        // The supplier builds a fresh stream on every call, so the screen can open the URI more
        // than once and still read the whole image.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(photo,
                () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));

        screen.findViewById(R.id.submit_button).performClick();
        // The longer wait covers both the profile update and the photo upload finishing.
        AccountFixture.idleFor(1500);

        LocalServer.User user = server.findUser(email);
        assertEquals("Augusta", user.firstName);
        // A non-empty body at the stored user's imageUrl shows the photo bytes reached the server.
        assertTrue(server.upload(user.imageUrl).length > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    /**
     * Sets a birth date through the API before the screen opens, clears it with the date dialog's
     * neutral button, then saves. The server's field must end up null rather than keep the old
     * value.
     */
    @Test
    public void clearingTheBirthDateAndSavingRemovesItFromTheAccount() throws Exception {
        String email = AccountFixture.signUp();
        HashMap<String, Object> birthDate = new HashMap<>();
        birthDate.put("user[birth_date]", "1990-03-05");
        new UserApi(RuntimeEnvironment.getApplication()).updateProfile(birthDate);
        UserProfile screen = Robolectric.buildActivity(UserProfile.class).setup().get();
        AccountFixture.idleFor(100);

        screen.findViewById(R.id.date_of_birth).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AccountFixture.idleFor(100);
        assertEquals("", ((TextView) screen.findViewById(R.id.date_of_birth)).getText().toString());
        screen.findViewById(R.id.submit_button).performClick();
        AccountFixture.idleFor(1500);

        assertTrue(screen.isFinishing());
        assertNull(server.findUser(email).birthDate);
    }

    /**
     * A birth date stored in a layout other than year-month-day must be shown exactly as stored,
     * and must not stop the rest of the profile from loading.
     */
    @Test
    public void aStoredBirthDateInAnotherFormIsShownAsItIs() throws Exception {
        String email = AccountFixture.signUp();
        // Written straight into the server's record, then fetched through UserApi, so the app sees
        // the changed value before the screen is built.
        server.findUser(email).birthDate = "05/03/1990";
        new UserApi(RuntimeEnvironment.getApplication()).fetchUser();
        UserProfile screen = Robolectric.buildActivity(UserProfile.class).setup().get();
        AccountFixture.idleFor(100);

        assertEquals("05/03/1990", ((TextView) screen.findViewById(R.id.date_of_birth)).getText().toString());
        assertEquals("Ada", ((TextView) screen.findViewById(R.id.first_name)).getText().toString());
    }
}
