/*
 * Declares only void calls the presenter makes on the code screen, grouped as setup, progress,
 * errors, the two success views and the exits.
 */
package contract;

/**
 * The promotion or referral code screen as its presenter drives it. showCodeAccepted is the
 * success view of a promotion code.
 */
public interface EnterCodeView {
    void setupToolbar();

    void setupViews();

    void showOwnReferralError();

    void showProgress();

    void hideProgress();

    void showError(String message);

    void showReferralSuccess();

    void showCodeAccepted();

    void leaveAfterSuccess();

    void openAddPaymentMethod();
}
