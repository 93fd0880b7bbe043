/*
 * Tests the venue filter screen on its own: tapping categories in the grid, choosing areas through
 * the area picker it starts for a result, the live results count, and the extras it finishes with.
 * openFilters signs in and builds the screen with the same empty extras Explore sends the first
 * time. chooseArea goes through a SelectAreas activity built from the request intent and feeds
 * that activity's result back with receiveResult. results() reads the count label once tap or the
 * round trip has let the count update.
 */
package com.peltevio.venues;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activity.FilterVenues;
import com.peltevio.activity.SelectAreas;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FilterVenuesTest extends VenuesTestBase {

    /**
     * Adapter positions in the category grid and in the area list.
     */
    private static final int LUNCH = 1, COCKTAILS = 3, NORTH_LONDON = 1;

    private FilterVenues filter;

    @Before
    public void openFilters() throws Exception {
        signInWithVenues("sam@copperstill.example", "staffpass1");
        // As Explore opens it the first time: nothing chosen yet.
        Intent intent = new Intent(app, FilterVenues.class)
                .putExtra("selected_area_positions", (int[]) null)
                .putExtra("selected_areas_text", (String) null)
                .putExtra("selected_category_positions", (int[]) null)
                .putExtra("cashback_filter", false);
        filter = Robolectric.buildActivity(FilterVenues.class, intent).setup().get();
    }

    /**
     * Clicks the row at an adapter position. findViewHolderForAdapterPosition returns null for a
     * row that is not laid out, so the position must be on screen, and idle() lets the click's
     * work finish.
     */
    private static void tap(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private String results() {
        return ((TextView) filter.findViewById(R.id.results_number)).getText().toString();
    }

    /**
     * Each call opens the picker with the current selection, taps one row and confirms with the
     * done menu item, so tapping a row that is already chosen clears it.
     */
    private void chooseArea(int position) {
        filter.findViewById(R.id.select_areas_btn).performClick();
        Intent request = shadowOf(filter).getNextStartedActivityForResult().intent;
        SelectAreas areas = Robolectric.buildActivity(SelectAreas.class, request).setup().get();
        tap(areas, R.id.areas_list, position);
        shadowOf(areas).clickMenuItem(R.id.action_done);
        shadowOf(filter).receiveResult(request, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
    }

    @Test
    public void chosenCategoriesAndAreasNarrowTheVenuesAndGoBack() {
        tap(filter, R.id.category_grid, LUNCH);
        // Lunch alone matches two venues.
        assertEquals("2 results", results());

        chooseArea(NORTH_LONDON);
        // Lunch in North London leaves one venue, and the area button then shows the chosen area's
        // name.
        assertEquals("1 results", results());
        assertEquals("North London", ((Button) filter.findViewById(R.id.select_areas_btn)).getText().toString());

        filter.findViewById(R.id.view_results_btn).performClick();
        Intent chosen = shadowOf(filter).getResultIntent();
        // One category plus one area makes two filters. Categories and areas are sent back as sets
        // of keys rather than as positions.
        assertEquals(2, chosen.getIntExtra("selected_filters_count", 0));
        assertEquals(Collections.singleton("lunch"), chosen.getSerializableExtra("selected_categories"));
        assertEquals(Collections.singleton("north-london"), chosen.getSerializableExtra("selected_areas"));
        // Viewing the results also finishes the filter screen.
        assertTrue(filter.isFinishing());
    }

    @Test
    public void whenNoVenueMatchesTheResultsCannotBeViewed() {
        // No venue serves cocktails in North London.
        tap(filter, R.id.category_grid, COCKTAILS);
        chooseArea(NORTH_LONDON);

        assertEquals("0 results", results());
        assertFalse(filter.findViewById(R.id.view_results_btn).isEnabled());
        // idle() lets the options menu be rebuilt before its done item is checked.
        idle();
        assertFalse(shadowOf(filter).getOptionsMenu().findItem(R.id.action_done).isEnabled());
    }

    @Test
    public void areasChosenEarlierStillFilterWhenTheScreenIsReopened() {
        // As Explore reopens it after lunch in North London was chosen.
        Intent intent = new Intent(app, FilterVenues.class)
                .putExtra("selected_area_positions", new int[]{NORTH_LONDON})
                .putExtra("selected_areas_text", "North London")
                .putExtra("selected_category_positions", new int[]{LUNCH})
                .putExtra("cashback_filter", false);
        filter = Robolectric.buildActivity(FilterVenues.class, intent).setup().get();
        // The positions and text passed in are applied when the screen opens, so the count is
        // already narrowed without any tap.
        assertEquals("1 results", results());

        filter.findViewById(R.id.view_results_btn).performClick();
        Intent chosen = shadowOf(filter).getResultIntent();
        assertEquals(2, chosen.getIntExtra("selected_filters_count", 0));
        assertEquals(Collections.singleton("north-london"), chosen.getSerializableExtra("selected_areas"));
        assertEquals("North London", chosen.getStringExtra("selected_areas_text"));
        // The area positions and text are sent back just as they came in, so Explore can reopen
        // the screen with them.
        assertArrayEquals(new int[]{NORTH_LONDON}, chosen.getIntArrayExtra("selected_area_positions"));
    }

    @Test
    public void areasClearedAgainAreNoLongerChosen() {
        tap(filter, R.id.category_grid, LUNCH);
        chooseArea(NORTH_LONDON);
        // Tapping the chosen area again clears it.
        chooseArea(NORTH_LONDON);
        // Only lunch is left, so there are two results again.
        assertEquals("2 results", results());

        filter.findViewById(R.id.select_areas_btn).performClick();
        // A cleared area list goes to the picker as an empty array, not null, and the result
        // carries the same empty array, so only the category still counts as a filter.
        assertArrayEquals(new int[0], shadowOf(filter).getNextStartedActivityForResult().intent.getIntArrayExtra("selected_area_positions"));
        filter.findViewById(R.id.view_results_btn).performClick();
        Intent chosen = shadowOf(filter).getResultIntent();
        assertEquals(1, chosen.getIntExtra("selected_filters_count", 0));
        assertArrayEquals(new int[0], chosen.getIntArrayExtra("selected_area_positions"));
    }
}
