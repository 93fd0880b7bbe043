/*
 * Shows one open tab (code, owner, friends, items, amounts and payment choices) and serves as the
 * TabView for a TabPresenter built with this activity. onCreate measures the pending banner, reads
 * venue_id and journey_type from the Intent, then creates the presenter and loads the tab by
 * venue. onStart registers a local "tab-update" receiver, shows the loading views, and loads the
 * tab by tab_id or refreshes it. Taps, pull-to-refresh, back and menu actions go to the presenter,
 * which answers through the TabView methods here. Shared state lives in contentHeight,
 * journeyType, the paused flag and the selection fields of binding.friendsOnTab.
 */
package com.peltevio.activity;

import app.databinding.ActivityTabBinding;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import app.presenter2.TabPresenter;

import contract.TabView;

import com.peltevio.R;
import com.peltevio.navigation.BottomBarPager;
import com.peltevio.pojo.CashbackCampaign;
import com.peltevio.pojo.UserTab;
import com.peltevio.util.AppHelper;
import com.peltevio.util.MoneyFormat;
import com.peltevio.util.ScreenTracker;
import com.peltevio.util.ViewAnimations;
import com.peltevio.view.FontManager;
import com.peltevio.view.TabPendingDialog;

import app.notification.JoinRequestHandler;
import app.repository.CashbackCampaignStore;
import app.repository.UserTabStore;

import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Screen showing an open tab: its code, owner, friends and payment options.
 */
