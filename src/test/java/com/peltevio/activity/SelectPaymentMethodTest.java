/*
 * Fills the account with four cards, then opens the card chooser with the first card chosen. The
 * test checks that adding another card is refused with a dialog. It also checks that tapping a row
 * returns that row's card to the caller.
 */
package com.peltevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.peltevio.AccountFixture;
import com.peltevio.R;
import com.peltevio.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SelectPaymentMethodTest extends ServerTest {

    @Test
    public void anotherCardIsChosenForThePaymentButAFifthCannotBeAdded() throws Exception {
        AccountFixture.signUp();
        int visa = AccountFixture.addCard("4111111111111111");
        AccountFixture.addCard("6011111111111117");
        AccountFixture.addCard("378282246310005");
        int mastercard = AccountFixture.addCard("5555555555554444");
        // The "s" extra carries the card currently chosen, and the screen returns its pick under
        // the same key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPaymentMethod.class).putExtra("s", visa);
        SelectPaymentMethod screen = Robolectric.buildActivity(SelectPaymentMethod.class, intent).setup().get();

        screen.findViewById(R.id.add_credit_card_button).performClick();
        assertEquals("No more cards", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // At four cards the add button shows the dialog and starts no screen.
        assertNull(shadowOf(screen).getNextStartedActivity());

        RecyclerView cards = screen.findViewById(R.id.credit_cards_list);
        // Index 3 is the fourth card added, the Mastercard.
        cards.getChildAt(3).findViewById(R.id.card_background).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(mastercard, shadowOf(screen).getResultIntent().getIntExtra("s", 0));
    }
}
