package contract;

/**
 * The promotion or referral code screen as its presenter drives it. registerLocationReceiver
 * refuses the user's own referral code, onRefresh shows an accepted referral, isStartAllowed an
 * accepted promotion, and runStartupTask leaves the screen.
 */
public interface EnterCodeView {
    void setupToolbar();

    void setupViews();

    void registerLocationReceiver();

    void showProgress();

    void hideProgress();

    void showError(String message);

    void onRefresh();

    void isStartAllowed();

    void runStartupTask();

    void openAddPaymentMethod();
}
