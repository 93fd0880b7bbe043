/*
 * Covers the add-card flow as void calls: field checks that report errors or move focus, card
 * scanning behind a camera permission, creating the client from a token and submitting to it, and
 * several exits after a save. submitCardToBraintree takes every field as a string, including the
 * expiry month and year.
 */
package views;

import card.CardType;

/**
 * The add-card screen as CardPresenter drives it: the fields' checks, the save and where the
 * screen goes next.
 */
public interface CardView {
    void setupActionBar();
    void setupViews();
    void createBraintreeClient(String clientToken);
    void showErrorAndFinish(String message);
    void onCardNumberAccepted();
    void onCardTypeChanged(CardType card);
    void showAmexBanner();
    void hideAmexBanner();
    void showInvalidCardError();
    void showCardNumberLengthError(int length);
    void focusCvv();
    void showCvvLengthError(int length);
    void focusPostcode();
    void showPostcodeError();
    void requestCameraPermission();
    void openCardScanner();
    void showExpiryError();
    void clearErrors();
    void showLoading();
    void hideLoading();
    void openPendingJoinTab();
    void onJoinTabError(String tabOwnerName);
    void onErrorOccurred();
    void openViewTabFromExtras();
    void openViewTab();
    /**
     * onCardAdded and returnCardId both take the new card's int id.
     */
    void onCardAdded(int creditCardId);
    void onSaveFailed(String errorMessage);
    void returnCardId(int creditCardId);
    void openRequestPermissions();
    void openVenueList();
    void submitCardToBraintree(String cardNumber, String cvv, String expiryMonth, String expiryYear, String postalCode);
    void closeScreen();
}
