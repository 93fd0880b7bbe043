/*
 * Void calls for the tip screen. A server found by code comes back as an id and a name, and
 * finishing either passes them on with the tip amount as a string or ends with finishWithZeroTip.
 */
package views;

/**
 * The tip screen as app.presenter2.CodePresenter drives it.
 */
public interface CodeView {

    void setupActionBar();

    void setupViews();

    /**
     * Reads the staff member the code lookup stored, then clears it.
     */
    void clearStaffSession();

    void showStaffCodeError(String errorMessage);

    void submitWithTip(int serverId, String serverName);

    void showLoading();

    void hideLoading();

    void finishWithZeroTip();

    void finishWithResult(int serverId, String serverName, String tipAmount);
}
