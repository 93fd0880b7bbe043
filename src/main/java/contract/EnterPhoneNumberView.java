/*
 * The submitted number and its dialling code come back as two separate strings through
 * onPhoneNumberSubmitted.
 */
package contract;

/**
 * The phone number screen as its presenter drives it.
 */
public interface EnterPhoneNumberView {
    void setupToolbar();

    void setupViews();

    void showProgress();

    void hideProgress();

    void onPhoneNumberSubmitted(String number, String dialCode);

    void showPhoneError(String errorMessage);
}
