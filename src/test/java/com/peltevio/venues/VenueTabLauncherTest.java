/*
 * Checks the rules VenueTabLauncher applies before a tab is opened, in the order a user meets
 * them: a payment card comes first, then the venue must be nearby and active, and a second tab is
 * refused. Each refusal returns false and shows an alert. refusal() reads that alert's message
 * from the latest dialog, which the plain Activity in screen hosts.
 */
package com.peltevio.venues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import app.api.CardApi;
import app.api.TabApi;
import app.repository.VenueRepository;

import com.peltevio.R;
import com.peltevio.util.VenueTabLauncher;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class VenueTabLauncherTest extends VenuesTestBase {

    /**
     * Venue ids as the local server assigns them.
     */
    private static final int COPPER_STILL = 1, MARIGOLD = 2, BRIXTON_BEAN = 4;

    private Activity screen;

    /**
     * Whether a tab may be opened at the venue; a refusal is told in a dialog.
     */
    private boolean canOpenTab(int venueId) {
        String name = new VenueRepository().findById(venueId).getName();
        return new VenueTabLauncher(screen, new VenueRepository().findById(venueId)).canOpenTab(1, venueId, name, null);
    }

    private String refusal() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aTabOpensOnlyWithACardAtANearbyActiveVenueAndNoOtherTab() throws Exception {
        signInWithVenues("sam@copperstill.example", "staffpass1");
        screen = Robolectric.buildActivity(Activity.class).setup().get();

        assertFalse(canOpenTab(COPPER_STILL));
        // Without a card, the refusal names the venue through the format string.
        assertEquals(String.format(screen.getString(R.string.open_payment_card_required), "The Copper Still"), refusal());

        String card = "{\"number\":\"4111111111111111\",\"expiry_month\":\"12\",\"expiry_year\":\"2040\"}";
        // The card JSON is Base64url-encoded without padding and placed after the "tokencc."
        // prefix, the form addCard is given here.
        new CardApi(app).addCard("tokencc." + Base64.getUrlEncoder().withoutPadding().encodeToString(card.getBytes(StandardCharsets.UTF_8)));
        // Once a card is added, Marigold Kitchen is refused for distance and Brixton Bean for
        // being inactive, while The Copper Still, a few metres away, is accepted.
        assertFalse(canOpenTab(MARIGOLD));
        assertEquals(screen.getString(R.string.you_are_too_far_to_open_tab), refusal());
        assertFalse(canOpenTab(BRIXTON_BEAN));
        assertEquals(screen.getString(R.string.selected_venue_is_inactive), refusal());
        assertTrue(canOpenTab(COPPER_STILL));

        new TabApi(app).createTab(COPPER_STILL, nearCopperStill());
        // With a tab already open, even the nearby venue is refused.
        assertFalse(canOpenTab(COPPER_STILL));
        assertEquals(screen.getString(R.string.cannot_open_more_than_one_tab), refusal());
    }
}
