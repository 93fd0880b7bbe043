package ui;

/**
 * The about screen as ActivityHelper drives it: its views and the pages its buttons open.
 */
public interface ToolbarSetup {
    void setupToolbar();
    void setupViews();
    void onLayoutReady();
    void onDataReady();

    /**
     * Opens the app's page in the store.
     */
    void registerLocationReceiver();

    /**
     * Opens the Facebook page.
     */
    void onRefresh();

    /**
     * Opens the Instagram account.
     */
    void isStartAllowed();

    /**
     * Opens the Twitter account.
     */
    void runStartupTask();

    void openCakePlusTerms();
    void openTerms();
    void openPrivacyPolicy();
    void openFaq();
    void openOpenSourceLibraries();
}
