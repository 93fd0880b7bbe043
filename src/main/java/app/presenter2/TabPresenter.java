/*
 * Runs the tab screen on top of app.presenter.TabPresenter, which holds the loaded venue and tab.
 * loadTab or loadTabById chooses the tab, and refreshTab opens or fetches it and then pushes every
 * part of it to the view through showTab. Most actions read tabs.tab and tabs.venue directly, so a
 * tab must be loaded first. The venueId passed to the pay and cancel screens comes only from
 * loadTab.
 */
package app.presenter2;

import android.content.Context;
import android.os.Bundle;

import app.api.ApiException;
import app.callback.CompletionCallback;
import app.callback.RefreshCallback;
import app.callback.TabCallback;
import app.callback.TabStateCallback;
import app.callback.TabUpdateCallback;
import app.repository.TabStore;
import app.repository.UserStore;
import app.task.LoadCreditsTask;

import com.peltevio.R;
import com.peltevio.pojo.Tab;
import com.peltevio.util.AppHelper;
import com.peltevio.util.MoneyFormat;

import contract.TabView;

/**
 * The tab screen: which tab it shows, what the main button and the overlays do, and the tab
 * actions, which app.presenter.TabPresenter runs against the server.
 */
public class TabPresenter {

    /**
     * Used for the fallback error string in refreshTab; loadBalance takes its own context.
     */
    private Context context;

    private TabView view;

    /**
     * Holds the venue and tab this screen shows, as fields the methods here read directly.
     */
    private app.presenter.TabPresenter tabs;

    /**
     * Set only by loadTab, so after loadTabById it stays 0 in the cancel, split and pay calls.
     */
    private int venueId;

    public TabPresenter(Context context, TabView view) {
        this.context = context;
        this.view = view;
        tabs = new app.presenter.TabPresenter(context);
    }

    public void onViewCreated() {
        view.setupToolbar();
        view.setupViews();
    }

    /**
     * The screen is opened with a venue id: it shows the user's current tab there, or a new one
     * once refreshTab has opened it.
     */
    public void loadTab(int venueId) {
        this.venueId = venueId;
        tabs.loadVenue(venueId);
        // The current tab comes from the local store and is used only if it belongs to this venue;
        // otherwise only the venue is loaded until refreshTab runs.
        Tab current = new TabStore().findCurrentUserTab();
        if (current != null && current.getVenueId() == venueId) {
            tabs.loadTab(current.getId());
        }
    }

    /**
     * The screen was opened for one tab in particular.
     */
    public void loadTabById(int tabId) {
        tabs.loadTab(tabId);
        // A tab chosen by id is fetched again straight away.
        refreshTab();
    }

    /**
     * Opens the tab at the venue when there is none yet, otherwise fetches it again.
     */
    public void refreshTab() {
        tabs.openTab(new TabCallback() {
            @Override
            public void onSuccess() {
                showTab();
            }

            @Override
            public void onError(ApiException e) {
                // A null exception falls back to the tab_error string.
                view.showOpenTabError(e != null ? e.getMessage() : context.getString(R.string.tab_error));
            }
        });
    }

    /**
     * The tab changed on the server and the stored copy has been brought up to date.
     */
    public void onTabUpdated() {
        tabs.refreshTab(new TabUpdateCallback() {
            @Override
            public void onUpdated() {
                showTab();
            }
        });
    }

    private void showTab() {
        // Reads the loaded tab, so this runs only from callbacks of a successful open or refresh.
        Tab tab = tabs.tab;
        view.hideLoadingViews();
        // Brings back the action bar that showLoading hid.
        hideLoading();
        view.showTitle(tabs.venue.getName());
        view.showTabCodeAndOwner(tab.getCode(), tabs.getOwnerShortName());
        view.updateAmounts(tab.getAmountDue(), tab.getBalance());
        view.updatePendingState(tab.getAmountDue());
        // The creation time is passed as an int, narrowed from its boxed value.
        view.showCashback(tab.getVenueId(), tab.getCreatedAt().intValue());
        view.showTabItems();
        view.showFriends();
        // An active tab gets the default button; any other tab passes whether it is closed, so
        // paid and closed tabs can differ.
        if (tab.isActive()) {
            view.resetPayButton();
        } else {
            view.setPayButton(tab.isClosed());
        }
        view.onTabShown();
    }

    /**
     * The credit shown under the title.
     */
    public void loadBalance(Context context) {
        new LoadCreditsTask(context, new RefreshCallback() {
            @Override
            public void onRefresh() {
                view.showSubtitle(MoneyFormat.formatPounds().format(new UserStore().findCurrentUser().getBalance()));
            }
        }).execute();
    }

    /**
     * From a receipt the tab is only looked at.
     */
    public void applyJourneyType(int journeyType) {
        // Only journey 4 hides the button; every other type leaves it.
        if (journeyType == 4) {
            view.hideMainActionButton();
        }
    }

    public void showLoading() {
        // The loading state is shown only by hiding the action bar, and hideLoading shows it
        // again.
        view.hideActionBar();
    }

    public void hideLoading() {
        view.showActionBar();
    }

    public void onStop() {
        // Stops tab updates reaching the screen once it is stopped.
        view.unregisterTabReceiver();
    }

    /**
     * Whether the tab may be cancelled.
     */
    public boolean canCancelTab() {
        // Needs a tab to be loaded, and that tab to allow closing.
        return tabs.hasTab() && tabs.canClose();
    }

