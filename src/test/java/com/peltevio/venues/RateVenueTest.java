/*
 * Covers rating a visit. The rating screen enables submit only once service, menu and ambience
 * each have stars; it then posts the rating to the local server and marks the stored tab reviewed.
 * The home screen opens the rating screen for a tab saved as awaiting a rating. Both tests first
 * open a tab at The Copper Still through TabApi, so that TabStore holds a current tab.
 */
package com.peltevio.venues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.api.TabApi;
import app.repository.TabStore;

import com.peltevio.R;
import com.peltevio.activity.RateVenue;
import com.peltevio.navigation.BottomBarPager;
import com.peltevio.pojo.Tab;
import com.peltevio.util.BranchPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.LocalServer;

public class RateVenueTest extends VenuesTestBase {

    @Test
    public void aVisitIsRatedOnceEveryRowHasStars() throws Exception {
        signInWithVenues("sam@copperstill.example", "staffpass1");
        // Opens a tab at venue 1 from a fix a few metres away, after which TabStore holds it as
        // the user's current tab.
        new TabApi(app).createTab(1, nearCopperStill());
        Tab tab = new TabStore().findCurrentUserTab();
        Intent intent = new Intent(app, RateVenue.class).putExtra("tab_id", tab.getId()).putExtra("venue_id", 1);
        RateVenue rating = Robolectric.buildActivity(RateVenue.class, intent).setup().get();

        rating.findViewById(R.id.service_4_star).performClick();
        rating.findViewById(R.id.menu_5_star).performClick();
        // The ambience has no stars yet.
        assertFalse(rating.findViewById(R.id.submit_rating_btn).isEnabled());

        rating.findViewById(R.id.ambience_3_star).performClick();
        ((EditText) rating.findViewById(R.id.comment_input)).setText("Lovely negronis");
        assertTrue(rating.findViewById(R.id.submit_rating_btn).isEnabled());
        rating.findViewById(R.id.submit_rating_btn).performClick();
        // The rating is sent off the main thread, and the screen finishes once that work has
        // reported back.
        until(rating::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(rating).getResultCode());
        // The server records the first rating on the tab with the stars that were tapped: 4, 5 and
        // 3.
        LocalServer.Rating sent = server.findTab(tab.getId()).ratings.get(0);
        assertEquals(4, sent.service);
        assertEquals(5, sent.menu);
        assertEquals(3, sent.ambience);
        assertTrue(new TabStore().findById(tab.getId()).isReviewed());
    }

    @Test
    public void aRatingLinkOpensTheRatingOfATabNotYetReviewed() throws Exception {
        signInWithVenues("sam@copperstill.example", "staffpass1");
        new TabApi(app).createTab(1, nearCopperStill());
        Tab tab = new TabStore().findCurrentUserTab();
        // Saves the tab id as one awaiting a payment rating before home starts.
        new BranchPrefs(app).savePaymentRate(tab.getId());
        BottomBarPager home = Robolectric.buildActivity(BottomBarPager.class).setup().get();
        reportLocation();

        // Home starts RateVenue only after its own startup and the location report, so the test
        // waits until an activity has been started.
        until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(RateVenue.class.getName(), rate.getComponent().getClassName());
        assertEquals(tab.getId().intValue(), rate.getIntExtra("tab_id", 0));
    }
}
