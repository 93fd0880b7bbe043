/*
 * Void callbacks only: setup, title changes, two selection states and opening the summary with the
 * chosen amount.
 */
package contract;

/**
 * The pay-an-amount screen as app.presenter2.PaymentAmountPresenter drives it.
 */
public interface PayAmountView {

    void setupToolbar();

    void setupViews();

    void refreshTitle(String title);

    void onSelectionReset();

    void onSelectionCleared();

    void openPaymentSummary(double amount);
}
