/*
 * Void calls only: two setup steps, onLayoutReady and onDataReady as the presenter's two readiness
 * signals, and one opener for each link on the screen.
 */
package ui;

/**
 * The about screen as AboutPresenter drives it: its views and the pages its buttons open.
 */
public interface AboutView {
    void setupToolbar();
    void setupViews();
    void onLayoutReady();
    void onDataReady();

    /**
     * Opens the app's page in the store.
     */
    void openStorePage();

    /**
     * Opens the Facebook page.
     */
    void openFacebookPage();

    /**
     * Opens the Instagram account.
     */
    void openInstagramPage();

    /**
     * Opens the Twitter account.
     */
    void openTwitterPage();

    /**
     * The remaining openers each show one legal page, the FAQ or the list of open source
     * libraries.
     */
    void openCakePlusTerms();
    void openTerms();
    void openPrivacyPolicy();
    void openFaq();
    void openOpenSourceLibraries();
}
