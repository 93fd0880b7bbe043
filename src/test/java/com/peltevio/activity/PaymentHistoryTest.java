/*
 * Makes a payment through the API rather than the screen, then opens the payment history. The test
 * checks that the history lists the payment and that tapping its row opens the receipt for it.
 */
package com.peltevio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.api.ItemListCodec;
import app.api.UserApi;
import app.repository.TabStore;

import com.peltevio.AccountFixture;
import com.peltevio.R;
import com.peltevio.ServerTest;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentHistoryTest extends ServerTest {

    @Test
    public void aPaymentMadeElsewhereShowsInTheHistoryAndOpensItsReceipt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String email = AccountFixture.signUp();
        // The card id and the opened tab are needed to build the payment request.
        int card = AccountFixture.addCard("4111111111111111");
        AccountFixture.openTab();
        int tabId = new TabStore().findCurrentUserTab().getId();
        // The tab needs an item before it can be paid.
        server.addItem(tabId, "Negroni", 1);
        HashMap<String, Object> payment = new HashMap<>();
        payment.put("payment[tab_id]", tabId);
        payment.put("payment[credit_card_id]", card);
        payment.put("payment[pay_all]", true);
        // The payment is created straight through the codec, and its id is kept to match the
        // receipt later.
        int paymentId = new ItemListCodec(app).createPayment(payment);
        // Clearing the store and signing in again means the history can only come from the server.
        AccountFixture.clearStore();
        new UserApi(app).authenticate(email, "secret99");

        PaymentHistory screen = Robolectric.buildActivity(PaymentHistory.class).setup().get();
        // The list loads in the background, so the looper runs before rows are read.
        AccountFixture.idleFor(100);
        RecyclerView payments = screen.findViewById(R.id.payments_list);
        View row = payments.getChildAt(0);
        // The venue name comes from the server's data for the tab's venue.
        assertEquals("The Copper Still", ((TextView) row.findViewById(R.id.venue_name)).getText().toString());

        row.findViewById(R.id.payment_row).performClick();
        Intent receipt = shadowOf(screen).getNextStartedActivity();
        assertEquals(TabReceipt.class.getName(), receipt.getComponent().getClassName());
        // The receipt intent carries the id of the payment that was made.
        assertEquals(paymentId, receipt.getIntExtra("payment_id", 0));
    }
}
