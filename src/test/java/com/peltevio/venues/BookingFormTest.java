/*
 * Exercises the booking form for venue 1 against the server from VenuesTestBase. Each test signs
 * in an account with venues and opens the form. It then taps size, day and time in three scrolling
 * lists by position, submits, and waits with until for the loading title to change. Bookings are
 * then read from the server's user record. Times are compared as epoch seconds of London local
 * times, and the Joda clock is released after each test.
 */
package com.peltevio.venues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import app.api.BookingApi;
import app.sync.BookingParser;

import com.peltevio.R;
import com.peltevio.activity.BookingForm;

import java.util.HashMap;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import server.LocalServer;

public class BookingFormTest extends VenuesTestBase {

    private static final DateTimeZone LONDON = DateTimeZone.forID("Europe/London");
    /**
     * These are list positions, not values. Size position 3 is a table for 4 because sizes start
     * at 1. Time position 16 is 19:00 because slots start at 11:00 and step by half an hour: 11:00
     * plus 16 × 30 minutes.
     */
    private static final int FOUR_PEOPLE = 3, TOMORROW = 1, SEVEN_PM = 16;

    private BookingForm form;

    @Before
    public void openBookingForm() throws Exception {
        signInWithVenues("sam@copperstill.example", "staffpass1");
        // The form opened here is for a new booking; the tests that change an existing booking
        // replace it with one built by edit.
        form = Robolectric.buildActivity(BookingForm.class, new Intent(app, BookingForm.class).putExtra("venue_id", 1))
                .setup().get();
    }

    @After
    public void realClock() {
        // Returns Joda to the system clock so a fixed time set by one test does not carry into the
        // next.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private void tap(int listId, int position) {
        RecyclerView list = form.findViewById(listId);
        // Scrolling first makes the RecyclerView bind the row, because
        // findViewHolderForAdapterPosition returns null for a position with no bound view.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * The form as it opens to change a booking the user holds.
     */
    private BookingForm edit(int bookingId) {
        // Passes the booking id together with journey_type 1; the tests expect the form to open on
        // that booking's size, day and time.
        return Robolectric.buildActivity(BookingForm.class, new Intent(app, BookingForm.class)
                .putExtra("venue_id", 1).putExtra("journey_type", 1).putExtra("booking_id", bookingId)).setup().get();
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    @Test
    public void aTableIsRequestedForTheChosenSizeDayAndTime() throws Exception {
        assertEquals("The Copper Still", text(R.id.venue_name));
        tap(R.id.table_size_scroller, FOUR_PEOPLE);
        tap(R.id.date_scroller, TOMORROW);
        tap(R.id.time_scroller, SEVEN_PM);
        LocalDate tomorrow = new LocalDate().plusDays(1);
        assertEquals("A table for 4 on " + tomorrow.toString("dd MMM") + " at 19:00", text(R.id.booking_message));

        form.findViewById(R.id.main_action_btn).performClick();
        until(() -> text(R.id.loading_title).equals("Booking requested"));

        LocalServer.Booking booking = server.findUser("sam@copperstill.example").bookings.get(0);
        assertEquals(1, booking.venueId);
        assertEquals(4, booking.tableSize);
        // The server keeps date_time in epoch seconds, so the expected 19:00 London time is
        // divided by 1000.
        assertEquals(tomorrow.toDateTime(new LocalTime(19, 0), LONDON).getMillis() / 1000, booking.dateTime);
    }

    @Test
    public void aTimeThatHasPassedIsRefused() {
        // Late in the evening, today's first slot (11:00, chosen by default) has gone.
        DateTimeUtils.setCurrentMillisFixed(new LocalDate().toDateTime(new LocalTime(23, 0), LONDON).getMillis());

        form.findViewById(R.id.main_action_btn).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.booking_past_error_message), shadowOf(dialog).getMessage().toString());
        assertFalse(form.isFinishing());
        assertEquals(0, server.findUser("sam@copperstill.example").bookings.size());
    }

    @Test
    public void aBookingBetweenTheHalfHoursOpensForChangesAtTheFirstTime() throws Exception {
        LocalDate tomorrow = new LocalDate().plusDays(1);
        HashMap<String, Object> params = new HashMap<>();
        params.put("venue_id", 1);
        params.put("table_size", 4);
        // 19:15 falls between the half-hour slots, so the form is expected to open at the first
        // slot, 11:00, while keeping the size of 4.
        params.put("date_time", (int) (tomorrow.toDateTime(new LocalTime(19, 15), LONDON).getMillis() / 1000));
        new BookingApi(app).requestBooking(params);
        LocalServer.Booking booking = server.findUser("sam@copperstill.example").bookings.get(0);

        form = edit(booking.id);
        assertEquals("A table for 4 on " + tomorrow.toString("dd MMM") + " at 11:00", text(R.id.booking_message));
        tap(R.id.time_scroller, SEVEN_PM);
        form.findViewById(R.id.main_action_btn).performClick();
        until(() -> text(R.id.loading_title).equals(form.getString(R.string.booking_update_requested)));

        // These assertions read the record fetched before the update, so they rely on the server
        // changing that record in place.
        assertEquals(4, booking.tableSize);
        assertEquals(tomorrow.toDateTime(new LocalTime(19, 0), LONDON).getMillis() / 1000, booking.dateTime);
    }

    @Test
    public void aBookingForMorePeopleThanTheFormOffersOpensForChangesAtTheFirstSize() throws Exception {
        // A party of 60, booked with the venue for tomorrow at 19:00.
        LocalDate tomorrow = new LocalDate().plusDays(1);
        long sevenPm = tomorrow.toDateTime(new LocalTime(19, 0), LONDON).getMillis() / 1000;
        // Feeds the booking to the app through BookingParser instead of a booking request. Its
        // table_size of 60 is larger than any size the list offers.
        new BookingParser().parseBooking("{\"booking\": {\"id\": 7, \"venue_id\": 1, \"table_size\": 60, \"date_time\": " + sevenPm + ", \"confirmed\": true}}");

        form = edit(7);
        // The size the form cannot show falls back to the first position, a table for 1, while
        // 19:00, which is a valid slot, is kept.
        assertEquals("A table for 1 on " + tomorrow.toString("dd MMM") + " at 19:00", text(R.id.booking_message));
    }
}
