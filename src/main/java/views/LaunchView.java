/*
 * StartupPresenter drives the splash through a status check, after which the open methods route
 * the user. Loading state and connection errors are shown meanwhile. All calls are void.
 */
package views;

/**
 * The splash screen as StartupPresenter drives it.
 */
public interface LaunchView {

    void setupActionBar();

    void initViews();

    void showConnectionErrorMessage(String message);

    /**
     * The status check passed: go on, by whether a user is logged in.
     */
    void onStatusChecked();

    /**
     * Logged in with location on: load the venues.
     */
    void openVenueList();

    /**
     * Logged out: show the introduction.
     */
    void openIntroduction();

    /**
     * Logged in without location: ask for it.
     */
    void openRequestPermissions();

    /**
     * This version of the app is no longer served: show the upgrade page.
     */
    void openUpgradePage();

    void moveTokenToAuthStore();

    void showLoadingState();

    void hideLoadingState();
}
