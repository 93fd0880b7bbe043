/*
 * Void calls only: setup, the two account routes, a loading state and closing the screen.
 */
package views;

/**
 * The introduction pager as WelcomePresenter drives it.
 */
public interface IntroductionView {

    void setupToolbar();

    void initViews();

    void openSignIn();

    void openSignUp();

    void showLoading();

    void hideLoading();

    void finishScreen();
}
