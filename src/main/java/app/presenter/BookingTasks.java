package app.presenter;

import app.api.ApiException;
import app.api.BookingApi;
import app.callback.TabCallback;
import app.callback.VoidCallback;
import app.repository.BookingStore;

import android.content.Context;
import android.os.AsyncTask;

import com.peltevio.pojo.Booking;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Presenter for creating and updating bookings.
 * Handles table booking submission and venue time management.
 */
public class BookingTasks {

    /**
     * Builds day labels for the given number of days, starting today.
     *
     * @param count number of days to display
     * @return list of formatted day labels
     */
    public List<String> buildDayLabels(int count) {
        List<String> slots = new ArrayList<>();
        GregorianCalendar now = new GregorianCalendar();

        for (int i = 0; i < count; i++) {
            // Adds i days, then subtracts them again afterwards, so each pass starts from today.
            // With count 4 the labels are Today, Tomorrow, the weekday two days ahead, then Other.
            now.add(Calendar.DAY_OF_WEEK, i);
            // Flag order matters: with count 2 the second slot is "Tomorrow", not "Other".
            slots.add(dayLabel(now.get(Calendar.DAY_OF_WEEK), i == 0, i == 1, i == count - 1));
            now.add(Calendar.DAY_OF_WEEK, -i);
        }

        return slots;
    }

    /**
     * Builds a list of dates from today onward, with the given date at index 8.
     *
     * @param count number of dates to generate
     * @param pickedDate the date placed at index 8
     * @return list of selectable dates
     */
    public List<LocalDate> buildDateSlots(int count, LocalDate pickedDate) {
        List<LocalDate> dates = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            // Only index 8 holds the given date. With count 8 or less it never appears, and every
            // other index comes from new LocalDate().plusDays(i).
            if (i == 8) {
                dates.add(pickedDate);
            } else {
                dates.add(new LocalDate().plusDays(i));
            }
        }

        return dates;
    }

    /**
     * Builds a list of party sizes from 1 to 50.
     *
     * @return list of party size values
     */
    public List<Integer> buildPartySizes() {
        List<Integer> sizes = new ArrayList<>();
        // Sizes run from 1 to 50 inclusive.
        for (int i = 1; i < 51; i++) sizes.add(i);

        return sizes;
    }

    /**
     * Returns a human-readable label for the day offset.
     *
     * @param day      the day of week constant
     * @param isToday  true if the offset is today
     * @param isTomorrow true if the offset is tomorrow
     * @param isLast   true if the offset is the last slot
     * @return the day label
     */
    public String dayLabel(int day, boolean isToday, boolean isTomorrow, boolean isLast) {
        // Today wins over Tomorrow, and both win over the last-slot flag. The weekday name is used
        // only when no flag is set.
        if (isToday) { return "Today"; }
        else if (isTomorrow) { return "Tomorrow"; }
        else if (isLast) { return "Other"; }

        // Expects the Calendar constants SUNDAY (1) through SATURDAY (7). Any other value gives an
        // empty string.
        switch (day) {
            case 1: return "Sunday";
            case 2: return "Monday";
            case 3: return "Tuesday";
            case 4: return "Wednesday";
            case 5: return "Thursday";
            case 6: return "Friday";
            case 7: return "Saturday";
            default: return "";
        }
    }

    /**
     * Asks the venue for a table.
     *
     * @param ctx      the context
     * @param venueId  the venue id
     * @param size     party size
     * @param date     selected date in epoch seconds
     * @param callback callback for results
     */
    public void requestBooking(Context ctx, int venueId, int size, int date, TabCallback callback) {
        // The callback is assigned after execute. When called on the main thread this is still in
        // time, because onPostExecute is posted to that thread and cannot run before this method
        // returns.
        new RequestBookingTask(ctx).execute(venueId, size, date);
        requestCallback = callback;
    }

    /**
     * Sends the changes to a booking.
     *
     * @param ctx        the context
     * @param bookingId  the booking id
     * @param timestamp  selected timestamp
     * @param partySize  the party size
     * @param callback   callback on completion
     */
    public void changeBooking(Context ctx, int bookingId, int timestamp, int partySize, final VoidCallback callback) {
        changeCallback = callback;
        new ChangeBookingTask(ctx).execute(bookingId, timestamp, partySize);
    }

    /**
     * Converts a date and time slot in London time to epoch seconds.
     *
     * @param date the selected date
     * @param time the time slot label
     * @return epoch seconds
     */
    public int toTimestamp(LocalDate date, String time) {
        // The combined string must match yyyy-MM-dd HH:mm, so date.toString() supplies the date
        // part and time the HH:mm part.
        String venueTime = date.toString() + " " + time;
        // The division turns milliseconds into seconds. intValue() holds seconds only up to
        // 2147483647.
        Long seconds = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm")
                .withZone(DateTimeZone.forID("Europe/London")).parseDateTime(venueTime).getMillis() / 1000;
        return seconds.intValue();
    }

    /**
     * Creates a LocalDate from year, month, and day.
     *
     * @param year  the year
     * @param month zero-based month
     * @param day   day of month
     * @return the constructed date
     */
    public LocalDate makeDate(int year, int month, int day) {
        GregorianCalendar cal = new GregorianCalendar();
        // set() keeps the current time of day and the month is zero-based, so 0 is January.
        cal.set(year, month, day);
        return new LocalDate(cal.getTime());
    }

    /**
     * Returns a booking by id.
     *
     * @param bookingId the booking id
     * @return the Booking, or null
     */
    public Booking getBooking(int bookingId) {
        return new BookingStore().findById(bookingId);
    }

    private TabCallback requestCallback;
    private VoidCallback changeCallback;

    /**
     * AsyncTask that asks the venue for a table.
     */
    private class RequestBookingTask extends AsyncTask<Integer, Void, Boolean> {

        private ApiException error;
        private Context ctx;

        private RequestBookingTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return update(params);
        }

        protected Boolean update(Integer[] params) {
            int venueId = params[0];
            int size = params[1];
            int date = params[2];

            try {
                // Only code 200 counts as success. Any other code returns false with error left
                // null.
                int code = new BookingApi(ctx).requestBooking(buildParams(venueId, size, date));
                return (code == 200);
            } catch (ApiException e) {
                error = e;
                return false;
            }
        }

        private HashMap<String, Object> buildParams(int venueId, int size, int date) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("venue_id", venueId);
            params.put("table_size", size);
            params.put("date_time", date);
            return params;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success) {
                requestCallback.onSuccess();
            } else {
                requestCallback.onError(error);
            }
        }
    }

    /**
     * AsyncTask that sends the changes to a booking.
     */
    private class ChangeBookingTask extends AsyncTask<Integer, Void, Boolean> {

        private Context ctx;
        private ApiException error;

        ChangeBookingTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return submit(params);
        }

        protected Boolean submit(Integer[] params) {
            int id = params[0];
            // The timestamp is sent as a string here, while RequestBookingTask sends date_time as
            // an int.
            String date = String.valueOf(params[1]);
            int size = params[2];

            try {
                new BookingApi(ctx).changeBooking(buildParams(id, date, size));
                return true;
            } catch (ApiException e) {
                error = e;
            }

            return false;
        }

        private HashMap<String, Object> buildParams(int id, String date, int size) {
            HashMap<String, Object> params = new HashMap<>();
            // Keyed "id", not "venue_id" as in RequestBookingTask.
            params.put("id", id);
            params.put("table_size", size);
            params.put("date_time", date);
            return params;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success) {
                changeCallback.onSuccess();
            } else {
                changeCallback.onError(error);
            }
        }
    }
}
