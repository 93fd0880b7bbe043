/*
 * Sets up the toolbar, the one-time prompts (terms web view, VIP screen, new-terms prompt) and the
 * Intercom unread-count listener on every creation. Only on a first creation does it build the
 * pager and start LoadCurrentTabTask. That task's main-thread completion sets the Pay badge and
 * then calls handlePendingActions, which reads BranchPrefs and acts on at most one stored action.
 * Page changes all go through onMenuItemSelect, which posts a 200 ms delayed switch of bar, pager,
 * toolbar and analytics. pendingActions is assigned in handlePendingActions and used later by
 * JoinTabTask and ClaimTabTask, so those tasks must only start from there.
 */
package com.peltevio.navigation;

import app.api.ApiException;
import app.api.TabApi;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;

import app.repository.CreditCardStore;
import app.repository.PaymentStore;
import app.repository.TabStore;
import app.repository.UserStore;
import app.repository.UserTabStore;
import app.repository.VenueRepository;

import com.apptimize.Apptimize;
import com.peltevio.R;
import com.peltevio.activity.About;
import com.peltevio.activity.AddPaymentMethod;
import com.peltevio.activity.BaseActivity;
import com.peltevio.activity.EnterCode;
import com.peltevio.activity.PaymentMethods;
import com.peltevio.activity.TabReceipt;
import com.peltevio.activity.UserProfile;
import com.peltevio.activity.VipScreen;
import com.peltevio.app.CakeSettings;
import com.peltevio.app.LocalSettings;
import com.peltevio.pojo.Tab;
import com.peltevio.pojo.User;
import com.peltevio.pojo.UserTab;
import com.peltevio.util.BranchPrefs;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.NonSwipingViewPager;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UnreadConversationCountListener;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

/**
 * Hosts the four bottom-bar pages and handles pending deep-link actions once the current tab has
 * been looked up. Page indices 0 to 3 (Explore, Pay, Credit, Account) must match
 * TabPagerAdapter.getItem and the fixed indices in onMenuItemSelect.
 */
public class BottomBarPager extends BaseActivity implements UnreadConversationCountListener, BottomNavigation.OnMenuItemSelectionListener {

