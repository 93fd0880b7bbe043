/*
 * Drives the add-card screen against the local server, with a freshly signed-up account for each
 * test. The first test enters a card by hand and checks each field's error until the card is
 * accepted. The second test feeds in a card.io scan result and checks that the next screen starts.
 * The third test checks that a refused card client token closes the screen. The server's stored
 * cards for the account show whether a save reached it.
 */
package com.peltevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.peltevio.AccountFixture;
import com.peltevio.R;
import com.peltevio.ServerTest;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AddPaymentMethodTest extends ServerTest {

    /**
     * The signed-up account's address, used to look up its stored cards on the server.
     */
    private String email;

    @Before
    public void signUp() throws Exception {
        email = AccountFixture.signUp();
    }

    /**
     * The journey_type extra decides where the screen goes after a save. The tests show that 7
     * returns a result to the caller, while 5 starts RequestPermissions in a cleared task.
     */
    private AddPaymentMethod open(int journeyType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPaymentMethod.class);
        intent.putExtra("journey_type", journeyType);
        return Robolectric.buildActivity(AddPaymentMethod.class, intent).setup().get();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static CharSequence error(Activity screen, int wrapper) {
        return ((TextInputLayout) screen.findViewById(wrapper)).getError();
    }

    @Test
    public void aCardIsSavedOnceItsNumberAndCvvAreRightAndItsIdGoesBack() {
        AddPaymentMethod screen = open(7);
        // This number fails card validation, so only the number field's error is checked on the
        // first submit.
        type(screen, R.id.cc_number, "4111111111111112");
        type(screen, R.id.expiry_date, "1230");
        type(screen, R.id.cvv, "123");
        type(screen, R.id.postcode, "W1D 3QU");
        shadowOf(screen).clickMenuItem(R.id.action_add_credit_card);
        assertEquals("This card number is not valid", error(screen, R.id.ccNumberWrapper));

        // A 15-digit American Express number, whose brand takes a 4-digit CVV. A three-digit
        // expiry is too short to read as MMYY.
        type(screen, R.id.cc_number, "378282246310005");
        type(screen, R.id.expiry_date, "123");
        shadowOf(screen).clickMenuItem(R.id.action_add_credit_card);
        assertEquals("This expiry date is not valid", error(screen, R.id.expiryDateWrapper));

        // With the expiry now valid, the three-digit CVV is the remaining error.
        type(screen, R.id.expiry_date, "1230");
        shadowOf(screen).clickMenuItem(R.id.action_add_credit_card);
        assertEquals("Please enter the 4 digit CVV", error(screen, R.id.cvvWrapper));
        // None of the refused submits saved a card.
        assertTrue(server.findUser(email).cards.isEmpty());

        type(screen, R.id.cvv, "1234");
        shadowOf(screen).clickMenuItem(R.id.action_add_credit_card);
        // The save runs in the background, so the looper is run long enough for its reply to land.
        AccountFixture.idleFor(2000);

        LocalServer.Card saved = server.findUser(email).cards.get(0);
        // The suffix is the last four digits of 378282246310005, and the expiry 1230 becomes month
        // 12 of 2030.
        assertEquals("0005", saved.suffix);
        assertEquals(2030, saved.expiryYear);
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The caller gets the server's id for the new card under "ccid".
        assertEquals(saved.id, shadow.getResultIntent().getIntExtra("ccid", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aScannedCardIsSavedAndRegistrationGoesOnToAskForLocation() {
        // With the camera permission already granted, the scan button starts card.io instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddPaymentMethod screen = open(5);
        // card.io finds no camera scanner on the JVM, so the scan button is hidden there and
        // pressed here directly.
        screen.findViewById(R.id.scan_card).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());

        // Plays back the scan as card.io's result, with expiry month 3 and year 2031.
        Intent result = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("5555555555554444", 3, 2031, "321", "EC1A 1BB", null));
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, result);
        // Month 3 and year 2031 are written as "03/31".
        assertEquals("03/31", ((EditText) screen.findViewById(R.id.expiry_date)).getText().toString());
        shadowOf(screen).clickMenuItem(R.id.action_add_credit_card);
        AccountFixture.idleFor(2000);

        assertEquals("4444", server.findUser(email).cards.get(0).suffix);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RequestPermissions.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("journey_type", 0));
        // Masks the flags so that only these two are compared, and both must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void aTokenTheCardClientRefusesClosesTheScreen() {
        AddPaymentMethod screen = open(7);
        // Lets the screen's startup work run, to show that the screen stays open until a token is
        // refused.
        AccountFixture.idleFor(100);
        assertFalse(screen.isFinishing());

        // The refusal's message is shown as a toast, and then the screen finishes.
        screen.createBraintreeClient("");
        assertEquals("Tokenization Key or client token was invalid.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
