package contract;

/**
 * The SMS code screen as its presenter drives it. registerLocationReceiver is called once the
 * code is verified, isStartAllowed and runStartupTask show and hide the registering overlay, and
 * onRefresh ends the journey.
 */
public interface EnterPhoneCodeView {
    void setupToolbar();

    void setupViews();

    void registerLocationReceiver();

    void showProgress();

    void hideProgress();

    void onRefresh();

    void isStartAllowed();

    void runStartupTask();

    void showErrorDialog(String errorMsg);

    void showError(String errorMessage);
}
