/*
 * Each picker change arrives as a list position rather than a value, except onDateSelected, which
 * also carries the LocalDate. Errors arrive either as specific calls or as a raw ApiException.
 */
package ui;

import app.api.ApiException;

import org.joda.time.LocalDate;

/**
 * The booking screen as BookingPresenter drives it.
 */
public interface BookingView {
    void setupToolbar();

    void setupViews();

    /**
     * Rebuilds the summary of the chosen size, date and time.
     */
    void updateSummary();

    void onDateSelected(LocalDate date, int position);

    void onDateChanged(int position);

    void onTimeChanged(int position);

    void onTableSizeChanged(int position);

    /**
     * The chosen date and time have passed.
     */
    void showPastDateError();

    /**
     * An edited booking was sent back unchanged.
     */
    void showUnchangedError();

    void showProgress();

    void hideProgress();

    /**
     * The booking request was sent.
     */
    void showBookingRequested();

    void showUpdateConfirmation();

    void showError(ApiException error);
}
