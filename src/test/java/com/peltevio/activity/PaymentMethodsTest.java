/*
 * Tests the saved-cards screen against the local server for a freshly signed-up user. Cards are
 * added through the fixture and then tapped or swiped on the screen's list. The server's card list
 * and the local CreditCardStore show the result. swipeLeft makes a left drag across a row, which
 * leads to a delete confirmation or a refusal dialog. One test builds cards on the server directly
 * to check expiry handling in the store.
 */
package com.peltevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import app.api.CardApi;
import app.api.UserApi;
import app.repository.CreditCardStore;

import com.peltevio.AccountFixture;
import com.peltevio.R;
import com.peltevio.ServerTest;
import com.peltevio.pojo.CreditCard;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodsTest extends ServerTest {

    /**
     * The address used to look up this user's cards on the server.
     */
    private String email;

    @Before
    public void signUp() throws Exception {
        email = AccountFixture.signUp();
    }

    /**
     * Opens a new screen each time, so the list reflects the current server state.
     */
    private static RecyclerView cardList() {
        PaymentMethods screen = Robolectric.buildActivity(PaymentMethods.class).setup().get();
        return screen.findViewById(R.id.credit_cards_list);
    }

    /**
     * Drags from 10 px inside the row's right edge toward the left in 20 px steps, 10 ms apart,
     * and lifts at x = 0. For a right edge of 300 the moves run 290, 270, down to 10. The idle
     * lets the swipe finish and its dialog appear.
     */
    private static void swipeLeft(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // The drag stays on the row's vertical middle, so it never leaves the row.
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, row.getRight() - 10, y, 0));
        for (int x = row.getRight() - 10; x > 0; x -= 20) {
            time += 10;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 0, y, 0));
        AccountFixture.idleFor(1000);
    }

    @Test
    public void tappingACardMakesItTheDefault() throws Exception {
        AccountFixture.addCard("4111111111111111");
        AccountFixture.addCard("5555555555554444");
        RecyclerView list = cardList();

        // Tapping the second row sends a default change for that card.
        list.getChildAt(1).findViewById(R.id.card_row).performClick();
        AccountFixture.idleFor(100);

        List<LocalServer.Card> cards = server.findUser(email).cards;
        assertFalse(cards.get(0).isDefault);
        // The server moves the default flag, and the tapped row shows the badge.
        assertTrue(cards.get(1).isDefault);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.default_badge).getVisibility());
    }

    @Test
    public void aCardIsValidToTheEndOfItsExpiryMonth() throws Exception {
        // Card 1 expires last month and card 2 this month, because the loop adds one month per
        // card.
        YearMonth month = YearMonth.now().minusMonths(1);
        for (int id = 1; id <= 2; id++, month = month.plusMonths(1)) {
            LocalServer.Card card = new LocalServer.Card();
            card.id = id;
            card.suffix = "424" + id;
            card.cardType = 2;
            card.expiryMonth = month.getMonthValue();
            card.expiryYear = month.getYear();
            server.findUser(email).cards.add(card);
        }
        // Signing in loads the server's cards into the local store.
        new UserApi(RuntimeEnvironment.getApplication()).authenticate(email, "secret99");

        // Only the card whose expiry month is the current one counts, so a card stays valid until
        // its month ends.
        assertEquals(1, new CreditCardStore().countValid());
        new CreditCardStore().markDefaultCard();
        // The only valid card, id 2, is the one made default.
        assertEquals(2, (int) new CreditCardStore().getDefaultCard().getId());
    }

    @Test
    public void deletingACardLeavesTheServersOneDefault() throws Exception {
        AccountFixture.addCard("4111111111111111");
        int mastercard = AccountFixture.addCard("5555555555554444");
        AccountFixture.addCard("6011111111111117");
        // The second card is made default on the server before the screen opens.
        new CardApi(RuntimeEnvironment.getApplication()).setDefault(mastercard);
        // Removes the third card, position 2, which is not the default.
        swipeLeft(cardList(), 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountFixture.idleFor(100);

        assertEquals(2, server.findUser(email).cards.size());
        List<Integer> defaults = new ArrayList<>();
        // The local store must keep exactly one default, the Mastercard, after the deletion.
        for (CreditCard card : new CreditCardStore().listAll()) {
            if (card.isDefaultCard()) defaults.add(card.getId());
        }
        assertEquals(Collections.singletonList(mastercard), defaults);
    }

    @Test
    public void aSwipedCardIsDeletedButNotTheLastWhileATabIsOpen() throws Exception {
        AccountFixture.addCard("4111111111111111");
        AccountFixture.openTab();
        // With a tab open, swiping the only card is refused and the card stays on the server.
        swipeLeft(cardList(), 0);
        assertEquals("You have an open tab, so you need to keep at least one card.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, server.findUser(email).cards.size());

        AccountFixture.addCard("5555555555554444");
        // A new screen is opened so the list has both cards.
        RecyclerView list = cardList();
        swipeLeft(list, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete card", shadowOf(confirm).getTitle());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountFixture.idleFor(100);

        List<LocalServer.Card> cards = server.findUser(email).cards;
        assertEquals(1, cards.size());
        // The first card was deleted, leaving the one ending 4444.
        assertEquals("4444", cards.get(0).suffix);
        // The list drops the row as well as the server.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Card deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowTappedAsItsCardIsRemovedTakesNoTap() throws Exception {
        AccountFixture.addCard("4111111111111111");
        AccountFixture.addCard("5555555555554444");
        RecyclerView list = cardList();
        // A reference to the row is kept from before the swipe, so it can be tapped after its card
        // is gone.
        View removed = list.getChildAt(0).findViewById(R.id.card_row);
        swipeLeft(list, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idleFor(0) runs only the tasks already due, so the row is tapped while the removal is
        // still settling.
        AccountFixture.idleFor(0);

        removed.performClick();
        AccountFixture.idleFor(100);
        // The tap on the removed row changes nothing, and one card remains on the server and in
        // the list.
        assertEquals(1, server.findUser(email).cards.size());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