	private NonSwipingViewPager viewPager;
	private BottomNavigation bottomNavigation;
	/**
	 * Written on a background thread by LoadCurrentTabTask and read in onCurrentTabLoaded on the
	 * main thread after the task finishes.
	 */
	private Tab currentTab;
	/**
	 * Null until handlePendingActions runs; the join and claim tasks dereference it, which holds
	 * only because they are started from that method.
	 */
	private BranchPrefs pendingActions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottom_bar_pager);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		User user = new UserStore().findCurrentUser();
		// A missing user skips the terms check; only a known user who has not accepted the terms
		// gets web view 2.
		if (user != null && !user.hasAcceptedTerms()) {
			openWebView(2);
		}
		bottomNavigation = (BottomNavigation) findViewById(R.id.BottomNavigation);
		viewPager = (NonSwipingViewPager) findViewById(R.id.my_view_pager);
		bottomNavigation.setOnMenuItemClickListener(this);

		// the following actions executed only if it's the first call, and not after app recreation
		if (savedInstanceState == null) {
			configureToolbar(null, false, true);
			viewPager.setOffscreenPageLimit(4);
			viewPager.setAdapter(createPagerAdapter());
			viewPager.setCurrentItem(0);
			// The task started next is the only route to handlePendingActions, so stored deep-link
			// actions run only on a fresh creation, not after recreation.
			bottomNavigation.setDefaultSelectedIndex(0);

			//refresh badge
			new LoadCurrentTabTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}

		// Defaults to 0 when the extra is absent; only the value 10 opens the conversations list.
		int extraInt = getIntent().getIntExtra("journey_type", 0);
		showConversationsList(extraInt == 10);
		// Registered on every creation and removed in onDestroy. The initial count sets the Account
		// badge now, and onCountUpdate keeps it current after that.
		Intercom.client().addUnreadConversationCountListener(this);
		int unreadConversationCount = Intercom.client().getUnreadConversationCount();
		setAccountBadgeVisible(unreadConversationCount > 0);

		// Each of these two calls may start another screen on top of this one (VipScreen or a web
		// view).
		applyUserTargeting();

		showPromptIfNeeded();
	}

	@Override
	protected void onDestroy() {
		// Balances the listener that every onCreate adds.
		Intercom.client().removeUnreadConversationCountListener(this);
		super.onDestroy();
	}

	private void showConversationsList(boolean shouldShow) {

	    if (shouldShow) Intercom.client().displayConversationsList();
	}

	private PagerAdapter createPagerAdapter() {
		return new TabPagerAdapter(getSupportFragmentManager());
	}

	/**
	 * Checks the stored actions in a fixed priority; only the first matching branch runs. Clearing
	 * differs by branch: the tab-join branch clears only when JoinTabTask succeeds, the treat-code
	 * branch does not clear here, and the payment-rate branch clears either directly or after the
	 * claim.
	 */
	private void handlePendingActions() {
		pendingActions = new BranchPrefs(this);
		if (pendingActions.getTabId() > 0) {
			if (new CreditCardStore().hasValidCards()) {
				// The array contents are unused; joinTab reads the tab id and secret key from
				// pendingActions.
				new JoinTabTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
			}
			else showAddPaymentMethodDialog();
		}
		else if (pendingActions.getVenueIdRedirect() > 0) {
			// go to venue
			openVenueProfile(pendingActions.getVenueIdRedirect());
			pendingActions.clearSettings();
		}
		else if (pendingActions.getPaymentIdRedirect() > 0) {
			// show payment details
			int paymentId = pendingActions.getPaymentIdRedirect();
			PaymentStore store = new PaymentStore();
			// The receipt opens only if the payment exists in the local store, but the settings
			// are cleared either way.
			if (store.findById(paymentId) != null) openTabReceipt(paymentId);
			pendingActions.clearSettings();
		}
		else if (pendingActions.isOpenTreatsWallet()) {
			selectCreditTab();
            pendingActions.clearSettings();
		}
        else if (pendingActions.getTreatCode() != null) {
            openEnterCode();
        }
		else if (pendingActions.getGoToScreen() > -1) {
			// Values 1 to 3 switch pages and 4, 5, 7, 8 and 9 open other screens. Any other value,
			// such as 6, only clears the settings. Here 3 means Account, while in onNewIntent 3
			// means Credit.
			switch (pendingActions.getGoToScreen()) {
				case 1:
					onMenuItemSelect(R.id.menu_explore, 0, false);
					break;
				case 2:
					onMenuItemSelect(R.id.menu_pay, 1, false);
					break;
				case 3:
					onMenuItemSelect(R.id.menu_account, 3, false);
					break;
				case 4:
					startActivity(new Intent(this, About.class));
					break;
				case 5:
					Intercom.client().displayMessenger();
					break;
				case 7:
					startActivity(new Intent(this, UserProfile.class));
					break;
				case 8:
					startActivity(new Intent(this, PaymentMethods.class));
					break;
				case 9:
					openWebView(10);
					break;
				default:
					break;
			}
			pendingActions.clearSettings();
		}
		else if (pendingActions.getPaymentRate() > 0) {
			// The stored value is a tab id, which is used to look up both the link and the tab.
			int tabId = pendingActions.getPaymentRate();
			// check if user is linked to the tab.
			User currentUser = new UserStore().findCurrentUser();
			UserTab linkedTab = new UserTabStore().findByTabAndUser(tabId, currentUser.getId());
			Tab tab = new TabStore().findById(tabId);
			// The rating screen opens directly only when the tab is stored locally, is not
			// reviewed and is already linked to the user. Otherwise ClaimTabTask claims the tab
			// first, rechecks the review state and clears the settings. Example: a tab that is
			// stored but not linked goes through the claim.
			if (tab != null && !tab.isReviewed() && linkedTab != null) {
				openRateVenue(tabId, tab.getVenueId());
				pendingActions.clearSettings();
			}
			else new ClaimTabTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{tabId, null, null});
		}
	}

	@Override
	public void onCountUpdate(int unreadConversationCount) {
		// Intercom callback. A count of 0 removes the Account badge; any positive count, such as
		// 3, shows it.
		setAccountBadgeVisible(unreadConversationCount > 0);
	}

	@Override
	public void onMenuItemReselect(int itemId, int position, boolean fromUser) { }

	@Override
	public void onMenuItemSelect(int itemId, int position, boolean fromUser) {
		// Only itemId decides the page; position and fromUser are not read, and each case
		// hard-codes its index. The runnable sets the bar's selected index itself, because calls
		// from deep links and onNewIntent do not come from the bar. A new Handler binds to the
		// caller's looper, so callers must be on the main thread.
		switch (itemId) {
			case R.id.menu_explore:
				// switch page after a short delay
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bottomNavigation.setSelectedIndex(0, true);
						viewPager.setCurrentItem(0, false);
						configureToolbar(null, false, true);
						new ScreenTracker(BottomBarPager.this).trackEvent(getClass().getSimpleName(), "Explore pressed");
					}
				}, 200);
				break;
			case R.id.menu_pay:
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bottomNavigation.setSelectedIndex(1, true);
						viewPager.setCurrentItem(1, false);
						configureToolbar(null, false, true);
						new ScreenTracker(BottomBarPager.this).trackEvent(getClass().getSimpleName(), "Pay pressed");
					}
				}, 200);
				break;
			case R.id.menu_credit:
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bottomNavigation.setSelectedIndex(2, true);
						viewPager.setCurrentItem(2, false);
						// Credit and Account show a title without the logo; Explore and Pay show
						// the logo without a title.
						configureToolbar(getString(R.string.credit_balance), true, false);
						new ScreenTracker(BottomBarPager.this).trackEvent(getClass().getSimpleName(), "Credit pressed");
					}
				}, 200);
				break;
			case R.id.menu_account:
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bottomNavigation.setSelectedIndex(3, true);
						viewPager.setCurrentItem(3, false);
						// Requires a current user in UserStore; the toolbar title is that user's
						// full name.
						configureToolbar(new UserStore().findCurrentUser().getFullName(), true, false);
						new ScreenTracker(BottomBarPager.this).trackEvent(getClass().getSimpleName(), "My Account pressed");
					}
				}, 200);
				break;
		}
	}

	/**
	 * Does nothing when there is no support action bar. Otherwise it re-shows a hidden bar before
	 * applying the title and logo settings.
	 */
	private void configureToolbar(String title, boolean showTitle, boolean showLogo) {
		if (getSupportActionBar() != null) {
			if (!getSupportActionBar().isShowing()) getSupportActionBar().show();
			getSupportActionBar().setDisplayShowTitleEnabled(showTitle);
			getSupportActionBar().setTitle(title == null ? null : title);
			getSupportActionBar().setLogo(R.drawable.ic_cake_toolbar);
			getSupportActionBar().setDisplayUseLogoEnabled(showLogo);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishes the activity even when the superclass call only popped a fragment back-stack
		// entry.
		finish();
	}

	/**
	 * Shows or removes the badge on the Pay item by its menu id.
	 */
	public void setPayBadgeVisible(boolean visible) {
		if (visible) bottomNavigation.getBadgeProvider().show(R.id.menu_pay);
		else bottomNavigation.getBadgeProvider().remove(R.id.menu_pay);
	}

	private void setAccountBadgeVisible(boolean visible) {
		if (visible) bottomNavigation.getBadgeProvider().show(R.id.menu_account);
		else bottomNavigation.getBadgeProvider().remove(R.id.menu_account);
	}

	/**
	 * Shown when a deep-linked tab join needs a card. The positive button opens AddPaymentMethod
	 * with journey_type 6. The pending settings are left in place.
	 */
	private void showAddPaymentMethodDialog() {
		if (!isFinishing()) new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setTitle(R.string.add_payment_method)
				.setMessage(R.string.deeplink_tab_payment_card_required)
				.setPositiveButton(R.string.add_method_normal,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// start intent
								Intent intent = new Intent(BottomBarPager.this, AddPaymentMethod.class);
								intent.putExtra(
										"journey_type",
										6
								);
								startActivity(intent);
							}
						}
				).setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * The Yes button looks up the current tab again from TabStore. Its local variable shadows the
	 * currentTab field.
	 */
	private void showAddedToTabDialog() {
		if (!isFinishing()) new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setTitle(R.string.added_to_tab)
				.setMessage(R.string.added_to_tab_message)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// start intent
								Tab currentTab = new TabStore().findCurrentUserTab();
								openTabScreen(currentTab);
							}
						}
				).setNegativeButton(R.string.no, null)
				.show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri data = intent.getData();
		if (data != null) {
			// Only values 1 to 4 switch pages. Any other number, a missing one or one that is not a
			// number is ignored.
			int screen;
			try {
				// A missing "goto" parameter gives parseInt a null string, which throws
				// NumberFormatException and becomes -1. The value 0 passes the check below but
				// matches no case.
				screen = Integer.parseInt(data.getQueryParameter("goto"));
			} catch (NumberFormatException e) {
				screen = -1;
			}
			if (screen > -1) {
				switch (screen) {
					case 1: onMenuItemSelect(R.id.menu_explore, 0, false); break;
					case 2: onMenuItemSelect(R.id.menu_pay, 1, false); break;
					// Here 3 selects Credit, unlike the goTo mapping in handlePendingActions.
					case 3: onMenuItemSelect(R.id.menu_credit, 2, false); break;
					case 4: onMenuItemSelect(R.id.menu_account, 3, false); break;
				}
			}
		}
	}

	private void openTabReceipt(int paymentId) {
		Intent intent = new Intent(this, TabReceipt.class);
		intent.putExtra("payment_id", paymentId);
		startActivity(intent);
	}

	private void selectCreditTab() {
		onMenuItemSelect(R.id.menu_credit, 2, false);
	}

	private void openEnterCode() {
		startActivityForResult(new Intent(this, EnterCode.class), 200);
	}

	/**
	 * The task is untyped. The cast to Integer[] works only because handlePendingActions passes an
	 * Integer array. tabId is kept in a field so that the main-thread result handler can use it.
	 */
	private class ClaimTabTask extends AsyncTask {

		private int tabId;

		@Override
		protected Object doInBackground(Object[] params) {
			return claimTab((Integer[]) params);
		}

		@Override
		protected void onPostExecute(Object obj) {
			onClaimResult((Boolean) obj);
		}

		protected Boolean claimTab(Integer... params) {
			tabId = params[0];
			Boolean success = true;

			try {
				TabApi api = new TabApi(BottomBarPager.this);
				api.claimTab(tabId);
			}
			catch (ApiException e) {
				// A failed claim returns false, so no rating screen opens, but the settings are
				// still cleared below.
				e.printStackTrace();
				success = false;
			}
			return success;
		}

		protected void onClaimResult(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Tab tab = new TabStore().findById(tabId);
				// Even after a successful claim, the rating screen opens only if the tab is now
				// stored locally and not reviewed.
				if (tab != null && !tab.isReviewed())
					openRateVenue(tabId, tab.getVenueId());
			}
			pendingActions.clearSettings();
		}
	}

	/**
	 * Returns false without calling the API when the stored tab id is not positive or the secret
	 * key is null. The settings are cleared only on success, so a failed join stays stored for the
	 * next fresh creation.
	 */
	private class JoinTabTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return joinTab((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object obj) {
			onTabJoined((Boolean) obj);
		}

		protected Boolean joinTab(Void... params) {
			int tabId = pendingActions.getTabId();
			String key = pendingActions.getSecretKey();
			boolean success;
			if (tabId > 0 && key != null) {
				try {
					TabApi api = new TabApi(BottomBarPager.this);
					api.joinTab(tabId, key);
					success = true;
				}
				catch (ApiException e) {
					success = false;
				}
			}
			else success = false;
			return success;
		}

		protected void onTabJoined(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				showAddedToTabDialog();
				pendingActions.clearSettings();
			}
		}
	}

	/**
	 * Marks the new terms as shown before opening web view 13, so the prompt appears once even if
	 * the web view is left without reading it.
	 */
	private void showPromptIfNeeded() {
		LocalSettings settings = new LocalSettings(this);
		if (settings.shouldShowNewTerms()) {
			new LocalSettings(this).setNewTermsShown();
			openWebView(13);
		}
	}

	/**
	 * Runs the current-tab lookup off the main thread. The badge and pending-action handling run
	 * afterwards in onPostExecute.
	 */
	private class LoadCurrentTabTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return loadCurrentTab((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object obj) {
			onCurrentTabLoaded((Boolean) obj);
		}

		protected Boolean loadCurrentTab(Void... params) {
			currentTab = null;
			currentTab = new TabStore().findCurrentUserTab();
			return true;
		}

		protected void onCurrentTabLoaded(Boolean result) {
			// With no current tab and no venues within the configured radius, only the Pay badge
			// is cleared. Otherwise the Pay page is selected (the handler ignores the 2 passed as
			// position and uses index 1), and the badge shows only if a tab exists.
			if (currentTab == null && !new VenueRepository().hasVenuesNearby(new CakeSettings(BottomBarPager.this).getVenueNearbyRadius()))
				setPayBadgeVisible(false);
			else {
				onMenuItemSelect(R.id.menu_pay, 2, false);
				setPayBadgeVisible(currentTab != null);
			}
			// Runs after the Pay switch has been posted. A page switch from a pending action is
			// then posted later with the same 200 ms delay, so it runs last and wins.
			handlePendingActions();
		}
	}

	/**
	 * Positions must match the fixed indices in onMenuItemSelect: 0 Explore, 1 Pay, 2 Credit,
	 * 3 Account. Any other position returns null.
	 */
	private static class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		/**
		 * Fixed at four pages; getItem returns null for any other position.
		 */
		@Override public int getCount() { return 4; }
		@Override
		public Fragment getItem(int position) {
			BaseTabFragment fragment;
			switch (position) {
				case 0: {
					fragment = new ExploreFragment();
					break;
				}
				case 1: {
					fragment = new PayFragment();
					break;
				}
				case 2: {
					fragment = new CreditFragment();
					break;
				}
				case 3: {
					fragment = new AccountFragment();
					break;
				}
				default:
					fragment = null;
			}
			return fragment;
		}
	}

	/**
	 * Does nothing when there is no current user. Otherwise the user id becomes the Apptimize
	 * targeting id. The VIP flag is saved before VipScreen starts, so a VIP user sees the overlay
	 * only once.
	 */
	private void applyUserTargeting(){
		LocalSettings settings = new LocalSettings(this);
		boolean isVipOverlayShown = settings.isVipOverlay();
		User currentUser = new UserStore().findCurrentUser();
		if(currentUser != null) {
			Apptimize.setPilotTargetingId(String.valueOf(currentUser.getId()));

			if(currentUser.isVip() && !isVipOverlayShown){
				settings.setVipOverlay(true);

				Intent intent = new Intent(this, VipScreen.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_up_in, R.anim.stay);
			}
		}

	}
}
