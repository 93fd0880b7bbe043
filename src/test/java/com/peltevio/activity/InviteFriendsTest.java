/*
 * Changes a signed-up user's referral code through the invite screen's edit, alert and confirm
 * flow. The server's user record shows the code before and after the change.
 */
package com.peltevio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.peltevio.AccountFixture;
import com.peltevio.R;
import com.peltevio.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest extends ServerTest {

    @Test
    public void theReferralCodeIsChangedOnceItIsLongEnough() throws Exception {
        String email = AccountFixture.signUp();
        InviteFriends screen = Robolectric.buildActivity(InviteFriends.class).setup().get();
        EditText code = screen.findViewById(R.id.ref_code);
        // The field starts with the code that the server holds for the user.
        assertEquals(server.findUser(email).referralCode, code.getText().toString());

        // The change button lets the code be edited, and the Done action submits it.
        screen.findViewById(R.id.change_ref_btn).performClick();
        code.setText("ADA");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The three-letter code is refused locally, so nothing is sent.
        assertEquals("Code not valid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        code.setText("ADALOVES");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Change your referral code to ADALOVES?", shadowOf(confirm).getMessage());
        // Only the positive button of the confirmation sends the change, and the short idle lets
        // the reply arrive.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountFixture.idleFor(100);

        assertEquals("ADALOVES", server.findUser(email).referralCode);
        // The final dialog repeats the new code.
        assertEquals("Your referral code is now ADALOVES",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
