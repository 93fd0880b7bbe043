/*
 * Its arguments match BookingPresenter.onDatePicked one for one.
 */
package app.callback;

/**
 * Receives the date the picker gave: year, month (0 for January) and day.
 */
public interface DatePickedCallback {
    void onDatePicked(int year, int month, int day);
}