public class ViewTab extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
    TabView
{
    /**
     * Acts only when this user owns the tab and the broadcast names the tab the presenter holds.
     * An "error-message" extra raises the blocking open-tab error dialog; without one the
     * presenter is told to reload. The receiver is registered in onStart, after onCreate has built
     * the presenter, so presenter is set when this runs.
     */
    private BroadcastReceiver tabUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing tab_id extra gives -1, so the id test below only passes if the current
            // tab's id is also -1.
            int tabId = intent.getIntExtra("tab_id", -1);
            if (presenter.isOwner() && (presenter.getTab().getId() == tabId))
            {
                String errorMessage = intent.getStringExtra("error-message");
                if (errorMessage != null)
                {
                    showOpenTabError(errorMessage);
                }
                else
                {
                  presenter.onTabUpdated();
                }
            }
        }
    };

    /**
     * Loaded in setupViews and used by handleBack and onRemoveUserResult to slide the overlays
     * out, so those need setupViews to have run first.
     */
    private Animation slideDownAnim;
    /**
     * Used by showPaymentOptions to slide the payment overlay in.
     */
    private Animation slideUpAnim;
    private ActivityTabBinding binding;
    /**
     * Measured height of the tellYourServer banner from the first layout pass. It stays 0 until
     * then, so hidePendingBanner does nothing and showPendingBanner would animate from 0 to 0.
     */
    private int contentHeight;
    /**
     * Stays 0 when the Intent has no journey_type. The value 4 auto-expands the items in
     * updateAmounts and skips cashback styling in showCashback.
     */
    private int journeyType;
    /**
     * Set in onPause so onResume refreshes only after a real pause, not on the first resume that
     * follows onCreate.
     */
    private boolean paused = false;
    private TabPresenter presenter;

    /**
     * On first launch this runs right after onCreate. The tab is then requested both by venue
     * there and again here, by id or by refresh.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        registerTabReceiver();

        /* Show loading state */
        presenter.showLoading();
        showLoadingViews();

        /* Load the tab given in the Intent, or refresh the current one */
        if (getIntent().hasExtra("tab_id"))
        {
            // getExtras is non-null here because hasExtra returned true.
            int tabId = getIntent().getExtras().getInt("tab_id");
            presenter.loadTabById(tabId);
        }
        else
        {
            presenter.refreshTab();
        }
    }

    /**
     * Binds the layout before anything reads binding. It builds the presenter last, after
     * journeyType is known, so later callbacks such as onTabShown can use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        binding = android.databinding.DataBindingUtil.setContentView(this, R.layout.activity_tab);

        /* Get the view height to show the expansion/collapse animation */
        binding.tellYourServer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                contentHeight = binding.tellYourServer.getHeight();
                binding.tellYourServer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                binding.tellYourServer.setVisibility(View.GONE);
            }
        });

        /* Retrieve venue id from Intent */
        final int venueId = getIntent().getExtras().getInt("venue_id");

        /* Journey type, if given */
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("journey_type"))
        {
            journeyType = getIntent().getExtras().getInt("journey_type");
        }
        // This activity is passed for both constructor arguments: as the Context and as the
        // TabView.
        presenter = new TabPresenter(this, this);
        presenter.onViewCreated();
        presenter.loadTab(venueId);
    }

    /**
     * Sets the title, up arrow and credit subtitle, then hides the bar. showActionBar reveals it
     * later, and showTitle and showSubtitle change its text.
     */
    @Override
    public void setupToolbar()
    {
        setSupportActionBar(binding.toolbar.toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(getString(R.string.open_tab_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setSubtitle(AppHelper.formatCreditBalance(this));
            getSupportActionBar().hide();
        }
    }

    /**
     * Sends every button tap to onClick and the pull gesture to onRefresh. Cashback and state
     * colours are applied by other methods on top of the typefaces set here.
     */
    @Override
    public void setupViews()
    {
        presenter.loadBalance(this);
        binding.tabCode.setTypeface(FontManager.loadRegularTypeface(this));
        binding.tabOwnerName.setTypeface(FontManager.loadRegularTypeface(this));
        binding.paymentOverlay.howToPayQuestion.setTypeface(FontManager.loadLightTypeface(this));

        /* Set listeners */
        binding.mainActionButton.setOnClickListener(this);
        binding.amountLayout.setOnClickListener(this);
        binding.friendsOnTab.setOnClickListener(this);
        binding.paymentOverlay.splitBillButton.setOnClickListener(this);
        binding.paymentOverlay.selectItemsButton.setOnClickListener(this);
        binding.paymentOverlay.payAllButton.setOnClickListener(this);
        binding.avatarOverlay.closeButton.setOnClickListener(this);
        binding.avatarOverlay.leaveTabButton.setOnClickListener(this);
        binding.avatarOverlay.removeUserButton.setOnClickListener(this);
        binding.swipeRefresh.setOnRefreshListener(this);
        binding.swipeRefresh.setColorSchemeResources(R.color.warm_purple);

        /* Setup animations */
        slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up_in);
        slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down_out);
    }

    /**
     * The cancel item is shown only while presenter.canCancelTab() holds.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.tab_menu, menu);
        MenuItem cancelTabItem = menu.findItem(R.id.action_cancel_tab);
        if (cancelTabItem != null)
        {
            // Hidden whenever presenter.canCancelTab() is false. updateAmounts refreshes this through
            // invalidateOptionsMenu.
            cancelTabItem.setVisible(presenter.canCancelTab());
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The up arrow goes through handleBack, so it closes open overlays before leaving, like the
     * back key. Every item, handled or not, reports true, which marks the selection as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                handleBack();
                return true;
            case R.id.action_cancel_tab:
                presenter.onCancelTabChosen();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void hideActionBar()
    {
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }
    }

    @Override
    public void showActionBar()
    {
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().show();
        }
    }

    /**
     * Each case logs an event named after this class's simple name and then hands the action to
     * the presenter. The tracker is created per tap; some cases build a second one instead of
     * using screenTracker.
     */
    @Override
    public void onClick(View v)
    {
        /* Track button press action */
        ScreenTracker screenTracker =  new ScreenTracker(this);
        String className = this.getClass().getSimpleName();
        switch (v.getId())
        {
            case R.id.amount_layout:
                screenTracker.trackEvent(className, "Expand Collapse tab items pressed");

                /** Expand or collapse the tab items */
                presenter.onItemsToggled(binding.tabItems.isExpanded());
                break;
            case R.id.friends_on_tab:
                screenTracker.trackEvent(className, "Add friends button pressed");
                presenter.openAddFriends();
                break;
            case R.id.main_action_btn:
                screenTracker.trackEvent(className, ((Button)v).getText().toString() + " button pressed");
                // Passes the button's current label with the three labels it can carry (tab_paid
                // and tab_closed from setPayButton, pay_now from resetPayButton). The presenter
                // can then tell which state the button is in. For example, after
                // setPayButton(true) the first argument equals the second.
                presenter.onPayClicked(binding.mainActionButton.getText().toString(), getString(R.string.tab_paid),
                        getString(R.string.tab_closed), getString(R.string.pay_now));
                break;

            /** Avatar overlay events */
            case R.id.close_btn:
                new ScreenTracker(this).trackEvent(this.getClass().getSimpleName(), "Close avatar overlay button pressed");
                presenter.closeFriendOverlay();
                break;
            case R.id.leave_tab_btn:
                new ScreenTracker(this).trackEvent(this.getClass().getSimpleName(), "Leave tab button pressed");
                presenter.onLeaveTabChosen();
                break;
            case R.id.remove_user_btn:
                new ScreenTracker(this).trackEvent(this.getClass().getSimpleName(), "Remove user button pressed");
                // selectedUserId is -1 when no friend is selected. handleBack, onRemoveUserResult
                // and resetSelectedFriend all reset it to -1.
                presenter.removeUser(binding.friendsOnTab.selectedUserId);
                break;
            case R.id.split_bill_btn:
                screenTracker.trackEvent(this.getClass().getSimpleName(), ((Button)v).getText().toString() + " button pressed");
                presenter.showSplitPayment();
                break;
            case R.id.select_items_btn:
                screenTracker.trackEvent(this.getClass().getSimpleName(), ((Button)v).getText().toString() + " button pressed");
                presenter.payForItems();
                break;
            case R.id.pay_all_btn:
                new ScreenTracker(this).trackEvent(this.getClass().getSimpleName(), ((Button)v).getText().toString() + " button pressed");
                presenter.payAll();
                break;
        }
    }

    /**
     * Called from onStart, so every start adds a registration. LocalBroadcastManager keys
     * registrations by receiver.
     */
    private void registerTabReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tab-update");
        // tabUpdateReceiver is registered with LocalBroadcastManager for the "tab-update" action.
        // unregisterTabReceiver passes the same receiver back to LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(tabUpdateReceiver, intentFilter);
    }

    @Override
    public void unregisterTabReceiver()
    {
        // tabUpdateReceiver is assigned only at its declaration in this file.
        if (tabUpdateReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(tabUpdateReceiver);
        }
    }

    /**
     * Refreshes the tab through the presenter. It then looks up the first owned tab in the local
     * store and, if there is one, runs a JoinRequestHandler for that tab id with 0 as the second
     * argument. The spinner stops when updateAmounts runs.
     */
    @Override
    public void onRefresh()
    {
      /** Update tab layout and user list */
        new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Pulled to refresh open tab");
        presenter.refreshTab();

      /* Request an update for the stored tab, if any */
        final UserTab pendingTab = new UserTabStore().findFirstOwnedTab();
        if (pendingTab != null)
        {
            new JoinRequestHandler(this, 0, pendingTab.getId()).handle();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // onResume checks this flag to tell a return to the screen apart from the first start.
        paused = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The first resume after onCreate skips this because onStart already loads. Later resumes
        // refresh the tab and check location again.
        if (paused)
        {
            paused = false;
            presenter.refreshTab();
            requireLocationEnabled();
        }
    }

    @Override
    protected void onStop()
    {
        // The presenter is stopped while the activity is still fully started, before the
        // superclass tears down.
        presenter.onStop();
        super.onStop();
    }

    @Override
    public void onBackPressed()
    {
        // Back follows the same overlay-first order as the up arrow.
        handleBack();
    }

    @Override
    public void onTabShown()
    {
        // journeyType is 0 here unless the Intent supplied journey_type.
        presenter.applyJourneyType(journeyType);
    }

    @Override
    public void finishWithResult()
    {
        // Unlike closeTab, this returns RESULT_OK with an empty data Intent.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void showError(String error)
    {
        showErrorDialog(R.string.error, error);
    }

    @Override
    public void showOpenTabError(String errorMessage)
    {
        // When isActive is false, no dialog is built and the error is dropped.
        if (!isActive)
        {
            return;
        }
        // The server's error text fills the placeholder in unable_to_open_tab.
        String message = String.format(getResources().getString(R.string.unable_to_open_tab),
                errorMessage);
        // The dialog cannot be cancelled, so pressing OK is the only way out, and OK finishes this
        // screen.
        new AlertDialog.Builder(new ContextThemeWrapper(this,  R.style.AlertDialogCustom))
                .setTitle(R.string.tab_error).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        ViewTab.this.finish();
                    }
                }).show();
    }

    /**
     * Always clears the friend selection, hides the spinner and avatar overlay, and turns
     * pull-to-refresh back on. It then branches: not allowed shows a warning and stays; allowed
     * with exitToHome goes to BottomBarPager; allowed without exitToHome just stays on the
     * refreshed screen.
     */
    @Override
    public void onRemoveUserResult(boolean allowed, boolean exitToHome)
    {
        findViewById(R.id.spinner).setVisibility(View.GONE);
        binding.friendsOnTab.selectedUserId = -1;
        binding.friendsOnTab.refreshSelection(); /* Update views */
        // Cleared after refreshSelection, so handleBack will not treat the avatar as still
        // selected.
        binding.friendsOnTab.avatarSelected = false;
        binding.swipeRefresh.setEnabled(true);

        /* Hide the avatar overlay */
        binding.avatarOverlay.root.startAnimation(slideDownAnim);
        binding.avatarOverlay.root.setVisibility(View.GONE);

        /* Handle result */
        if (!allowed)
        {
          /* Show warning that user cannot be removed from tab */
            showErrorDialog(R.string.remove_from_tab, getString(R.string.user_cannot_be_removed_from_tab));
        }
        else if (exitToHome)
        {
            Intent intent = new Intent(ViewTab.this, BottomBarPager.class);
            // CLEAR_TOP brings an existing BottomBarPager forward and drops the activities above
            // it. finish then removes this screen as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void showFriends()
    {
        // Set before the tab is handed over, so the list is drawn with the current removable rule.
        binding.friendsOnTab.setRemovable(presenter.canRemoveFriends());
        binding.friendsOnTab.setUserTabsOnView(presenter.getTab());
    }

    @Override
    public void showTabItems()
    {
        binding.tabItems.setTab(presenter.getTab());
    }

    @Override
    public void hideMainActionButton()
    {
        binding.mainActionButton.setVisibility(View.GONE);
    }

    /**
     * Called when tab data arrives. It stops the pull-to-refresh spinner and updates what depends
     * on the amounts.
     */
    @Override
    public void updateAmounts(Double amountDue, Double tabBalance)
    {
      /* Stop drop down loading spinner */
        binding.swipeRefresh.setRefreshing(false);

        /** Setup drop down button visibility */
        binding.showItemsButton.setVisibility(AppHelper.isPositive(amountDue) ? View.VISIBLE : View.GONE);
        binding.amountLayout.setEnabled(AppHelper.isPositive(amountDue));

        /* Show the tab balance */
        if (AppHelper.isSet(tabBalance))
        {
            binding.amount.setText(MoneyFormat.formatPounds().format(tabBalance));
        }

        /* Expand the tab items for journey type 4 */
        if (journeyType == 4 && !binding.tabItems.isExpanded())
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    presenter.onItemsToggled(binding.tabItems.isExpanded());
                }
            }, 350);
        }
        // Re-runs onCreateOptionsMenu so the cancel item follows the latest presenter.canCancelTab().
        invalidateOptionsMenu();
    }

    @Override
    public void showTabCodeAndOwner(String code, String ownerName)
    {
        // Overwrites any text; colours come from showCashback.
        binding.tabCode.setText(code);
        binding.tabOwnerName.setText(ownerName);
    }

    @Override
    public void showTitle(String title)
    {
        // Titles are dropped when no action bar is attached.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void showSubtitle(String subtitle)
    {
        if (getSupportActionBar() != null)
        {
            // The credit string is prefixed, so a subtitle of "5.00" shows as the credit label, a
            // colon, and 5.00.
            getSupportActionBar().setSubtitle(getString(R.string.credit) + ": " + subtitle);
        }
    }

    @Override
    public void showLoadingViews()
    {
        binding.tabLoadingViews.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingViews()
    {
        binding.tabLoadingViews.setVisibility(View.GONE);
    }

    /**
     * Skipped entirely for journey type 4. The campaign is looked up by venue and tab. A match
     * turns the tab number and code pastel orange and shows the icon; nothing here turns them
     * back.
     */
    @Override
    public void showCashback(int venueId, int tabId)
    {
      /* Check for cashback campaigns */
        if (journeyType != 4)
        {
            CashbackCampaign campaign = new CashbackCampaignStore().findByVenueAndTime(venueId, tabId);
            if (campaign != null)
            {
                /* Update font style with cashback styled colors */
                int lightOrange = ContextCompat.getColor(this, R.color.pastel_orange);
                binding.tabNumberTitle.setTextColor(lightOrange);
                binding.tabCode.setTextColor(lightOrange);
                binding.cashbackIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void updatePendingState(Double amountDue)
    {
        // The banner text is picked before the show or hide decision, so it is right whichever way
        // the banner animates.
        binding.tellYourServer.setText(presenter.isIntegrated() ? getString(R.string.pending_integrated) : getString(R.string.pending_non_integrated));
        /** Animate add/removal of the pending state */
        if (AppHelper.isZeroOrNegative(amountDue))
        {
            showPendingBanner();
        }
        else
        {
            hidePendingBanner();
        }
    }

    public boolean isLeavingDisabled()
    {
        // Leaving is disabled exactly while the presenter reports a balance.
        return presenter.hasBalance();
    }

    private void showPendingBanner()
    {
        // Skips the animation when the banner is already shown, so repeated updates don't
        // restart it. A hidden banner is either gone or collapsed to height 0.
        if (binding.tellYourServer.getVisibility() != View.VISIBLE || binding.tellYourServer.getLayoutParams().height == 0)
        {
            // Grows the banner from 0 to the height measured in onCreate over 500; the final
            // argument is true here and false when hiding.
            ViewAnimations.animateHeightAndShow(binding.tellYourServer, 0, contentHeight, 500, true);
        }
    }

    private void hidePendingBanner()
    {
        // Only animates while a measured height is held and the banner is not already collapsed,
        // so a second hide call does nothing. contentHeight is kept for the next show.
        if (contentHeight > 0 && binding.tellYourServer.getLayoutParams().height != 0)
        {
            // Shrinks from the measured height back to 0, mirroring showPendingBanner.
            ViewAnimations.animateHeightAndShow(binding.tellYourServer, contentHeight, 0, 500, false);
        }
    }

    @Override
    public void refreshFriends(boolean userHasLeft)
    {
        // The list is rebuilt only after someone has left, or once the presenter reports the tab
        // inactive. Other updates keep the current avatars and selection.
        if (userHasLeft || !presenter.isActive())
        {
            binding.friendsOnTab.setUserTabsOnView(presenter.getTab());
        }
    }

    @Override
    public void setPayButton(boolean activeTab)
    {
        // Sets the label that onPayClicked later compares against tab_paid and tab_closed.
        if (activeTab)
        {
            binding.mainActionButton.setText(R.string.tab_paid);
        }
        else
        {
            binding.mainActionButton.setText(R.string.tab_closed);
        }
        // Same colours as resetPayButton, so only the label tells the states apart.
        binding.mainActionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.warm_purple));
        binding.mainActionButton.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    @Override
    public void resetPayButton()
    {
        binding.mainActionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.warm_purple));
        binding.mainActionButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        // Restores the default label, which onPayClicked compares against pay_now.
        binding.mainActionButton.setText(R.string.pay_now);
    }

    @Override
    public void showPendingDialog(Bundle bundle)
    {
        /** Track the screen view */
        final String trackLabel = presenter.isIntegrated() ? "integrated" : "tablet";
        new ScreenTracker(this).trackItemView(getClass().getSimpleName(), trackLabel, presenter.getTab().getId());

        TabPendingDialog pendingDialog = new TabPendingDialog();
        // The caller's bundle becomes the dialog's arguments unchanged.
        pendingDialog.setArguments(bundle);
        pendingDialog.showIn(this);
    }

    @Override
    public void toggleItemsArrow(boolean tabHasItems)
    {
        // Flips the list's expansion and rotates the arrow to match tabHasItems.
        binding.tabItems.toggleExpansion();
        ViewAnimations.rotateArrow(binding.showItemsButton, tabHasItems);

        // Pull-to-refresh stays enabled only when the tab has items. It is switched back on in
        // onRemoveUserResult.
        if (tabHasItems)
        {
            binding.swipeRefresh.setEnabled(true);
        }
        else
        {
            binding.swipeRefresh.setEnabled(false);
        }
    }

    @Override
    public void showPaymentOptions()
    {
        new ScreenTracker(this).trackScreen("SelectPaymentType");

        // The presenter is put into its loading state while the overlay is open. handleBack calls
        // hideLoading when it closes it.
        presenter.showLoading();

        // Drops any slide-down still running, so the slide-up starts cleanly.
        binding.paymentOverlay.root.clearAnimation();
        binding.paymentOverlay.root.startAnimation(slideUpAnim);
        binding.paymentOverlay.root.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePaymentOptions()
    {
        // Hides without animation or hideLoading, unlike handleBack.
        binding.paymentOverlay.root.setVisibility(View.GONE);
    }

    @Override
    public void setPayAnAmountText()
    {
        binding.paymentOverlay.selectItemsButton.setText(getString(R.string.pay_an_amount));
    }

    @Override
    public void disablePayAnAmount()
    {
        // Only disables the button. No method here turns it back on.
        binding.paymentOverlay.selectItemsButton.setEnabled(false);
    }

    @Override
    public void setPayRemainingText()
    {
        binding.paymentOverlay.payAllButton.setText(getString(R.string.pay_remaining_balance));
    }

    @Override
    public void openAddFriends(int tabId, Location location, String venueName)
    {
        // AddFriendsToTab is started without waiting for a result, unlike the payment screens.
        Intent addFriendsIntent = new Intent(this, AddFriendsToTab.class);
        addFriendsIntent.putExtra("tab_id", tabId);
        addFriendsIntent.putExtra("location", location);
        addFriendsIntent.putExtra("venue_name", venueName);
        startActivity(addFriendsIntent);
    }

    @Override
    public void openSplitBill(int tabId, int venueId, Double amountDue)
    {
        // All four payment screens are started for a result with request code 8 and receive
        // tab_id, venue_id and amount_due.
        Intent intent = new Intent(this, SplitBill.class);
        intent.putExtra("tab_id", tabId);
        intent.putExtra("venue_id", venueId);
        intent.putExtra("amount_due", amountDue);
        startActivityForResult(intent, 8);
    }

    @Override
    public void openPaymentSummary(int tabId, int venueId, Double amountDue)
    {
        Intent intent = new Intent(this, PaymentSummary.class);
        intent.putExtra("tab_id", tabId);
        intent.putExtra("venue_id", venueId);
        // Only this screen gets condition "pay_all".
        intent.putExtra("condition", "pay_all");
        intent.putExtra("amount_due", amountDue);
        startActivityForResult(intent, 8);
    }

    @Override
    public void openSelectItems(int tabId, int venueId, Double amountDue)
    {
        Intent intent = new Intent(this, SelectItems.class);
        intent.putExtra("tab_id", tabId);
        intent.putExtra("venue_id", venueId);
        intent.putExtra("amount_due", amountDue);
        startActivityForResult(intent, 8);
    }

    @Override
    public void openPayAnAmount(int tabId, int venueId, Double amountDue, Double tabBalance)
    {
        // Besides the shared extras, this screen also gets tab_balance.
        Intent intent = new Intent(this, PayAnAmount.class);
        intent.putExtra("tab_id", tabId);
        intent.putExtra("venue_id", venueId);
        intent.putExtra("amount_due", amountDue);
        intent.putExtra("tab_balance", tabBalance);
        startActivityForResult(intent, 8);
    }

    /**
     * Closes at most one layer per call, in a fixed order: payment overlay, then selected avatar,
     * then the screen. With both overlays up, the first press hides payments, the second clears
     * the avatar, and the third calls closeTab.
     */
    @Override
    public void handleBack()
    {
      /* Close payment options if the drawer is open */
        if (binding.paymentOverlay.root.getVisibility() == View.VISIBLE)
        {
            binding.paymentOverlay.root.startAnimation(slideDownAnim);
            binding.paymentOverlay.root.setVisibility(View.GONE);
            // Undoes the showLoading from showPaymentOptions.
            presenter.hideLoading();
        }
        else if (binding.friendsOnTab.avatarSelected)
        {
            // Clears both selection fields and redraws before hiding, the same reset
            // onRemoveUserResult performs.
            binding.friendsOnTab.avatarSelected = false;
            binding.friendsOnTab.selectedUserId = -1;
            binding.friendsOnTab.refreshSelection();
            binding.avatarOverlay.root.startAnimation(slideDownAnim);
            binding.avatarOverlay.root.setVisibility(View.GONE);
            presenter.hideLoading();
        }
        else
        {
      /* Close the screen */
            closeTab();
        }
    }

    @Override
    public void showSpinner()
    {
        // Hidden again by onRemoveUserResult. The cancel and leave confirmations also show it.
        findViewById(R.id.spinner).setVisibility(View.VISIBLE);
    }

    @Override
    public void resetSelectedFriend()
    {
        // Unlike handleBack, this clears only the id: avatarSelected and the drawn selection stay
        // as they are.
        binding.friendsOnTab.selectedUserId = -1;
    }

    /**
     * Called before FriendOnTabView fills the avatar overlay for a person, which shows only the
     * parts that apply to them.
     */
    public void resetAvatarOverlay()
    {
        binding.avatarOverlay.vipBorder.setVisibility(View.GONE);
        binding.avatarOverlay.leaveTabButton.setVisibility(View.GONE);
        binding.avatarOverlay.removeUserButton.setVisibility(View.GONE);
    }

    @Override
    public void showOwnerRemovalError()
    {
        // Uses the same dialog title as the remove-user warning in onRemoveUserResult.
        showErrorDialog(R.string.remove_from_tab, getString(R.string.the_tab_owner_cannot_be_removed));
    }

    @Override
    public void closeTab()
    {
        // Sets RESULT_OK with no data Intent. handleBack and the presenter both end the screen
        // through here.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void confirmCancelTab(int venueId, int tabId)
    {
        /** Show different messages for cashback and non cashback */
        CashbackCampaign campaign = new CashbackCampaignStore().findByVenueAndTime(venueId, tabId);
        final boolean cashbackCampaignDetected = campaign != null;

        if (!isActive)
        {
            return;
        }

        /** Show confirmation alert */
        String message = cashbackCampaignDetected ? String.format(getString(R.string.confirm_cancel_tab_cashback),
                campaign.getAmountBasedOnType()) : getString(R.string.confirm_cancel_tab);
        new AlertDialog.Builder(new ContextThemeWrapper(this,  R.style.AlertDialogCustom))
                .setTitle(R.string.confirm_cancel_tab_title).setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Yes shows the spinner, then asks the presenter to cancel. No only
                        // dismisses the dialog.
                        findViewById(R.id.spinner).setVisibility(View.VISIBLE);
                        presenter.cancelTab();
                    }
                }).setNegativeButton(R.string.no, null).show();
    }

    @Override
    public void confirmLeaveTab()
    {
        // Like the other dialogs, nothing is shown when isActive is false.
        if (!isActive)
        {
            return;
        }
        // This dialog keeps the default cancelable setting, so back also dismisses it without
        // leaving.
        new AlertDialog.Builder(new ContextThemeWrapper(this,  R.style.AlertDialogCustom))
                .setTitle(R.string.leave_tab).setMessage(R.string.confirm_leave_tab)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Yes shows the spinner, then calls presenter.leaveTab.
                        findViewById(R.id.spinner).setVisibility(View.VISIBLE);
                        presenter.leaveTab();
                    }
                }).setNegativeButton(R.string.no, null).show();
    }
}
