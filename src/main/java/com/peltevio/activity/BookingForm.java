/*
 * Runs a table-booking form for one venue, in which a presenter drives the screen and this
 * activity only renders what it is told. The activity holds the three selected indexes for day,
 * time and party size. The adapters read those indexes when binding rows to choose the highlighted
 * one. Row taps go to the presenter, and the highlight moves only when the presenter calls back
 * through onDateChanged, onTimeChanged or onTableSizeChanged. When the intent carries
 * journey_type, the form is prefilled from an existing booking and submitting requests changes
 * instead of a new booking.
 */
package com.peltevio.activity;

import app.api.ApiException;

import app.databinding.BookingFormBinding;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.repository.VenueRepository;

import app.presenter2.BookingPresenter;

import app.callback.DatePickedCallback;

import ui.BookingView;

import android.databinding.DataBindingUtil;

import com.peltevio.R;
import com.peltevio.pojo.Booking;
import com.peltevio.pojo.Venue;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.FontManager;

import org.joda.time.LocalDate;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import android.support.v4.content.ContextCompat;

import java.util.Arrays;
import java.util.List;

public class BookingForm extends BaseActivity implements DatePickedCallback, BookingView {
	/**
	 * These indexes default to 0, so a new booking starts with the first day, time and size
	 * highlighted. The adapters compare each bound position against them.
	 */
	private int selectedDateIndex;
	private int selectedTimeIndex;
	private int selectedTableSizeIndex;
	private int venueId;
	private DateAdapter dateAdapter;
	private TimeAdapter timeAdapter;
	private TableSizeAdapter tableSizeAdapter;
	/**
	 * Stays null until a custom date is chosen through onDateSelected, and while it is null the
	 * ninth date row shows a dash.
	 */
	private LocalDate selectedDate;
	/**
	 * Set only by updateSummary. It is kept so the success screen can repeat the same summary
	 * text.
	 */
	private String bookingMessage;
	private BookingFormBinding binding;
	private BookingPresenter presenter = new BookingPresenter(this);
	/**
	 * Holds 23 half-hour slots from 11:00 to 22:00. An existing booking's time is matched by exact
	 * string equality against these entries, so getFormattedTime must produce the same zero-padded
	 * HH:mm form.
	 */
	String[] timeSlots = new String[]{"11:00", "11:30", "12:00", "12:30", "13:00", "13:30", "14:00", "14:30", "15:00", "15:30", "16:00", "16:30", "17:00", "17:30", "18:00", "18:30", "19:00", "19:30", "20:00", "20:30", "21:00", "21:30", "22:00"};
	private int journeyType = 0;
	/**
	 * Stays -1 for a new booking and becomes the loaded booking's id in edit mode. It is passed
	 * unchanged to the presenter on submit.
	 */
	private int bookingId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The binding must exist before the presenter is notified, because the view callbacks that
		// follow reach every view through it.
		binding = DataBindingUtil.setContentView(this, R.layout.booking_form);
		presenter.onViewCreated();
	}

	@Override
	public void setupToolbar() {
		// The close icon replaces the up arrow, and pressing it is handled as android.R.id.home in
		// onOptionsItemSelected.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().setTitle(this.getString(R.string.book_a_table_at));
			this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_purple);
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean state;
		switch (item.getItemId()) {
			case android.R.id.home: {
				// Closes without setting a result, unlike the delayed finish in
				// showUpdateConfirmation.
				this.finish();
				state = true;
				break;
			}
			default: {
				state = super.onOptionsItemSelected(item);
			}
		}

		return state;
	}

	@Override
	public void setupViews() {
		// Both lists are requested with 9 entries and a null custom date, giving nine date rows.
		// Index 8 is the slot that can later hold a custom date.
		List<String> displayDays = this.presenter.getDayLabels(9);
		List<LocalDate> bookingSlots = this.presenter.getBookingSlots(9, null);
		List<Integer> tableSizes = this.presenter.getTableSizes();
		// Horizontal and not reversed. The same applies to the other two scrollers.
		this.binding.dateScroller.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		this.dateAdapter = new DateAdapter(this, displayDays, bookingSlots);
		this.binding.dateScroller.setAdapter(this.dateAdapter);
		this.binding.timeScroller.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		this.timeAdapter = new TimeAdapter(this, this.timeSlots);
		this.binding.timeScroller.setAdapter(this.timeAdapter);
		this.binding.tableSizeScroller.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		this.tableSizeAdapter = new TableSizeAdapter(this, tableSizes);
		this.binding.tableSizeScroller.setAdapter(this.tableSizeAdapter);
		// The intent must carry extras, because venue_id is read unconditionally. Bundle.getInt
		// returns 0 if that key is absent.
		Bundle extras = this.getIntent().getExtras();
		TextView venueName = (TextView) this.findViewById(R.id.venue_name);
		TextView venueType = (TextView) this.findViewById(R.id.venue_type);
		this.venueId = extras.getInt("venue_id");
		Venue venue = new VenueRepository().findById(this.venueId);
		venueName.setText(venue.getName());
		venueName.setTypeface(FontManager.loadSemiboldTypeface(this));
		venueType.setText(venue.getFormattedTypeName());
		this.binding.bookingMessage.setTypeface(FontManager.loadSemiboldTypeface(this));
		// The mere presence of journey_type switches the form into edit mode and loads the booking
		// named by booking_id. A null booking leaves the title and button changed but every
		// selection at index 0.
		if (extras.containsKey("journey_type")) {
			this.journeyType = this.getIntent().getExtras().getInt("journey_type");
			if (this.getSupportActionBar() != null) {
				this.getSupportActionBar().setTitle(this.getString(R.string.edit_booking));
			}

			this.binding.mainActionButton.setText(this.getString(R.string.request_booking_changes));
			Booking booking = this.presenter.getBooking(extras.getInt("booking_id"));
			if (booking != null) {
				this.bookingId = booking.getId();
				// Matching uses equals on LocalDate, and on Integer for the size.
				int dateIndex = bookingSlots.indexOf(booking.toLocalDate());
				int sizeIndex = tableSizes.indexOf(booking.getTableSize());
				int timeIndex = Arrays.asList(this.timeSlots).indexOf(booking.getFormattedTime());
				// A date outside the listed days goes into the last slot
				if (dateIndex == -1) {
					dateIndex = 8;
					// Rebuilds the date list from the presenter around the booking's own date, so
					// the last row displays it. For example, a booking 20 days ahead is not among
					// the nine listed days, so indexOf gives -1 and it lands at index 8.
					this.onDateSelected(booking.toLocalDate(), 8);
				}
				// A size or time that is not offered keeps the first one, as on a new booking
				if (sizeIndex == -1) {
					sizeIndex = 0;
				}
				if (timeIndex == -1) {
					timeIndex = 0;
				}

				// The indexes are written before selectBooking, so rows bound afterwards already
				// highlight the booking's values.
				this.selectedDateIndex = dateIndex;
				this.selectedTimeIndex = timeIndex;
				this.selectedTableSizeIndex = sizeIndex;
				this.presenter.selectBooking(dateIndex, sizeIndex, timeIndex, this.getFragmentManager());
			}
		}

	}

	@Override
	public void updateSummary() {
		// Fills the summary with size, formatted date and time, in that order, from the current
		// indexes. The text is kept because showBookingRequested puts it inside the success message.
		this.bookingMessage = String.format(this.getString(R.string.booking_message), String.valueOf(this.tableSizeAdapter.getSize(this.selectedTableSizeIndex)), this.dateAdapter.getFormattedDate(this.selectedDateIndex), this.timeAdapter.getTime(this.selectedTimeIndex));
		this.binding.bookingMessage.setText(this.bookingMessage);
	}

	@Override
	public void onDatePicked(int year, int month, int day) {
		// Only forwards the raw picker values. The presenter decides the position and calls back
		// onDateSelected or onDateChanged.
		this.presenter.onDatePicked(year, month, day);
	}

	@Override
	public void onDateSelected(LocalDate date, int position) {
		// Must be set before setDates, since rebinding row 8 reads this field to choose between
		// the dash and the formatted date.
		this.selectedDate = date;
		// setDates refreshes only row 8, so any previously highlighted row keeps its highlight
		// until it is rebound.
		this.dateAdapter.setDates(this.presenter.getBookingSlots(9, this.selectedDate));
		this.selectedDateIndex = position;
	}

	@Override
	public void onDateChanged(int position) {
		// Refreshing the old index before reassigning unhighlights the old row, and the second
		// refresh highlights the new one. For example, moving from 2 to 5 rebinds rows 2 and 5
		// only.
		this.dateAdapter.notifyItemChanged(this.selectedDateIndex);
		this.selectedDateIndex = position;
		this.dateAdapter.notifyItemChanged(this.selectedDateIndex);
		// Brings the newly selected row into view when the change came from code rather than a
		// tap. The time and size handlers below follow the same order.
		this.binding.dateScroller.getLayoutManager().scrollToPosition(position);
	}

	@Override
	public void onTimeChanged(int position) {
		this.timeAdapter.notifyItemChanged(this.selectedTimeIndex);
		this.selectedTimeIndex = position;
		this.timeAdapter.notifyItemChanged(this.selectedTimeIndex);
		this.binding.timeScroller.getLayoutManager().scrollToPosition(position);
	}

	@Override
	public void onTableSizeChanged(int position) {
		this.tableSizeAdapter.notifyItemChanged(this.selectedTableSizeIndex);
		this.selectedTableSizeIndex = position;
		this.tableSizeAdapter.notifyItemChanged(this.selectedTableSizeIndex);
		this.binding.tableSizeScroller.getLayoutManager().scrollToPosition(position);
	}

	/**
	 * Bound as a click handler taking the clicked view, which must be a Button because its text is
	 * read for both tracking and the request. The text differs between new and edit mode.
	 */
	public void requestBookingClicked(View view) {
		(new ScreenTracker(this)).trackEvent(this.getClass().getSimpleName(), ((Button) view).getText().toString());
		// Sends the values currently at the selected indexes, not the summary text. A bookingId of
		// -1 marks a new booking.
		this.presenter.requestBookingClicked(this, this.venueId, dateAdapter.getDate(selectedDateIndex), timeAdapter.getTime(selectedTimeIndex), tableSizeAdapter.getSize(selectedTableSizeIndex), bookingId, ((Button) view).getText().toString());
	}

	@Override
	public void showPastDateError() {
		// Skipped while the activity is finishing, because a dialog cannot be attached to a window
		// that is going away. The same guard applies to the other dialogs here.
		if (!this.isFinishing()) {
			(new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))).setTitle(R.string.error).setMessage(R.string.booking_past_error_message).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}

	}

	@Override
	public void showUnchangedError() {
		if (!this.isFinishing()) {
			(new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))).setTitle(R.string.error).setMessage(R.string.booking_unchanged_error_message).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}

	}

	@Override
	public void showProgress() {
		// Swaps the form for the loading views and also hides the action bar, so the close button
		// is not reachable while a request runs.
		Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		this.binding.contentLayout.startAnimation(hideAnimation);
		// GONE is set right after the fade starts, so the layout is removed at once rather than
		// after the animation.
		this.binding.contentLayout.setVisibility(View.GONE);
		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().hide();
		}

		this.binding.bookingLoadingViews.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideProgress() {
		Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		// Restores the form and the action bar in the reverse order of showProgress.
		this.binding.bookingLoadingViews.startAnimation(hideAnimation);
		this.binding.bookingLoadingViews.setVisibility(View.GONE);
		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().show();
		}

		this.binding.contentLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void showBookingRequested() {
		// Reuses the loading views as a result screen by replacing the spinner with a tick and
		// filling in the stored summary.
		this.binding.loadingTitle.setText(this.getString(R.string.booking_requested));
		this.binding.loadingMessage.setText(String.format(this.getString(R.string.booking_success_message), this.bookingMessage));
		this.binding.bookingSuccessTick.setVisibility(View.VISIBLE);
		this.binding.spinner.setVisibility(View.GONE);
		(new Handler()).postDelayed(new Runnable() {
			@Override
			public void run() {
				BookingForm.this.finish();
			}
		}, 3000L);
	}

	@Override
	public void showUpdateConfirmation() {
		this.binding.loadingTitle.setText(this.getString(R.string.booking_update_requested));
		this.binding.loadingMessage.setText(this.getString(R.string.booking_update_requested_message));
		this.binding.bookingSuccessTick.setVisibility(View.VISIBLE);
		this.binding.spinner.setVisibility(View.GONE);
		(new Handler()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only the update path sets a result before finishing.
				BookingForm.this.setResult(RESULT_OK);
				BookingForm.this.finish();
			}
		}, 3000L);
	}

	@Override
	public void showError(ApiException error) {
		// Shows the exception's own message inside the error text.
		String msg = String.format(this.getString(R.string.error_with_message), error.getMessage());
		if (!this.isFinishing()) {
			(new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))).setTitle(R.string.error).setMessage(msg).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}

	}
	/**
	 * Shows the party sizes offered by the presenter, in the order given. The size in use is drawn
	 * as white text on a circle.
	 */
	private class TableSizeAdapter extends RecyclerView.Adapter<TableSizeAdapter.TableSizeViewHolder> {
		private Context context;
		private LayoutInflater inflater;
		int selectedColor;
		int defaultColor;
		private List<Integer> sizes;

		private TableSizeAdapter(Context context, List<Integer> sizes) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.selectedColor = ContextCompat.getColor(context, R.color.white);
			this.defaultColor = ContextCompat.getColor(context, R.color.warm_purple);
			this.sizes = sizes;
		}

		@Override
		public int getItemCount() {
			return this.sizes.size();
		}

		@Override
		public TableSizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = this.inflater.inflate(R.layout.booking_table_size_row, parent, false);
			return new TableSizeViewHolder(view);
		}

		@Override
		public void onBindViewHolder(TableSizeViewHolder holder, int position) {
			// Both branches set color and background, because recycled views would otherwise keep
			// the previous row's highlight.
			if (position == BookingForm.this.selectedTableSizeIndex) {
				holder.sizeText.setTextColor(this.selectedColor);
				holder.sizeText.setBackground(ContextCompat.getDrawable(this.context, R.drawable.grape_circle_bg));
			} else {
				holder.sizeText.setTextColor(this.defaultColor);
				holder.sizeText.setBackground(null);
			}

			holder.sizeText.setText(String.valueOf(this.sizes.get(position)));
		}

		/**
		 * Unboxes the Integer stored at index, so the index must lie within sizes.
		 */
		int getSize(int index) {
			return this.sizes.get(index);
		}

		class TableSizeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			TextView sizeText;

			TableSizeViewHolder(View itemView) {
				super(itemView);
				this.sizeText = (TextView) itemView.findViewById(R.id.table_size);
				this.sizeText.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.table_size: {
						// Only reports the tapped position. selectedTableSizeIndex changes only in
						// onTableSizeChanged or setupViews.
						BookingForm.this.presenter.selectTableSize(this.getAdapterPosition());
						break;
					}
					default:
						break;
				}

			}
		}
	}

	/**
	 * Shows the fixed time strings, with the selected one drawn on a filled rectangle.
	 */
	private class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.TimeViewHolder> {
		private Context context;
		private LayoutInflater inflater;
		private String[] times;
		int selectedColor;
		int defaultColor;

		private TimeAdapter(Context context, String[] times) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.times = times;
			this.selectedColor = ContextCompat.getColor(context, R.color.white);
			this.defaultColor = ContextCompat.getColor(context, R.color.warm_purple);
		}

		@Override
		public int getItemCount() {
			return this.times.length;
		}

		@Override
		public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = this.inflater.inflate(R.layout.booking_time_row, parent, false);
			return new TimeViewHolder(view);
		}

		@Override
		public void onBindViewHolder(TimeViewHolder holder, int position) {
			if (position == BookingForm.this.selectedTimeIndex) {
				holder.timeText.setTextColor(this.selectedColor);
				holder.timeText.setBackground(ContextCompat.getDrawable(this.context, R.drawable.grape_rect_bg));
			} else {
				holder.timeText.setTextColor(this.defaultColor);
				holder.timeText.setBackground(null);
			}

			holder.timeText.setText(this.times[position]);
		}

		/**
		 * Returns the raw label such as 19:30, which is what the presenter and the summary
		 * receive.
		 */
		String getTime(int index) {
			return this.times[index];
		}

		class TimeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			TextView timeText;

			TimeViewHolder(View itemView) {
				super(itemView);
				this.timeText = (TextView) itemView.findViewById(R.id.time);
				this.timeText.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.time: {
						// As with sizes, the highlight moves only once the presenter calls back
						// onTimeChanged.
						BookingForm.this.presenter.selectTime(this.getAdapterPosition());
						break;
					}
					default:
						break;
				}

			}
		}
	}

	/**
	 * Renders the day rows. The row count comes from dayLabels, so dates must have at least as
	 * many entries as dayLabels.
	 */
	private class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateViewHolder> {
		private LayoutInflater inflater;
		private List<String> dayLabels;
		private List<LocalDate> dates;
		private Context context;
		private DateTimeFormatter dateFormatter;
		int selectedColor;
		int defaultColor;

		private DateAdapter(Context context, List<String> dayLabels, List<LocalDate> dates) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.dayLabels = dayLabels;
			this.dates = dates;
			this.selectedColor = ContextCompat.getColor(context, R.color.white);
			this.defaultColor = ContextCompat.getColor(context, R.color.warm_purple);
			// The dd MMM pattern prints, for example, 07 Jun, with the month name taken from the
			// default locale.
			this.dateFormatter = DateTimeFormat.forPattern("dd MMM");
		}

		@Override
		public int getItemCount() {
			return this.dayLabels.size();
		}
		/**
		 * Replaces the whole list but refreshes only row 8. The other rows pick up the new dates
		 * only when they are bound again.
		 */
		void setDates(List<LocalDate> dates) {
			this.dates = dates;
			this.notifyItemChanged(8);
		}

		@Override
		public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = this.inflater.inflate(R.layout.booking_date_row, parent, false);
			return new DateViewHolder(view);
		}

		@Override
		public void onBindViewHolder(DateViewHolder holder, int position) {
			if (position == BookingForm.this.selectedDateIndex) {
				holder.dayText.setTextColor(this.selectedColor);
				holder.dateText.setTextColor(this.selectedColor);
				holder.row.setBackground(ContextCompat.getDrawable(this.context, R.drawable.grape_rect_bg));
			} else {
				holder.dayText.setTextColor(this.defaultColor);
				holder.dateText.setTextColor(this.defaultColor);
				holder.row.setBackground(null);
			}

			// The last slot shows a dash until a custom date has been picked
			if (position == 8 && BookingForm.this.selectedDate == null) {
				holder.dateText.setText("-");
			} else {
				// Position 8 shows a real date here once selectedDate is set, taken from the
				// rebuilt list.
				holder.dateText.setText(this.dateFormatter.print(this.dates.get(position)));
			}

			holder.dayText.setText(this.dayLabels.get(position));
		}

		/**
		 * Uses the same dd MMM pattern as the rows, so the summary matches what is displayed.
		 */
		String getFormattedDate(int index) {
			return this.dateFormatter.print(this.dates.get(index));
		}

		LocalDate getDate(int index) {
			return this.dates.get(index);
		}

		class DateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			LinearLayout row;
			TextView dayText;
			TextView dateText;

			DateViewHolder(View itemView) {
				super(itemView);
				this.row = (LinearLayout) itemView.findViewById(R.id.date_row);
				this.row.setOnClickListener(this);
				this.dayText = (TextView) itemView.findViewById(R.id.day);
				this.dateText = (TextView) itemView.findViewById(R.id.date);
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.date_row: {
						// Every date row opens the presenter's picker flow with its position. The
						// false flag is passed as it stands.
						BookingForm.this.presenter.showDatePicker(false, this.getAdapterPosition(), BookingForm.this.getFragmentManager());
						break;
					}
					default:
						break;
				}

			}
		}
	}
}
