/*
 * Turns booking-screen events into view updates, and each selection changes the view before
 * refreshing its summary. Date slots, day labels, party sizes, timestamps and the server calls all
 * come from BookingTasks. getBooking stores the booking being edited, which requestBookingClicked
 * later compares against; if it was never loaded, the unchanged check is skipped. Requests report
 * back through callbacks that only update the view.
 */
package app.presenter2;

import android.app.FragmentManager;
import android.content.Context;

import app.api.ApiException;
import app.callback.TabCallback;
import app.callback.VoidCallback;
import app.presenter.BookingTasks;

import com.peltevio.R;
import com.peltevio.pojo.Booking;
import com.peltevio.view.DatePickerFragment;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;

import java.util.List;

import ui.BookingView;

/**
 * Drives the booking screen; the slots, the booking and the server requests are BookingTasks'
 * work.
 */
public class BookingPresenter {
    /**
     * The last date slot, the one the date picker fills.
     */
    private static final int PICKED_DATE_SLOT = 8;

    private BookingView view;
    /**
     * One BookingTasks per presenter, used for every list, conversion and request.
     */
    private BookingTasks tasks = new BookingTasks();
    /**
     * Null until getBooking runs, and set only there.
     */
    private Booking booking;

    public BookingPresenter(BookingView view) {
        this.view = view;
    }

    public void onViewCreated() {
        view.setupToolbar();
        view.setupViews();
        view.updateSummary();
    }

    public List<String> getDayLabels(int count) {
        return tasks.buildDayLabels(count);
    }

    public List<LocalDate> getBookingSlots(int count, LocalDate date) {
        return tasks.buildDateSlots(count, date);
    }

    public List<Integer> getTableSizes() {
        return tasks.buildPartySizes();
    }

    public Booking getBooking(int bookingId) {
        booking = tasks.getBooking(bookingId);
        return booking;
    }

    /**
     * Shows the edited booking's date, table size and time as the selection.
     */
    public void selectBooking(int dateIndex, int sizeIndex, int timeIndex, FragmentManager fragmentManager) {
        view.onDateChanged(dateIndex);
        view.onTableSizeChanged(sizeIndex);
        view.onTimeChanged(timeIndex);
        view.updateSummary();
    }

    /**
     * The date the picker gave, as year, month (0 for January) and day.
     */
    public void onDatePicked(int year, int month, int day) {
        // makeDate receives the month as given, 0 for January, and the resulting date replaces
        // whatever slot 8 held.
        view.onDateSelected(tasks.makeDate(year, month, day), PICKED_DATE_SLOT);
        view.updateSummary();
    }

    public void selectTableSize(int position) {
        view.onTableSizeChanged(position);
        view.updateSummary();
    }

    public void selectTime(int position) {
        view.onTimeChanged(position);
        view.updateSummary();
    }

    /**
     * The last slot asks for a date; the others are dates already.
     */
    public void showDatePicker(boolean alwaysPick, int position, FragmentManager fragmentManager) {
        // alwaysPick opens the picker whatever slot was tapped; otherwise only slot 8 opens it,
        // and any other slot is selected directly, e.g. position 3 selects the fourth date.
        if (alwaysPick || position == PICKED_DATE_SLOT) {
            new DatePickerFragment().show(fragmentManager, "datePicker");
        } else {
            view.onDateChanged(position);
            view.updateSummary();
        }
    }

    /**
     * A new booking asks the venue for a table; an edit (its button reads
     * request_booking_changes) asks for the changes.
     */
    public void requestBookingClicked(Context context, int venueId, LocalDate date, String time, int size, int bookingId, String buttonText) {
        // In seconds, to match the current time in seconds below.
        int timestamp = tasks.toTimestamp(date, time);
        // An edit is recognised only by the button's text matching that string resource.
        boolean isEdit = buttonText.equals(context.getString(R.string.request_booking_changes));
        // A timestamp equal to now counts as past; e.g. at 1500 ms now is second 1, so a timestamp
        // of 1 is rejected.
        if (timestamp <= DateTimeUtils.currentTimeMillis() / 1000) {
            view.showPastDateError();
        } else if (isEdit && booking != null && booking.getDateTime() == timestamp && booking.getTableSize() == size) {
            view.showUnchangedError();
        } else if (isEdit) {
            view.showProgress();
            // Only the error path hides the progress here; on success the view shows its
            // confirmation.
            tasks.changeBooking(context, bookingId, timestamp, size, new VoidCallback() {
                @Override
                public void onSuccess() {
                    view.showUpdateConfirmation();
                }

                @Override
                public void onError(ApiException e) {
                    view.hideProgress();
                    view.showError(e);
                }
            });
        } else {
            view.showProgress();
            tasks.requestBooking(context, venueId, size, timestamp, new TabCallback() {
                @Override
                public void onSuccess() {
                    view.showBookingRequested();
                }

                @Override
                public void onError(ApiException e) {
                    view.hideProgress();
                    view.showError(e);
                }
            });
        }
    }
}
