package com.peltevio.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import app.callback.DatePickedCallback;

import java.util.Calendar;

/**
 * The host activity must implement DatePickedCallback, or the cast in onCreateDialog throws.
 */
public class DatePickerFragment extends DialogFragment
    implements DatePickerDialog.OnDateSetListener {

  DatePickedCallback listener;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the current date as the default date in the picker
    final Calendar c = Calendar.getInstance();
    int year = c.get(Calendar.YEAR);
    int month = c.get(Calendar.MONTH);
    int day = c.get(Calendar.DAY_OF_MONTH);

    listener = (DatePickedCallback) getActivity();
    // Create a new instance of DatePickerDialog and return it
    final DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);
    // The minimum date is now, so past dates cannot be chosen.
    dpd.getDatePicker().setMinDate(System.currentTimeMillis());
    return dpd;
  }

  @Override
  public void onDateSet(DatePicker view, int year, int month, int day) {
    if (listener != null) {
      listener.onDatePicked(year, month, day);
    }
  }
}
