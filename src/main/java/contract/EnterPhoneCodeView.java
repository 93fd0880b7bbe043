/*
 * Every call is void, so the presenter only pushes state to the screen: setup, progress, the
 * registering views, errors and finishing.
 */
package contract;

/**
 * The SMS code screen as its presenter drives it.
 */
public interface EnterPhoneCodeView {
    void setupToolbar();

    void setupViews();

    void onCodeVerified();

    void showProgress();

    void hideProgress();

    void finishJourney();

    void showRegisteringViews();

    void hideRegisteringViews();

    void showErrorDialog(String errorMsg);

    void showError(String errorMessage);
}
