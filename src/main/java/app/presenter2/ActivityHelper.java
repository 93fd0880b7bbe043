package app.presenter2;

import ui.ToolbarSetup;

/**
 * Sets up the about screen and sends each of its buttons to the page it opens.
 */
public class ActivityHelper {

    private ToolbarSetup view;

    public ActivityHelper(ToolbarSetup view) {
        this.view = view;
    }

    public void start() {
        view.setupToolbar();
        view.setupViews();
    }

    public void stop() {
    }

    public void openFaq() {
        view.openFaq();
    }

    public void rateApp() {
        view.registerLocationReceiver();
    }

    public void followOnFacebook() {
        view.onRefresh();
    }

    public void followOnInstagram() {
        view.isStartAllowed();
    }

    public void followOnTwitter() {
        view.runStartupTask();
    }

    public void openOpenSourceLibraries() {
        view.openOpenSourceLibraries();
    }

    public void openCakePlusTerms() {
        view.openCakePlusTerms();
    }

    public void openTerms() {
        view.openTerms();
    }

    public void openPrivacyPolicy() {
        view.openPrivacyPolicy();
    }
}
