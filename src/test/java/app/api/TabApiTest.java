/*
 * Drives venue loading and tab membership through VenueApi and TabApi against the local server,
 * then checks the local stores those calls fill. A test signs up a throwaway account, loads venues
 * from a point next to venue 1 and opens a tab there. Some tests clear the store between steps so
 * that a later sign-in acts like a second phone that never held the tab. Others call a store or
 * the parser directly to check that input referring to nothing stored leaves the stored data
 * alone.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.location.Location;

import com.peltevio.AccountFixture;
import com.peltevio.ServerTest;
import com.peltevio.pojo.Tab;
import com.peltevio.pojo.TabItem;
import com.peltevio.pojo.Venue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.repository.CashbackCampaignStore;
import app.repository.PaymentStore;
import app.repository.TabItemStore;
import app.repository.TabStore;
import app.repository.UserStore;
import app.repository.UserTabStore;
import app.repository.VenueRepository;
import app.sync.VenueParser;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TabApiTest extends ServerTest {

    /**
     * Static, so the count carries across the per-test instances and every sign-up in the run gets
     * a new email, even though the server keeps running for the whole class.
     */
    private static int users;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clearStore() {
        AccountFixture.clearStore();
    }

    /**
     * A few metres from The Copper Still in Soho.
     */
    private Location nearCopperStill() {
        Location location = new Location("test");
        location.setLatitude(51.5137);
        location.setLongitude(-0.1366);
        return location;
    }

    private int signUpNewUser() throws ApiException {
        // The number in the email grows by one on each call, starting at 1.
        AccountApiTest.signUp(context, "tab" + (++users) + "@example.com");
        return new UserStore().findCurrentUser().getId();
    }

    private Tab openTab() throws ApiException {
        // Venues are loaded first so venue 1 is in the local store before the tab is created
        // there.
        new VenueApi(context).loadVenues(nearCopperStill());
        new TabApi(context).createTab(1, nearCopperStill());
        // Reads the tab the store records for the current user, so a user must already be signed
        // in.
        return new TabStore().findCurrentUserTab();
    }

    @Test
    public void loadVenuesStoresThemNearestFirst() throws Exception {
        new VenueApi(context).loadVenues(nearCopperStill());

        VenueRepository venues = new VenueRepository();
        List<Venue> all = venues.findAll();
        // The four venues come back nearest to the given point first. Only one lies within
        // findNearby(500), and venue 2 carries one cashback campaign.
        assertEquals(4, all.size());
        assertEquals("The Copper Still", all.get(0).getName());
        assertEquals(1, venues.findNearby(500).size());
        assertEquals(1, new CashbackCampaignStore().listByVenue(2).size());
    }

    @Test
    public void ownerAddsAndRemovesAMember() throws Exception {
        // The friend signs up first. clearStore then drops them locally, so the second sign-up
        // becomes the current user and the tab's owner.
        int friendId = signUpNewUser();
        clearStore();
        signUpNewUser();
        Tab tab = openTab();
        // A fresh tab has only its owner as a member.
        assertEquals(1, new UserTabStore().countByTab(tab.getId()));

        new TabApi(context).addUserToTab(tab.getId(), friendId);
        assertEquals(2, new UserTabStore().countByTab(tab.getId()));

        new TabApi(context).removeUserFromTab(tab.getId(), friendId);
        assertEquals(1, new UserTabStore().countByTab(tab.getId()));
    }

    @Test
    public void confirmedItemsAreLocked() throws Exception {
        signUpNewUser();
        Tab tab = openTab();
        // The item is added on the server side, so getTab must fetch it before the local store can
        // list it.
        server.addItem(tab.getId(), "Negroni", 2);
        new TabApi(context).getTab(tab.getId());
        List<TabItem> items = new TabItemStore().listByTab(tab.getId());
        assertEquals(1, items.size());

        // The stored items are encoded with ItemListCodec and sent back. The refetch then shows
        // the single item locked.
        new TabApi(context).confirmItems(tab.getId(), ItemListCodec.encode(items));
        assertTrue(new TabItemStore().listByTab(tab.getId()).get(0).isLocked());
    }

    @Test
    public void aResponseWithNoVenuesKeepsTheStoredOnes() throws Exception {
        new VenueApi(context).loadVenues(nearCopperStill());

        // After a full load, parsing a response with an empty venue array must leave all four
        // stored venues in place.
        new VenueParser().parseVenues(context, "{\"venues\":[]}", nearCopperStill(), true);
        assertEquals(4, new VenueRepository().findAll().size());
    }

    @Test
    public void aRemovedMemberIsToldTheyAreNoLongerOnTheTab() throws Exception {
        // Unlike signUpNewUser, this keeps the email too, because the test signs in as the friend
        // later.
        AccountApiTest.signUp(context, "removed" + (++users) + "@example.com");
        int friendId = new UserStore().findCurrentUser().getId();
        String friend = new UserStore().findCurrentUser().getEmail();
        clearStore();
        signUpNewUser();
        Tab tab = openTab();
        new TabApi(context).addUserToTab(tab.getId(), friendId);
        new TabApi(context).removeUserFromTab(tab.getId(), friendId);

        // The friend's phone never held the tab.
        clearStore();
        // The password matches the one AccountApiTest.signUp always sends.
        new UserApi(context).authenticate(friend, "secret99");
        try {
            new TabApi(context).getTab(tab.getId());
            fail();
        } catch (ApiException e) {
            // The server is expected to refuse the removed member with error code 36.
            assertEquals(36, e.code);
        }
    }

    @Test
    public void reviewingATabThePhoneDoesNotHoldChangesNothing() throws Exception {
        signUpNewUser();
        Tab tab = openTab();
        // Once the store is cleared, the tab exists only on the server.
        clearStore();

        // markReviewed on a tab the store does not hold must neither throw nor create a row, so
        // findById still returns null.
        new TabStore().markReviewed(tab.getId());
        assertNull(new TabStore().findById(tab.getId()));
    }

    @Test
    public void attachingATabToAPaymentThePhoneDoesNotHoldFindsNothing() throws Exception {
        signUpNewUser();
        Tab tab = openTab();

        // Payment 1 is not in the local store, so attachTab returns null even though the tab
        // itself is stored.
        assertNull(new PaymentStore().attachTab(1, tab.getId()));
    }
}
