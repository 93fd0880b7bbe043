/*
 * A pass-through presenter: start asks the view to build its toolbar and then its views, and each
 * action method calls the single view method that opens its page. It keeps no state beyond the
 * view, and stop does nothing.
 */
package app.presenter2;

import ui.AboutView;

/**
 * Sets up the about screen and sends each of its buttons to the page it opens.
 */
public class AboutPresenter {

    private AboutView view;

    public AboutPresenter(AboutView view) {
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
        view.openStorePage();
    }

    public void followOnFacebook() {
        view.openFacebookPage();
    }

    public void followOnInstagram() {
        view.openInstagramPage();
    }

    public void followOnTwitter() {
        view.openTwitterPage();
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
