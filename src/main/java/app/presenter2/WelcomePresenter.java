/*
 * Passes the introduction screen's lifecycle and button events straight back to the view's own
 * setup and navigation methods. The presenter keeps no state besides the view reference.
 */
package app.presenter2;

import views.IntroductionView;

/**
 * Moves the introduction on to sign-in, sign-up, or away.
 */
public class WelcomePresenter {

    private IntroductionView view;

    public WelcomePresenter(IntroductionView view) {
        this.view = view;
    }

    public void onViewCreated() {
        // The toolbar is set up before the rest of the views are initialised.
        view.setupToolbar();
        view.initViews();
    }

    public void onStop() {
    }

    /**
     * The close view and back both leave the introduction.
     */
    public void onClose() {
        view.finishScreen();
    }

    public void signInButtonPressed() {
        view.openSignIn();
    }

    public void signUpButtonPressed() {
        view.openSignUp();
    }
}
