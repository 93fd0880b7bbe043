/*
 * All void calls from TabPresenter to the tab screen. They fall into setup, showing the tab's
 * details and amounts, the pay options, navigation to the next screens, and confirmations for
 * leaving or cancelling the tab.
 */
package contract;

import android.location.Location;
import android.os.Bundle;

/**
 * The tab screen as app.presenter2.TabPresenter drives it.
 */
public interface TabView {

    void setupToolbar();

    void setupViews();

    /**
     * Hides the action bar while loading or while an overlay covers the screen.
     */
    void hideActionBar();

    /**
     * Shows the action bar again.
     */
    void showActionBar();

    /**
     * Stops listening for tab updates.
     */
    void unregisterTabReceiver();

    void onRefresh();

    /**
     * Applies the journey the screen was opened for, once the tab is shown.
     */
    void onTabShown();

    void finishWithResult();

    void showError(String error);

    void showOpenTabError(String errorMessage);

    void onRemoveUserResult(boolean allowed, boolean exitToHome);

    void showFriends();

    void showTabItems();

    void hideMainActionButton();

    /**
     * The amounts are boxed Doubles, so they can carry null, and an implementation should check
     * before unboxing them.
     */
    void updateAmounts(Double amountDue, Double tabBalance);

    void showTabCodeAndOwner(String code, String ownerName);

    void showTitle(String title);

    void showSubtitle(String subtitle);

    void showLoadingViews();

    void hideLoadingViews();

    /**
     * The same venue id and creation time are the two ints that confirmCancelTab takes.
     */
    void showCashback(int venueId, int tabCreatedAt);

    void updatePendingState(Double amountDue);

    void refreshFriends(boolean userHasLeft);

    void setPayButton(boolean activeTab);

    void resetPayButton();

    void showPendingDialog(Bundle bundle);

    void toggleItemsArrow(boolean tabHasItems);

    void showPaymentOptions();

    void hidePaymentOptions();

    void setPayAnAmountText();

    void disablePayAnAmount();

    void setPayRemainingText();

    /**
     * Each open method passes the tab id onward. The pay openers also take the venue and the
     * amount due, and openPayAnAmount takes the balance as well.
     */
    void openAddFriends(int tabId, Location location, String venueName);

    void openSplitBill(int tabId, int venueId, Double amountDue);

    void openPaymentSummary(int tabId, int venueId, Double amountDue);

    void openSelectItems(int tabId, int venueId, Double amountDue);

    void openPayAnAmount(int tabId, int venueId, Double amountDue, Double tabBalance);

    void handleBack();

    void showSpinner();

    void resetSelectedFriend();

    void showOwnerRemovalError();

    void closeTab();

    void confirmCancelTab(int venueId, int tabCreatedAt);

    void confirmLeaveTab();
}