    /**
     * Cancel tab was chosen.
     */
    public void onCancelTabChosen() {
        // Passes the venue id field, which is 0 when the screen was opened by tab id.
        view.confirmCancelTab(venueId, tabs.tab.getCreatedAt().intValue());
    }

    public void cancelTab() {
        tabs.closeTab(new CompletionCallback() {
            @Override
            public void onSuccess() {
                view.closeTab();
            }

            @Override
            public void onError(ApiException exception) {
                view.showError(exception.getMessage());
            }
        });
    }

    /**
     * Expands or collapses the items.
     */
    public void onItemsToggled(boolean isExpanded) {
        view.toggleItemsArrow(isExpanded);
    }

    /**
     * The people on the tab were tapped: add friends.
     */
    public void openAddFriends() {
        view.openAddFriends(tabs.tab.getId(), tabs.getLocation(), tabs.venue.getName());
    }

    /**
     * The main button's label tells the tab's state. With nothing on the tab yet the user is told
     * to give the code to the server; otherwise the ways to pay are offered.
     */
    public void onPayClicked(String currentLabel, String tabPaid, String tabClosed, String payNow) {
        Tab tab = tabs.tab;
        // The label is compared with the strings passed in: a paid or closed label ends the screen
        // with a result.
        if (currentLabel.equals(tabPaid) || currentLabel.equals(tabClosed)) {
            view.finishWithResult();
        } else if (AppHelper.isZeroOrNegative(tab.getAmountDue())) {
            Bundle bundle = new Bundle();
            bundle.putString("tab_owner_name", tabs.getOwnerShortName());
            bundle.putString("tab_code", tab.getCode());
            bundle.putBoolean("venue_integrated", isIntegrated());
            view.showPendingDialog(bundle);
        } else {
            // The options are adjusted before they are shown: relabelled at a venue whose till
            // does not send items, pay-an-amount disabled after a split, and the pay-all option
            // relabelled once payments exist.
            if (!isIntegrated()) {
                view.setPayAnAmountText();
            }
            if (tab.hasBeenSplit()) {
                view.disablePayAnAmount();
            }
            if (tabs.hasPayments()) {
                view.setPayRemainingText();
            }
            view.showPaymentOptions();
        }
    }

    /**
     * Closes the overlay of the person picked.
     */
    public void closeFriendOverlay() {
        view.handleBack();
    }

    /**
     * Leave tab was chosen.
     */
    public void onLeaveTabChosen() {
        view.confirmLeaveTab();
    }

    /**
     * Leaving confirmed: the current user is taken off the tab.
     */
    public void leaveTab() {
        // Uses the same callback as removing someone else, with isSelf telling the two cases
        // apart.
        tabs.removeCurrentUser(memberRemoval);
    }

    /**
     * Remove was chosen for the person picked.
     */
    public void removeUser(int selectedUserId) {
        // The owner cannot be removed; the error shows without a spinner or a request.
        if (selectedUserId == tabs.tab.getOwnerId()) {
            view.showOwnerRemovalError();
        } else {
            view.showSpinner();
            tabs.removeUser(selectedUserId, memberRemoval);
        }
    }

    /**
     * Shared by leaveTab and removeUser. It clears the picked person before reporting the result,
     * and onFinished reloads the friends list.
     */
    private TabStateCallback memberRemoval = new TabStateCallback() {
        @Override
        public void onStateChanged(boolean success, boolean isSelf) {
            view.resetSelectedFriend();
            view.onRemoveUserResult(success, isSelf);
        }

        @Override
        public void onFinished() {
            view.refreshFriends(true);
        }
    };

    public void showSplitPayment() {
        view.hidePaymentOptions();
        // Each pay path hides the options and shows the action bar again before opening its
        // screen.
        hideLoading();
        view.openSplitBill(tabs.tab.getId(), venueId, tabs.tab.getAmountDue());
    }

    /**
     * Items are chosen at a venue whose till sends them; elsewhere an amount is typed.
     */
    public void payForItems() {
        view.hidePaymentOptions();
        hideLoading();
        // Integrated venues open item selection; others open pay-an-amount, which also needs the
        // tab balance to cap the amount.
        if (isIntegrated()) {
            view.openSelectItems(tabs.tab.getId(), venueId, tabs.tab.getAmountDue());
        } else {
            view.openPayAnAmount(tabs.tab.getId(), venueId, tabs.tab.getAmountDue(), tabs.tab.getBalance());
        }
    }

    public void payAll() {
        view.hidePaymentOptions();
        hideLoading();
        view.openPaymentSummary(tabs.tab.getId(), venueId, tabs.tab.getAmountDue());
    }

    public boolean isOwner() {
        return tabs.isOwner();
    }

    public Tab getTab() {
        return tabs.tab;
    }

    /**
     * The owner may take others off the tab.
     */
    public boolean canRemoveFriends() {
        // The same test as isOwner.
        return tabs.isOwner();
    }

    public boolean isIntegrated() {
        return tabs.venue.isIntegrated();
    }

    /**
     * Something is still owed on the tab.
     */
    public boolean hasBalance() {
        // Positive means an amount above zero; zero and negative balances count as settled.
        return AppHelper.isPositive(tabs.tab.getBalance());
    }

    public boolean isActive() {
        return tabs.tab.isActive();
    }
}
