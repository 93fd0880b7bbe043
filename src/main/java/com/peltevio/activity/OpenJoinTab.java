/*
 * Shows the open tabs at one venue in a grid and lets the user start a new tab or ask to join one.
 * onCreate reads the venue id, name and image URL from the intent extras, fills the grid from
 * TabStore and starts a credit load for the subtitle. If a stored user tab is active, it may jump
 * straight to the pending-join screen. onStart loads the venue on a background task; the start and
 * payment paths wait until venue is set. A grid tap records selectedPosition, which the join,
 * confirm and payment steps read back through the adapter.
 */
package com.peltevio.activity;

import app.api.ApiException;
import app.api.TabApi;
import app.api.UserTabApi;
import app.api.VenueApi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.RefreshCallback;

import app.repository.CashbackCampaignStore;
import app.repository.CreditCardStore;
import app.repository.TabStore;
import app.repository.UserStore;
import app.repository.UserTabStore;
import app.repository.VenueRepository;

import app.task.LoadCreditsTask;

import app.image.ImageLoader;

import com.peltevio.R;
import com.peltevio.pojo.CashbackCampaign;
import com.peltevio.pojo.Tab;
import com.peltevio.pojo.User;
import com.peltevio.pojo.UserTab;
import com.peltevio.pojo.Venue;
import com.peltevio.util.AppHelper;
import com.peltevio.util.ScreenTracker;
import com.peltevio.util.VenueTabLauncher;
import com.peltevio.view.FontManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Lets the user choose a tab at a venue to join, or start a new one
 */
public class OpenJoinTab extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, RefreshCallback {

	/**
	 * Written by LoadVenueTask on a background thread and read on the UI thread. It stays null
	 * until that load succeeds, and createTab and handleJoinRequest show a wait message while it
	 * is.
	 */
	private volatile Venue venue;
	/**
	 * Comes from the venue_id extra; Bundle.getInt gives 0 when the extra is absent. It keys the
	 * TabStore, CashbackCampaignStore and VenueApi lookups here.
	 */
	private int venueId;
	private GridView gridView;
	private TabAdapter adapter;
	private SwipeRefreshLayout swipeRefresh;

