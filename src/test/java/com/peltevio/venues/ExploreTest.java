/*
 * Drives the Explore tab of the home screen against the local server: list order, map markers and
 * camera, marker taps, pull-to-refresh, search, category filters with their reset, and pausing
 * images while the list scrolls. Before each test, openExplore signs in, builds the home activity,
 * reports the phone's location and picks the ExploreFragment out of the pager's fragments, and the
 * helpers read state back from that fragment. listed() reads only rows that are laid out, which is
 * why the class asks for a 2000dp-tall screen. markers() reads the marker list that the map object
 * keeps, through reflection.
 */
package com.peltevio.venues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.peltevio.AccountFixture;
import com.peltevio.R;
import com.peltevio.activity.FilterVenues;
import com.peltevio.activity.VenueProfile;
import com.peltevio.activity.VenueSearchResults;
import com.peltevio.navigation.BottomBarPager;
import com.peltevio.navigation.ExploreFragment;
import com.peltevio.pojo.Venue;
import com.squareup.picasso.Picasso;

import app.repository.VenueRepository;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * On a tall screen, so the whole list is laid out.
 */
@Config(qualifiers = "h2000dp")
public class ExploreTest extends VenuesTestBase {

    /**
     * Set afresh by openExplore before each test; explore stays null if the pager has no
     * ExploreFragment attached.
     */
    private BottomBarPager home;
    private ExploreFragment explore;

