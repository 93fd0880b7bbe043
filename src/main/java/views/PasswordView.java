/*
 * isLoading is the only call that reads state back. The rest push setup, loading, errors and the
 * email to return.
 */
package views;

/**
 * The forgotten-password screen as its presenter drives it.
 */
public interface PasswordView {
    void setupToolbar();

    void initViews();

    boolean isLoading();

    void showLoading();

    void hideLoading();

    void showError(String errorString);

    void showEmailError();

    void returnEmail(String email);
}