	// Transient data
	private String tabOwnerName;
	/**
	 * Grid index of the tab the user tapped, or -1 when nothing is picked. It is set to -1 in
	 * onCreate and when the join dialog is declined. getSelectedTabId, getSelectedOwnerImageUrl
	 * and isSelectedOwnerVip index the adapter with it, so they run only after a tap.
	 */
	private int selectedPosition;
	private String venueImageUrl;
	/**
	 * True while a FetchTabsTask is between onPreExecute and onPostExecute; onRefresh checks it so
	 * a pull does not start a second fetch.
	 */
	private boolean loading;
	private ImageView refreshIcon;
	/**
	 * Used for the add-payment prompt in handleJoinRequest and for opening a newly started tab in
	 * finishAfterStart.
	 */
	private volatile VenueTabLauncher joinHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_open_join_tab);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		initLocationTracker();

		// The intent must carry extras, because getExtras() is dereferenced directly for all three
		// values.
		venueId = getIntent().getExtras().getInt("venue_id");
		String venueName = getIntent().getExtras().getString("venue_name");
		venueImageUrl = getIntent().getExtras().getString("venue_image_url");

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(venueName);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setSubtitle(AppHelper.formatCreditBalance(this));
		}

		selectedPosition = -1;

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeRefresh.setOnRefreshListener(this);
		// A pull of only 10 pixels is enough to trigger onRefresh.
		swipeRefresh.setDistanceToTriggerSync(10);


		// Builds the grid from locally stored tabs only; fresher data reaches it later through
		// FetchTabsTask and refreshTabList.
		initTabList(); // initialize tab list
		new LoadCreditsTask(this, new RefreshCallback() {
			@Override
			public void onRefresh() {
				refreshCreditSubtitle();
			}
		}).execute(); // init credits

		// Runs last, after the grid and credit load are set up. If a stored tab is active,
		// restoreTab can open PendingJoinTab and finish this activity during onCreate.
		restoreActiveTab();
	}

	private void restoreActiveTab() {
		// See if any tabs are active

		UserTab tab = new UserTabStore().findFirstActiveUserTab();
		if (tab != null) {
			restoreTab(tab);
		}

	}

	/**
	 * Formats the credit balance with AppHelper and hands it to the action bar again, as onCreate
	 * does. The credit refresh calls it once the balance has loaded.
	 */
	public void refreshCreditSubtitle() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setSubtitle(AppHelper.formatCreditBalance(this));
		}
	}

	/**
	 * Opens the pending screen only when the stored tab, its owner and its venue are found, the
	 * venue name and owner image URL are non-null, and the tab id is non-zero. The owner's short
	 * name may be null.
	 */
	private void restoreTab(UserTab tab) {
		Tab tabObj = new TabStore().findById(tab.getTabId());
		if (tabObj != null) {
			User tabOwner = new UserStore().findById(tabObj.getOwnerId());

			Venue venue = new VenueRepository().findById(tabObj.getVenueId());
			if (tabOwner != null && venue != null) {
				String tabOwnerShortName = tabOwner.getShortName();
				String tabOwnerImageUrl = tabOwner.getImageUrl();

				String venueName = venue.getName();
				boolean ownerVipStatus = tabOwner.isVip();

				if (venueName != null && tabOwnerImageUrl != null && tab.getTabId() != 0) {
					openPendingJoinTab(venueName, tabOwnerShortName, tabOwnerImageUrl, tab.getTabId(), ownerVipStatus);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: // "Back" toolbar button
				finish(); // close current activity (return to parent)
				break;
		}
		// Returns true for every item, so no menu selection reaches the default handling.
		return true;
	}

	@Override
	protected void onStart() {
		// A venue load starts on every onStart, so returning to this screen reloads the venue and
		// rebuilds joinHelper.
		super.onStart();

		// Load venue in background
		new LoadVenueTask().execute();
	}

	@Override
	public void onRefreshRequested() {
		super.onRefreshRequested();

		// Unlike onRefresh, this path does not check loading before fetching.
		new FetchTabsTask().execute();
	}

	@Override
	public void onRefresh() {

		new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Pulled to refresh on open join tab");

		// A pull during a running fetch only hides the spinner again; the running task rebuilds
		// the list when it ends.
		if (loading) {
			swipeRefresh.setRefreshing(false);
		} else {
			swipeRefresh.setRefreshing(true);
			new FetchTabsTask().execute();
		}
	}

	private void initTabList() {
		TabStore tabStore = new TabStore();
		// The adapter keeps this list until refreshTabList replaces it with a new query result.
		adapter = new TabAdapter(this, tabStore.listOpenByVenue(venueId));

		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		RelativeLayout emptyLayout = (RelativeLayout) findViewById(R.id.empty_view);
		refreshIcon = (ImageView) findViewById(R.id.refresh_icon);
		// The empty view doubles as a reload button, handled by onClick under R.id.empty_view.
		emptyLayout.setOnClickListener(this); // it can reload itself
		TextView pullRefresh = (TextView) emptyLayout.findViewById(R.id.pull_refresh);
		pullRefresh.setTypeface(FontManager.loadSemiboldTypeface(this));
		// The grid shows emptyLayout in its place whenever the adapter reports zero tabs.
		gridView.setEmptyView(emptyLayout);

		ImageView imageView = (ImageView) findViewById(R.id.venue_image);
		Button startTabButton = (Button) findViewById(R.id.start_tab_btn);
		startTabButton.setOnClickListener(this);

		if (venueImageUrl != null && !venueImageUrl.isEmpty()) {
			ImageLoader.with(this).load(venueImageUrl).lifecycle(this).into(imageView);
		} else {
			// Use a default image
			ImageLoader.with(this).placeholder(R.color.background_white)
					.lifecycle(this).into(imageView);
		}

		TextView cashbackCampaign = (TextView) findViewById(R.id.cashback_info);

		CashbackCampaignStore campaignStore = new CashbackCampaignStore();
		// The cashback label is made visible only when the venue has a current campaign; otherwise
		// it keeps its layout visibility.
		CashbackCampaign campaign = campaignStore.findCurrentByVenue(venueId);

		if (campaign != null){
			cashbackCampaign.setVisibility(View.VISIBLE);
			cashbackCampaign.setText(campaign.getAmountBasedOnType());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start_tab_btn:
				new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Start a New Tab button pressed");
				// joinHelper is used in finishAfterStart. The venue null check in createTab also
				// covers it, because LoadVenueTask sets joinHelper before venue.
				if (createTab(venueId)) {
					finishAfterStart();
				}
				break;

			case R.id.empty_view:
				Animation continuousRotation = AnimationUtils.loadAnimation(this, R.anim.continuous_rotation);
				// The icon keeps rotating until refreshTabList clears its animation at the end of
				// the fetch.
				refreshIcon.startAnimation(continuousRotation);

				// There is no loading check here, so each tap starts its own fetch.
				new FetchTabsTask().execute();
				break;
		}
	}

	private void showJoinConfirmDialog() {
		// isStartAllowedFlag comes from BaseActivity. When it is false no dialog appears and the
		// selection stays set.
		if (isStartAllowedFlag) {
			// join_tab_confirm_message is a format string, filled with the owner's short name that
			// onItemClick stored.
			String message = String.format(getString(R.string.join_tab_confirm_message), tabOwnerName);
			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
					.setMessage(message)

					.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Declining clears the selection and redraws the grid.
							selectedPosition = -1;
							adapter.notifyDataSetChanged();
						}
					})

					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							requestJoin(); // carry out the operation on server
						}
					})
					.show();
		}
	}

	/**
	 * Must follow a successful createTab. The launcher opens the new tab with the flag true, then
	 * this activity finishes.
	 */
	private void finishAfterStart() {
		// Open the new tab
		joinHelper.openViewTabForwardingResult(true);
		finish(); // exit opening activity
	}

	/**
	 * Returns false and shows a wait message while venue is null. Otherwise it builds a fresh
	 * VenueTabLauncher and returns its canOpenTab result for 1, the venue id, the venue name and
	 * the current tabOwnerName.
	 */
	private boolean createTab(int venueId) {
		if (venue == null) {
			showResMessage(R.string.wait_for_venue_to_load);
			return false;
		}

		VenueTabLauncher starter = new VenueTabLauncher(this, venue);
		return starter.canOpenTab(
				1,
				venueId,
				venue.getName(),
				tabOwnerName
		);
	}

	private void refreshTabList() {
		// Set twice: this first call uses the old count, and the one after setTabs uses the new
		// count. Pull-to-refresh ends up enabled only while the rebuilt grid has rows. Example: 3
		// old tabs and 0 new ones leave it disabled, and tapping the empty view becomes the way to
		// reload.
		swipeRefresh.setEnabled(adapter.getCount()>0);
		swipeRefresh.setRefreshing(false);
		gridView.setVisibility(View.VISIBLE);

		// Rebuild the list by fetching all tabs/req for venue
		adapter.setTabs(new TabStore().listOpenByVenue(venueId));
		swipeRefresh.setEnabled(adapter.getCount()>0);
		// Stops the rotation that a tap on the empty view started.
		refreshIcon.clearAnimation();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Join an Existing Tab button pressed");

		// Get the tab, and owner of tab, user selected
		selectedPosition = position;
		adapter.notifyDataSetChanged();
		Tab selectedTab = adapter.getTab(position);
		// The owner's short name is kept in tabOwnerName for the dialogs and the payment prompt
		// that follow.
		tabOwnerName = new UserStore().findById(selectedTab.getOwnerId()).getShortName();
		handleJoinRequest();
	}

	/**
	 * Picks one outcome from the current user's stored UserTab for the selected tab. Requested and
	 * denied states are reported first, even without a card. With a valid card, pending or
	 * rejected confirm again through ConfirmTabTask, confirmed opens ViewTab, cancelled shows the
	 * cannot-join dialog, and no record asks to join. Without a card it waits for the venue, then
	 * offers to add a payment method. Example: no UserTab and a valid card lead to
	 * showJoinConfirmDialog and, on yes, to JoinTabTask.
	 */
	private void handleJoinRequest() {
		UserTab userTab = fetchRequestedTab();

		// Displays various conditions
		if (userTab != null && userTab.isRequested()) { // has already requested
			showResMessage(R.string.already_requested_join);
		} else if (userTab != null && userTab.isDenied()) { // join request denied
			showResMessage(R.string.join_request_denied);
		} else if (new CreditCardStore().hasValidCards()) { // can join - open dialog
			if (userTab != null && userTab.isPending()) { // requested but not yet confirmed
				confirmTab(userTab);
			} else if (userTab != null && userTab.isRejected()) {
				confirmTab(userTab);
			} else if (userTab != null && userTab.isConfirmed()) {
				openViewTab();
			} else if (userTab != null && userTab.hasCancelled()) {
				showCannotJoin();
			} else {
				showJoinConfirmDialog();
			}
		} else if (venue == null) { // the prompt below needs the venue, which is still loading
			showResMessage(R.string.wait_for_venue_to_load);
		} else { // has no active payment method, prompt to add one
			// The owner name is handed to joinHelper before it builds the dialog.
			joinHelper.setOwnerName(tabOwnerName);
			joinHelper.showAddPaymentDialog(R.string.join_payment_card_required, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The listener passes 2, the venue id, the selected tab id, the venue name,
					// the owner name and the owner image URL. All of these are read when the user
					// taps the button, not when the dialog opens.
					joinHelper.openAddPaymentMethod(
							2,
							venueId,
							getSelectedTabId(),
							venue.getName(),
							tabOwnerName,
							getSelectedOwnerImageUrl()
					);
				}
			}, false);
		}
	}

	private void confirmTab(UserTab userTab) {
		// Passes the UserTab's own id, not the tab id.
		new ConfirmTabTask().execute(userTab.getId());
	}

	private void requestJoin() {
		new JoinTabTask().execute();
	}

	private void showRefreshing() {
		swipeRefresh.setRefreshing(true);
	}

	/**
	 * Sends the join request for the selected tab off the UI thread. Afterwards it rebuilds the
	 * list and either moves to the pending screen or reports the failure.
	 */
	private class JoinTabTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Holds the ApiException message when the request fails; it stays null on success.
		 */
		private String errorMessage;

		@Override
		protected Boolean doInBackground(Void... params) {
			TabApi tabApi = new TabApi(OpenJoinTab.this);
			try {
				tabApi.requestJoinTab(getSelectedTabId());
			} catch (ApiException ex) {
				errorMessage = ex.getMessage();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// The list is rebuilt before any result is shown, whatever the outcome.
			refreshTabList(); // rebuild list

			if (success) {
				openPendingJoinTab(
						venue.getName(),
						tabOwnerName,
						getSelectedOwnerImageUrl(),
						getSelectedTabId(),
						isSelectedOwnerVip()
				);
			} else if (errorMessage != null){
				// unable_to_join_tab is a format string, filled with the server's message.
				String formattedMessage = String.format(
						getResources().getString(R.string.unable_to_join_tab),
						errorMessage
				);
				showAlert(formattedMessage);
			} else {
				// Reached when the ApiException carried no message.
				showResMessage(R.string.error_occurred_message);
			}
		}
	}

	/**
	 * Confirms an existing UserTab by its id and shows the spinner while it runs. On success it
	 * opens ViewTab; otherwise it shows the generic error.
	 */
	private class ConfirmTabTask extends AsyncTask<Integer, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showRefreshing();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			int userTabId = params[0]; // confirming the user tab, not the tab itself

			UserTabApi userTabApi = new UserTabApi(OpenJoinTab.this);

			try {
				userTabApi.confirmUserTab(userTabId); // confirm existing UserTab
			} catch (ApiException e) {
				// The failure is only logged; the caller gets false and shows a generic message.
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			refreshTabList(); // rebuild (may include new data)

			if (success) {
				openViewTab();
			} else {
				showResMessage(R.string.error_occurred_message);
			}
		}
	}

	/**
	 * Resolves selectedPosition through the adapter to the selected Tab's id.
	 */
	private int getSelectedTabId() {
		Tab selectedTab = adapter.getTab(selectedPosition);
		return selectedTab.getId();
	}

	private String getSelectedOwnerImageUrl() {
		return new UserStore().findById(adapter.getTab(selectedPosition).getOwnerId()).getImageUrl();
	}

	private boolean isSelectedOwnerVip() {
		return new UserStore().findById(adapter.getTab(selectedPosition).getOwnerId()).isVip();
	}

	/**
	 * Looks up the current user's UserTab for the selected tab. It returns null when the user has
	 * no record for that tab, which handleJoinRequest treats as a fresh join.
	 */
	private UserTab fetchRequestedTab() {
		UserStore userStore = new UserStore();
		UserTabStore userTabStore = new UserTabStore(); // to detect if already requested

		// Determines if there is already a pending/active request
		int tabId = getSelectedTabId();
		int userId = userStore.findCurrentUser().getId();
		return userTabStore.findByTabAndUser(tabId, userId); // can be null
	}

	private class FetchTabsTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// The spinner is shown only while swipe is enabled, that is, when the grid had rows at
			// the last rebuild. An empty grid relies on the rotating icon instead.
			if (swipeRefresh.isEnabled()) {
				showRefreshing();
			}
			loading = true;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// Refreshes the venue from the server using the current location. The call's
				// result is not read here; refreshTabList then rereads TabStore.
				new VenueApi(OpenJoinTab.this).loadVenue(locationTracker.getLocation(), venueId);
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// Cleared before the rebuild, so a pull right afterwards can start a new fetch.
			loading = false;
			refreshTabList();

			if (!success) {
				showErrorMessage();
			}
		}
	}

	/**
	 * Reads the venue from the local VenueRepository in the background and publishes it through
	 * joinHelper and venue. The task has no onPostExecute, so nothing on screen changes when it
	 * ends.
	 */
	private class LoadVenueTask extends AsyncTask<Void, Void, Boolean> {

		private Boolean loadVenue(Void... params) {

			// Load the object
			try {
				// joinHelper is assigned before venue, so once venue is seen set, joinHelper is too.
				Venue loaded = new VenueRepository().findById(venueId);
				joinHelper = new VenueTabLauncher(OpenJoinTab.this, loaded);
				// If findById returns null, venue stays null, and the start and payment paths keep
				// showing the wait message.
				venue = loaded;
			} catch (Exception ex) {
				// On an exception neither field is changed.
				ex.printStackTrace();
			}

			return false; // no action
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return loadVenue(params);
		}
	}

	/**
	 * Shown for a UserTab that has cancelled; cannot_join_tab_message is formatted with the
	 * selected owner's name.
	 */
	private void showCannotJoin() {
		String message = getString(R.string.cannot_join_tab_message);
		String formattedMessage = String.format(message, tabOwnerName);

		if (isStartAllowedFlag) {
			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
					.setTitle(R.string.cannot_join_tab)
					.setMessage(formattedMessage)

					.setPositiveButton(R.string.ok, null)
					.show();
		}
	}

	private void showResMessage(int resId) {
		String message = getString(resId);
		showAlert(message);
	}


	/**
	 * Every message dialog goes through here. When isStartAllowedFlag is false, the text is
	 * dropped without notice.
	 */
	private void showAlert(String alertText) {
		if (isStartAllowedFlag) {
			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
					.setTitle(R.string.join_tab)
					.setMessage(alertText)

					.setPositiveButton(R.string.ok, null)
					.show();
		}
	}

	/**
	 * FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to PendingJoinTab, and
	 * finish then removes this screen. restoreTab reaches it with stored values, and JoinTabTask
	 * with the selected tab's values.
	 */
	private void openPendingJoinTab(String venueName, String tabOwnerShortName, String tabOwnerImageUrl, int tabId, boolean isOwnerVip) {

		// Open join process with owner information

		Intent intent = new Intent(OpenJoinTab.this, PendingJoinTab.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		intent.putExtra("venue_name", venueName);
		intent.putExtra("tab_owner_name", tabOwnerShortName);
		intent.putExtra("tab_owner_imageurl", tabOwnerImageUrl);
		intent.putExtra("tab_id", tabId);
		intent.putExtra("tab_owner_vip_status", isOwnerVip);
		startActivity(intent);
		finish();
	}

	/**
	 * Opens ViewTab for this venue with joined set to true and forwards the result target the same
	 * way, then finishes.
	 */
	private void openViewTab() {

		Intent intent = new Intent(OpenJoinTab.this, ViewTab.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		intent.putExtra("venue_id", venueId);
		intent.putExtra("joined", true);
		startActivity(intent);
		finish();
	}

	/**
	 * Keeps the list reference it is given. setTabs replaces it and notifies the grid.
	 */
	private static class TabAdapter extends BaseAdapter {
		private List<Tab> tabs;
		private LayoutInflater inflater;

		private Context context;

		public TabAdapter(Context context, List<Tab> tabs) {
			this.context = context;
			this.tabs = tabs;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public Object getItem(int position) {
			return getTab(position);
		}

		public Tab getTab(int index) {
			return tabs.get(index);
		}

		void setTabs(List<Tab> tabs) {
			this.tabs = tabs;
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			// The grid's item id is the tab id.
			return tabs.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TabViewHolder holder;
			// Inflates a row only when no recycled one is offered. A recycled row carries its
			// TabViewHolder as its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.join_tab_row, parent, false);

				holder = new TabViewHolder();
				holder.profileImage = (CircleImageView) convertView.findViewById(R.id.profile_image);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (TabViewHolder)convertView.getTag();
			}

			Tab tab = tabs.get(position);
			UserStore userStore = new UserStore();
			// The owner is looked up in UserStore on every bind, recycled rows included.
			User tabOwner = userStore.findById(tab.getOwnerId().intValue());

			// Load the initialized view with data for this tab
			if (tabOwner.getImageUrl() != null && !tabOwner.getImageUrl().isEmpty()) {
				// A non-empty owner image URL is loaded with a circle crop and the account icon as
				// placeholder; otherwise only the placeholder is shown.
				ImageLoader.with(context).load(tabOwner.getImageUrl()).lifecycle(context).circleCrop()
						.placeholder(R.drawable.accounticon).into(holder.profileImage);
			} else {
				ImageLoader.with(context).placeholder(R.drawable.accounticon)
						.lifecycle(context).circleCrop().into(holder.profileImage);
			}
			holder.nameView.setText(tabOwner.getShortName());
			return convertView;
		}
	}

	/**
	 * Caches the row's image and name views, so getView needs no findViewById on recycled rows.
	 */
	static class TabViewHolder {
		CircleImageView profileImage;
		TextView nameView;
	}
}