    @Before
    public void openExplore() throws Exception {
        signInWithVenues("sam@copperstill.example", "staffpass1");
        home = Robolectric.buildActivity(BottomBarPager.class).setup().get();
        // The fix is reported after setup, so listeners registered while the activity was created
        // receive it.
        reportLocation();
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof ExploreFragment) {
                explore = (ExploreFragment) page;
            }
        }
    }

    /**
     * Reads names only from the rows the RecyclerView has laid out as children, in screen order,
     * so any row outside the visible area would be missing.
     */
    private List<String> listed() {
        RecyclerView list = explore.getView().findViewById(R.id.venue_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.venue_name)).getText().toString());
        }
        return names;
    }

    private GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) explore.getChildFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /**
     * The markers the map stand-in keeps (it draws none).
     */
    @SuppressWarnings("unchecked")
    private List<Marker> markers() throws Exception {
        // Reads the private markers field of the GoogleMap class on the test classpath; if the
        // class has no such field, getDeclaredField throws NoSuchFieldException.
        Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        return (List<Marker>) markers.get(map());
    }

    /**
     * Depth-first search for the first EditText under view, used to reach the text box inside the
     * search view. The loop condition stops at views that are not ViewGroups, and the method
     * returns null when nothing is found.
     */
    private static EditText searchBox(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = searchBox(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Intent search(String query) {
        // Opens the search action from the home menu, types the query and fires the keyboard's
        // search action. The method returns the activity that action started, or null if none was
        // started.
        shadowOf(home).clickMenuItem(R.id.action_search);
        EditText box = searchBox(explore.getView().findViewById(R.id.search_view));
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void venuesAreListedNearestFirstAndMarkedOnTheMap() throws Exception {
        // Rows are ordered by distance from the fix near The Copper Still, so that venue comes
        // first.
        assertEquals(Arrays.asList("The Copper Still", "The Regent's Arms", "Marigold Kitchen", "Brixton Bean"), listed());
        RecyclerView list = explore.getView().findViewById(R.id.venue_list);
        // The third row, Marigold Kitchen, shows the "now" string in its cashback field.
        assertEquals(home.getString(R.string.now), ((TextView) list.getChildAt(2).findViewById(R.id.cashback_info)).getText().toString());

        // Brixton Bean is opening soon, so only the other three are marked.
        assertEquals(3, markers().size());
        // The camera is centred on the reported fix, the coordinates nearCopperStill gives, to
        // within 1e-6 degrees.
        CameraPosition camera = map().getCameraPosition();
        assertEquals(51.5137, camera.target.latitude, 1e-6);
        assertEquals(-0.1366, camera.target.longitude, 1e-6);

        // The map reports a tap on Marigold Kitchen's marker (each marker is tagged with its name).
        for (Marker marker : markers()) {
            if ("Marigold Kitchen".equals(marker.getTag())) {
                // onMarkerClick is called directly, the way the map calls it on a tap, and it
                // fills the venue_info card.
                explore.onMarkerClick(marker);
            }
        }
        View card = explore.getView().findViewById(R.id.venue_info);
        assertEquals("Marigold Kitchen", ((TextView) card.findViewById(R.id.venue_name)).getText().toString());
        card.performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(VenueProfile.class.getName(), profile.getComponent().getClassName());
        // Marigold Kitchen has id 2. The default of 0 would show that no venueId extra was set.
        assertEquals(2, profile.getIntExtra("venueId", 0));
    }

    @Test
    public void pullingTheListDownReloadsTheVenuesFromTheServer() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        // Empties the local Venue table, so only a reload from the server can fill it again.
        realm.executeTransaction(r -> r.where(Venue.class).findAll().deleteAllFromRealm());
        realm.close();

        explore.onRefresh();
        // The reload runs off the main thread, so until() waits for the repository to hold all
        // four venues again, and idle() then lets the list redraw.
        until(() -> new VenueRepository().findAll().size() == 4);
        idle();
        assertEquals("The Copper Still", listed().get(0));
    }

    @Test
    public void aSearchShowsTheVenuesWhoseNamesMatch() {
        Intent found = search("copper");
        // The query reaches the results screen in the search_query extra.
        assertEquals("copper", found.getStringExtra("search_query"));
        // Robolectric does not run the started intent, so the results activity is built from it by
        // hand.
        Activity results = Robolectric.buildActivity(VenueSearchResults.class, found).setup().get();
        RecyclerView rows = results.findViewById(R.id.search_results_list);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();
        // Only The Copper Still matches "copper" despite the difference in case, and its id is 1.
        assertEquals(1, shadowOf(results).getNextStartedActivity().getIntExtra("venueId", 0));

        // A query that matches no venue shows the no-results message with the query quoted.
        Activity none = Robolectric.buildActivity(VenueSearchResults.class, search("sushi")).setup().get();
        assertEquals("No venues match \"sushi\"",
                ((TextView) none.findViewById(R.id.no_results_message)).getText().toString());
    }

    @Test
    public void filtersNarrowTheListAndTheMapUntilReset() throws Exception {
        shadowOf(home).clickMenuItem(R.id.action_filter);
        // The filter screen is started for a result. Its request intent is replayed into a
        // FilterVenues built by hand, and the result that screen sets is handed back to home
        // through receiveResult.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        FilterVenues filter = Robolectric.buildActivity(FilterVenues.class, request).setup().get();
        RecyclerView categories = filter.findViewById(R.id.category_grid);
        // Position 1 in the category grid is the lunch category, as FilterVenuesTest names it, and
        // two venues match it.
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        filter.findViewById(R.id.view_results_btn).performClick();
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        idle();

        // The two matching venues stay in distance order, and the map keeps only their two
        // markers.
        assertEquals(Arrays.asList("The Regent's Arms", "Marigold Kitchen"), listed());
        assertEquals(2, markers().size());

        View reset = explore.getView().findViewById(R.id.reset_filter_button);
        // An active filter makes the reset button visible.
        assertEquals(View.VISIBLE, reset.getVisibility());
        reset.performClick();
        idle();
        // Reset brings back all four rows, and the map goes back to three markers because the
        // opening-soon venue is still unmarked.
        assertEquals(4, listed().size());
        assertEquals(3, markers().size());
    }

    @Test
    public void clearingEveryFilterShowsAllVenuesOnTheMapAndForgetsTheSelection() throws Exception {
        shadowOf(home).clickMenuItem(R.id.action_filter);
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        FilterVenues filter = Robolectric.buildActivity(FilterVenues.class, request).setup().get();
        ((RecyclerView) filter.findViewById(R.id.category_grid)).findViewHolderForAdapterPosition(1).itemView.performClick();
        filter.findViewById(R.id.view_results_btn).performClick();
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        idle();
        assertEquals(2, markers().size());

        // Back on the Explore page, the filter screen opens again with the category chosen; it
        // is tapped off.
        home.onMenuItemSelect(R.id.menu_explore, 0, true);
        // A 300 ms pause after selecting the Explore tab again, before the filter screen is
        // reopened.
        AccountFixture.idleFor(300);
        shadowOf(home).clickMenuItem(R.id.action_filter);
        request = shadowOf(home).getNextStartedActivityForResult().intent;
        filter = Robolectric.buildActivity(FilterVenues.class, request).setup().get();
        ((RecyclerView) filter.findViewById(R.id.category_grid)).findViewHolderForAdapterPosition(1).itemView.performClick();
        filter.findViewById(R.id.view_results_btn).performClick();
        // The default of -1 tells a missing extra apart from a real count of zero.
        assertEquals(0, shadowOf(filter).getResultIntent().getIntExtra("selected_filters_count", -1));
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        idle();

        assertEquals(4, listed().size());
        assertEquals(3, markers().size());
        shadowOf(home).clickMenuItem(R.id.action_filter);
        // After clearing, the next filter request carries no category positions at all rather than
        // an empty array, so the screen opens with nothing chosen.
        assertNull(shadowOf(home).getNextStartedActivityForResult().intent.getIntArrayExtra("selected_category_positions"));
    }

    /**
     * Whether Picasso holds back the images tagged with the main screen, asked once its dispatcher
     * has handled what it was sent.
     */
    private boolean imagesPaused() throws Exception {
        Picasso picasso = Picasso.with(home);
        // The dispatcher and its handler are private, so they are reached through reflection by
        // field name; if the Picasso on the classpath has no such field, getDeclaredField throws.
        Field dispatcherField = Picasso.class.getDeclaredField("dispatcher");
        dispatcherField.setAccessible(true);
        Object dispatcher = dispatcherField.get(picasso);
        Field handlerField = dispatcher.getClass().getDeclaredField("handler");
        handlerField.setAccessible(true);
        CountDownLatch handled = new CountDownLatch(1);
        ((Handler) handlerField.get(dispatcher)).post(handled::countDown);
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        Field pausedField = dispatcher.getClass().getDeclaredField("pausedTags");
        pausedField.setAccessible(true);
        // pausedTags holds the tags whose images are held back, and home is the tag being checked.
        return ((Set<?>) pausedField.get(dispatcher)).contains(home);
    }

    @Test
    public void venueImagesLoadOnceTheListComesToRest() throws Exception {
        RecyclerView list = explore.getView().findViewById(R.id.venue_list);
        // The list reports a drag, then coming to rest, as it does when scrolled.
        Method setScrollState = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        setScrollState.setAccessible(true);
        setScrollState.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING);
        // While the list is dragged, images tagged with home are paused, and they resume once the
        // list is at rest.
        assertTrue(imagesPaused());
        setScrollState.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
        assertFalse(imagesPaused());
    }
}
