package views;

/**
 * The splash screen as StartupPresenter drives it.
 */
public interface LaunchView {

    void setupActionBar();

    void initViews();

    void showConnectionErrorMessage(String message);

    /**
     * The session check passed: go on, by whether a user is logged in.
     */
    void registerLocationReceiver();

    /**
     * Logged in with location on: load the venues.
     */
    void onRefresh();

    /**
     * Logged out: show the introduction.
     */
    void isStartAllowed();

    /**
     * Logged in without location: ask for it.
     */
    void runStartupTask();

    /**
     * This version of the app is no longer served: show the upgrade page.
     */
    void requestStartupPermissions();

    void clearStoredToken();

    void showLoadingState();

    void hideLoadingState();
}
