/*
 * Checks that a signed-in staff user becomes a VIP only once the store really holds a paid
 * purchase. The test drives VipScreen's buy button with nothing in BillingService, then sends a
 * made-up token straight to PurchaseApi, and finally registers a paid purchase with
 * BillingService.setPurchase and clicks again. After each step it reads the user record from the
 * base class's server, so the check is on what the server granted and not only on what the screen
 * shows. The order matters: the empty store and the forged token are tried before any purchase
 * exists.
 */
package com.peltevio.venues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.TextView;

import app.api.ApiException;
import app.api.PurchaseApi;
import app.api.UserApi;

import billing.BillingService;
import billing.Purchase;

import com.peltevio.R;
import com.peltevio.activity.VipScreen;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VipScreenTest extends VenuesTestBase {

    @Test
    public void theMembershipIsBoughtOnlyOnceTheStoreHasBeenPaid() throws Exception {
        new UserApi(app).authenticate("sam@copperstill.example", "staffpass1");
        VipScreen vip = Robolectric.buildActivity(VipScreen.class).setup().get();
        // Every click below needs the button enabled, so the test waits for that state instead of
        // assuming it right after setup.
        until(() -> vip.findViewById(R.id.buy_membership_button).isEnabled());

        // Nothing has been paid in the store: the purchase is cancelled.
        vip.findViewById(R.id.buy_membership_button).performClick();
        idle();
        // No VIP title means the screen stayed on the non-member view, and the server record
        // confirms nothing was granted.
        assertNull(vip.findViewById(R.id.cake_plus_title));
        assertFalse(server.findUser("sam@copperstill.example").vip);

        // A token the store never sold is refused.
        HashMap<String, Object> forged = new HashMap<>();
        // This goes to the API directly, skipping the screen and the store, so only the server's
        // own check of the token can refuse it.
        forged.put("google_play_purchase_token", "made-up-token");
        try {
            new PurchaseApi(app).submitPurchase(forged);
            fail("a token the store never sold was accepted");
        } catch (ApiException refused) {
            // A refusal must also leave the user unchanged.
            assertFalse(server.findUser("sam@copperstill.example").vip);
        }

        // The SKU and token are now held as paid; the same token is expected to be the one stored
        // on the user at the end.
        BillingService.setPurchase(new Purchase("cake.ldv12month", "play-token-1"));
        vip.findViewById(R.id.buy_membership_button).performClick();
        until(() -> vip.findViewById(R.id.cake_plus_title) != null);

        assertEquals("You are a Cake+ VIP member.", ((TextView) vip.findViewById(R.id.cake_plus_title)).getText().toString());
        assertTrue(server.findUser("sam@copperstill.example").vip);
        assertEquals("play-token-1", server.findUser("sam@copperstill.example").vipPurchaseToken);
    }
}
