/*
 * Runs the pay tab: a swipe-to-refresh list that shows several nearby venues, one full-screen
 * venue, the user's active tab, or an empty state. VenueLoadTask reads the current user's tab off
 * the UI thread and then sets activeTab and hasActiveTab on it. The adapter's item count and view
 * types depend on those two fields, and the venue list is then reloaded from VenueRepository. Pull
 * to refresh uploads the location, syncs venues from the server through TabSyncTask, and checks a
 * pending tab recorded in the IntPair singleton. Venue rows start OpenJoinTab and tab rows start
 * ViewTab, both with request 2355, and any RESULT_OK reloads the list.
 */
package com.peltevio.navigation;

import app.api.ApiException;
import app.api.UserApi;
import app.api.VenueApi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.notification.ApprovedTabHandler;
import app.notification.TabInvitationHandler;

import app.repository.CashbackCampaignStore;
import app.repository.TabStore;
import app.repository.UserStore;
import app.repository.UserTabStore;
import app.repository.VenueRepository;

import com.peltevio.R;
import com.peltevio.activity.OpenJoinTab;
import com.peltevio.activity.ViewTab;
import com.peltevio.app.CakeSettings;
import com.peltevio.app.IntPair;
import com.peltevio.pojo.CashbackCampaign;
import com.peltevio.pojo.Tab;
import com.peltevio.pojo.User;
import com.peltevio.pojo.UserTab;
import com.peltevio.pojo.Venue;
import com.peltevio.util.AppHelper;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.FontManager;
import com.peltevio.view.ParallaxImageView;
import com.peltevio.view.ParallaxRecyclerView;
import com.peltevio.view.ParallaxViewHolder;

import app.image.ImageCallback;
import app.image.ImageLoader;

import java.util.List;

public class PayFragment extends BaseTabFragment implements SwipeRefreshLayout.OnRefreshListener {

    private VenueAdapter venueAdapter;
    /**
     * Always written together with activeTab in onVenuesLoaded, so true implies activeTab is
     * non-null for the adapter.
     */
    private boolean hasActiveTab;
    /**
     * Read from CakeSettings and passed to VenueRepository.findNearby by getVenues.
     */
    private int nearbyRadius;
    private Tab activeTab;
    private SwipeRefreshLayout refreshLayout;
    private ParallaxRecyclerView venueList;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_pay;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.pay_now);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called before refreshVenues, whose background step reads helper.getLocation().
        initLocationTracker();
        initViews(view);
        refreshVenues(false);
        FontManager.applyFonts(getActivity(), view.getRootView());
        nearbyRadius = new CakeSettings(getActivity()).getVenueNearbyRadius();
    }

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pay_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.warm_purple);

        // execute() queues on AsyncTask's default serial executor, while the other loads use
        // THREAD_POOL_EXECUTOR so they can run alongside other tasks.
        new VenueLoadTask().execute();

        venueAdapter = new VenueAdapter(getActivity(), getVenues());

        venueList = (ParallaxRecyclerView) view.findViewById(R.id.nearby_venues_list);
        venueList.setLayoutManager(new LinearLayoutManager(getActivity()));
        venueList.setAdapter(venueAdapter);
    }

    @Override
    public void onRefresh() {
        new ScreenTracker(getActivity()).trackEvent(getClass().getSimpleName(), "Pulled to refresh on pay screen");
        // Records the active user tab's id as the first value and its tab id as the second.
        // confirmPendingTab later looks up the tab by the second value and hands the first to
        // ApprovedTabHandler.
        UserTab userTab = new UserTabStore().findFirstActiveUserTab();
        if (userTab != null) {
            IntPair intPair = IntPair.getInstance();
            intPair.setValues(userTab.getId().intValue(), userTab.getTabId().intValue());
        }
        new VenueLoadTask().execute();

        refreshVenues(true);
        // After the refresh is started, a pending invitation for this user is handed to
        // TabInvitationHandler.
        UserTab userTab1 = new UserTabStore().findFirstPendingUserTab();
        if (userTab1 != null) {
            new TabInvitationHandler(getActivity(), 0, userTab1.getId()).handle();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            new VenueLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        new VenueLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private List<Venue> getVenues() {
        // loadAll is called on a separate repository instance before findNearby filters by
        // nearbyRadius; the nearby result is what callers receive.
        new VenueRepository().loadAll();
        return new VenueRepository().findNearby(nearbyRadius);
    }

    /**
     * A true refresh means a user pull: it syncs venues from the server and reports connection
     * errors. False only re-reads local venues. Both paths then stop the spinner and check the
     * pending tab.
     */
    private void refreshVenues(final boolean refresh) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The location update is skipped when no location is known. Any exception is
                    // printed and swallowed, so onPostExecute always runs.
                    if (helper.getLocation() != null) {
                        new UserApi(getActivity()).updateMyLocation(helper.getLocation());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The task can outlive the fragment; after detaching, getActivity() would be null
                // for the calls below.
                if (!isAdded()) return;
                if (refresh) {
                    if (AppHelper.isNetworkConnected(getActivity())) {
                        // The Boolean argument passed to TabSyncTask is not read by its
                        // doInBackground.
                        new TabSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                    } else {
                        setRefreshing(false);
                        showConnectionError();
                    }
                } else {
                    getVenues();
                }

                setRefreshing(false);
                // Runs on every completion, so a tab recorded by onRefresh is confirmed as soon as
                // local data shows it approved.
                confirmPendingTab();

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    private void confirmPendingTab() {
        IntPair pair = IntPair.getInstance();
        int pendingTabId = pair.getSecond();
        // Example: if onRefresh stored (12, 40), tab 40 is looked up for the current user; if it
        // is confirmed, ApprovedTabHandler gets 12 and the pair is reset so it is handled only
        // once. A second value of 0 or below means nothing is pending.
        if (pendingTabId > 0) {
            User user = new UserStore().findCurrentUser();
            UserTab userTab = new UserTabStore().findByTabAndUser(pendingTabId, user.getId().intValue());
            if (userTab != null && userTab.isConfirmed()) {
                new ApprovedTabHandler(getActivity(), 0, pair.getFirst()).handle();
                pair.reset();
            }
        }
    }

    private void setRefreshing(boolean isRefreshing) {
        refreshLayout.setRefreshing(isRefreshing);
        // Disables the swipe gesture while a refresh shows, so a second pull cannot start
        // overlapping syncs.
        refreshLayout.setEnabled(!isRefreshing);
    }

    @Override
    protected void openTabDetails(Tab tab) {
        Intent intent = new Intent(getActivity(), ViewTab.class);
        intent.putExtra("venue_id", tab.getVenueId());
        // Shares request code 2355 with OpenJoinTab, so returning from either screen with
        // RESULT_OK reloads the list.
        startActivityForResult(intent, 2355);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches act the same: any RESULT_OK, including 2355, resets the adapter from the
        // repository and reloads the active tab.
        if (requestCode == 2355 && resultCode == Activity.RESULT_OK) {
            venueAdapter.setVenues(getVenues());
            new VenueLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (resultCode == Activity.RESULT_OK) {
            venueAdapter.setVenues(getVenues());
            new VenueLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class TabSyncTask extends AsyncTask<Boolean, Void, Boolean> {

        /**
         * Set only when the API throws ApiException, and read on the UI thread in onSyncResult.
         */
        String errorMessage;

        @Override
        protected Boolean doInBackground(Boolean... params) {
            VenueApi venueApi = new VenueApi(getActivity());
            boolean venuesFetched;
            try {
                // Only ApiException is caught here; it turns into false plus a message. Any other
                // exception is not caught by this method.
                venueApi.loadVenues(helper.getLocation());
                venuesFetched = true;
            } catch (ApiException e) {
                errorMessage = e.getLocalizedMessage();
                venuesFetched = false;
            }
            return venuesFetched;
        }

        @Override
        protected void onPostExecute(Boolean shouldReload) {
            onSyncResult(shouldReload);
        }

        protected void onSyncResult(Boolean shouldReload) {
            // Returns early when detached, because setRefreshing and the adapter update need the
            // fragment's views and activity.
            if (!isAdded()) return;
            setRefreshing(false);
            if (shouldReload) {
                venueAdapter.setVenues(getVenues());
            } else if (errorMessage != null) {
                showErrorDialog(errorMessage);
            }
        }
    }

    private class VenueLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onVenuesLoaded(success);
        }

        protected Boolean loadInBackground(Void... voids) {
            fetchActiveTab();
            return true;
        }

        /**
         * Written on the background thread and read only in onVenuesLoaded, after the task
         * completes.
         */
        private Tab loadedTab;

        private void fetchActiveTab() {
            loadedTab = new TabStore().findCurrentUserTab();
        }

        protected void onVenuesLoaded(Boolean success) {
            super.onPostExecute(success);
            // Set here on the UI thread, so the list never binds a flag and tab from different
            // tasks.
            activeTab = loadedTab;
            hasActiveTab = (activeTab != null);
            // The page may have left its activity, or have no list yet, by the time this runs.
            if (!isAdded() || venueAdapter == null) return;
            // Assumes the host activity is a BottomBarPager; the badge shows exactly when an
            // active tab was found.
            venueAdapter.setVenues(getVenues());
            ((BottomBarPager) getActivity()).setPayBadgeVisible(hasActiveTab);
        }
    }

    private class VenueAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;
        private List<Venue> venues;

        private VenueAdapter(Context context, List<Venue> venues) {
            inflater = LayoutInflater.from(context);
            this.venues = venues;
        }

        @Override
        public int getItemCount() {
            // Empty, has active tab, 1 venue, >1 venue
            return venues == null || (venues.size() == 0 || hasActiveTab) ? 1 : venues.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            VenueViewHolder holder = null;
            // Types match getItemViewType: 1 is a row in a list, 2 is the only venue full-screen,
            // 3 is the active tab, and 4 is the empty state. An unknown type would return null.
            if (viewType == 1) {
                View view = inflater.inflate(R.layout.venue_nearby_item, parent, false);
                holder = new VenueViewHolder(view, viewType);
            } else if (viewType == 2) {
                View view = inflater.inflate(R.layout.venue_nearby_fullscreen_item, parent, false);
                holder = new VenueViewHolder(view, viewType);
            } else if (viewType == 3) {
                View view = inflater.inflate(R.layout.venue_nearby_active_tab_item, parent, false);
                holder = new VenueViewHolder(view, viewType);
            } else if (viewType == 4) {
                View view = inflater.inflate(R.layout.venue_nearby_empty, parent, false);
                holder = new VenueViewHolder(view, viewType);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VenueViewHolder venueHolder = (VenueViewHolder) holder;
            // Type 4 has nothing to bind; its view is fully set up in the holder constructor.
            if (venueHolder.viewType == 1) {
                bindVenueRow(venueHolder, position);
            } else if (venueHolder.viewType == 2) {
                bindTabRow(venueHolder, position);
            } else if (venueHolder.viewType == 3) {
                bindActiveTab(venueHolder);
            }
        }

        // Bind a venue which is next to another venue
        private void bindVenueRow(final VenueViewHolder holder, int position) {
            bindCashbackInfo(holder, position);

            // With no image URL, a plain background colour is loaded into the row's image;
            // otherwise the remote image goes into the parallax image with a placeholder.
            if (venues.get(position).getImageUrl() == null || venues.get(position).getImageUrl().isEmpty()) {

                ImageLoader.with(getActivity()).load(R.color.background_white)
                        .tag(getActivity()).fit().into(holder.fullscreenImage);

            } else {
                ImageLoader.with(getActivity()).load(venues.get(position).getImageUrl()).tag(getActivity()).placeholder(R.drawable.venue_placeholder).into(holder.getParallaxImage(), new ImageCallback() {
                    @Override
                    public void onSuccess() {
                        // Recomputes the parallax offset once the bitmap's real size is known.
                        holder.getParallaxImage().refreshParallax();
                    }

                    @Override
                    public void onError() {
                    }
                });
            }

            holder.nearbyNameView.setText(venues.get(position).getName());
        }

        // Bind the only venue, shown full-screen
        private void bindTabRow(VenueViewHolder holder, int position) {
            bindCashbackInfo(holder, position);
            holder.titleNameView.setText(venues.get(position).getName());

            if (venues.get(position).getImageUrl() == null || venues.get(position).getImageUrl().isEmpty()) {
                ImageLoader.with(getActivity()).load(R.color.background_white).tag(getActivity()).fit().into(holder.headerImageView);

            } else {
                ImageLoader.with(getActivity()).load(venues.get(position).getImageUrl())
                        .tag(getActivity()).placeholder(R.drawable.venue_placeholder).into(holder.headerImageView);
            }
        }

        // Bind a full-screen active tab
        private void bindActiveTab(VenueViewHolder holder) {
            bindActiveTabCashback(holder);
            // Relies on activeTab being non-null, which holds whenever type 3 is chosen because
            // hasActiveTab is set from it. A venue missing from the repository falls back to the
            // plain background.
            Venue activeTabVenue = new VenueRepository().findById(activeTab.getVenueId().intValue());
            if (activeTabVenue != null) {
                holder.titleNameView.setText(activeTabVenue.getName());

                if (activeTabVenue.getImageUrl() == null || activeTabVenue.getImageUrl().isEmpty()) {
                    ImageLoader.with(getActivity()).load(R.color.background_white)
                            .tag(getActivity()).fit().into(holder.headerImageView);

                } else {
                    ImageLoader.with(getActivity()).load(activeTabVenue.getImageUrl())
                            .tag(getActivity()).placeholder(R.drawable.venue_placeholder).into(holder.headerImageView);

                }
            } else {
                ImageLoader.with(getActivity()).load(R.color.background_white)
                        .tag(getActivity()).fit().into(holder.headerImageView);
            }

        }

        private void bindCashbackInfo(VenueViewHolder holder, int position) {
            CashbackCampaign cashbackCampaign = new CashbackCampaignStore().findCurrentByVenue(
                                                    venues.get(position).getId());
            // The visibility is set on both branches because holders are recycled, and a holder
            // that showed cashback before must hide it again.
            if (cashbackCampaign != null) {
                holder.cashbackView.setVisibility(View.VISIBLE);
                holder.cashbackView.setText(cashbackCampaign.getAmountBasedOnType());
            } else {
                holder.cashbackView.setVisibility(View.GONE);
            }
        }

        private void bindActiveTabCashback(VenueViewHolder holder) {
            // Looks up the campaign in force at the tab's creation time rather than the current
            // one, so the cashback stays the one the tab was opened under.
            CashbackCampaign campaign = new CashbackCampaignStore().findByVenueAndTime(
                    activeTab.getVenueId().intValue(),
                    activeTab.getCreatedAt().intValue());
            if (campaign != null) {
                holder.cashbackView.setVisibility(View.VISIBLE);
                holder.cashbackView.setText(campaign.getAmountBasedOnType());
            } else {
                holder.cashbackView.setVisibility(View.GONE);
            }
        }


        void setVenues(List<Venue> venues) {
            this.venues = venues;
            // Uses the outer venueList, so it must be assigned before any call. The pool is
            // emptied so no old holder is reused before notifyDataSetChanged rebinds every row.
            venueList.getRecycledViewPool().clear();
            notifyDataSetChanged();
        }

        int getVenueId(int position) {
            return venues.get(position).getId();
        }

        String getVenueName(int position) {
            return venues.get(position).getName();
        }

        String getVenueImageUrl(int position) {
            return venues.get(position).getImageUrl();
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = 4;

            if (venues != null) {
                // An active tab takes precedence over the venue count. A null list always gives 4,
                // even when a tab is active.
                if (hasActiveTab) {
                    viewType = 3;
                } else if (venues.size() == 0) {
                    viewType = 4;
                } else {
                    if (venues.size() > 1) {
                        viewType = 1;
                    } else {
                        viewType = 2;
                    }
                }
            }
            return viewType;
        }

        class VenueViewHolder extends ParallaxViewHolder implements View.OnClickListener {
            int viewType;
            ParallaxImageView venueImage;
            ParallaxImageView fullscreenImage;
            ParallaxImageView emptyStateImage;
            TextView nearbyNameView;
            TextView titleNameView;
            TextView looksLikeTitleView;
            Button grabTabButton;
            Button viewTabButton;
            Button showMeButton;
            TextView tabAtTitleView;
            TextView cashbackView;
            ImageView headerImageView;

            public VenueViewHolder(View itemView, int viewType) {
                super(itemView);

                // Only the fields for this holder's type are assigned and the rest stay null, so
                // each bind method may use only its own type's fields.
                if (viewType == 1) {
                    fullscreenImage = (ParallaxImageView) itemView.findViewById(R.id.venue_image);
                    fullscreenImage.setOnClickListener(this);
                    nearbyNameView = (TextView) itemView.findViewById(R.id.venue_name);
                    nearbyNameView.setTypeface(FontManager.loadSemiboldTypeface(getActivity()));
                    nearbyNameView.setOnClickListener(this);
                    grabTabButton = (Button) itemView.findViewById(R.id.grab_tab_btn);
                    grabTabButton.setOnClickListener(this);
                    grabTabButton.setTypeface(FontManager.loadRegularTypeface(getActivity()));
                    cashbackView = (TextView) itemView.findViewById(R.id.cashback_info);
                    this.viewType = 1;
                } else if (viewType == 2) {
                    titleNameView = (TextView) itemView.findViewById(R.id.venue_name);
                    titleNameView.setTypeface(FontManager.loadRegularTypeface(getActivity()));
                    venueImage = (ParallaxImageView) itemView.findViewById(R.id.venue_image);
                    grabTabButton = (Button) itemView.findViewById(R.id.grab_tab_btn);
                    looksLikeTitleView = (TextView) itemView.findViewById(R.id.looks_like_title);
                    grabTabButton.setOnClickListener(this);
                    grabTabButton.setTypeface(FontManager.loadRegularTypeface(getActivity()));
                    cashbackView = (TextView) itemView.findViewById(R.id.cashback_info);
                    headerImageView = (ImageView) itemView.findViewById(R.id.venue_header_image);
                    this.viewType = 2;
                } else if (viewType == 3) {
                    venueImage = (ParallaxImageView) itemView.findViewById(R.id.venue_image);
                    titleNameView = (TextView) itemView.findViewById(R.id.venue_name);
                    titleNameView.setTypeface(FontManager.loadSemiboldTypeface((getActivity())));
                    tabAtTitleView = (TextView) itemView.findViewById(R.id.tab_at_title);
                    tabAtTitleView.setTypeface(FontManager.loadRegularTypeface((getActivity())));
                    viewTabButton = (Button) itemView.findViewById(R.id.view_tab_btn);
                    viewTabButton.setOnClickListener(this);
                    viewTabButton.setTypeface(FontManager.loadRegularTypeface(getActivity()));
                    cashbackView = (TextView) itemView.findViewById(R.id.cashback_info);
                    headerImageView = (ImageView) itemView.findViewById(R.id.venue_header_image);
                    this.viewType = 3;
                } else if (viewType == 4) {
                    emptyStateImage = (ParallaxImageView) itemView.findViewById(R.id.venue_image);
                    showMeButton = (Button) itemView.findViewById(R.id.show_me_btn);
                    showMeButton.setOnClickListener(this);
                    TextView emptyMessageTitle = (TextView) itemView.findViewById(R.id.empty_message_title);
                    emptyMessageTitle.setTypeface(FontManager.loadRegularTypeface(getActivity()));
                    TextView emptyMessage = (TextView) itemView.findViewById(R.id.empty_message);
                    emptyMessage.setTypeface(FontManager.loadLightTypeface(getActivity()));
                    this.viewType = 4;
                }
            }

            @Override
            public int getImageResId() {
                // Every layout uses the venue_image id for its image, so this one id serves all
                // four types.
                return R.id.venue_image;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.grab_tab_btn:
                        Intent openTabIntent = new Intent(getActivity(), OpenJoinTab.class);
                        openTabIntent.putExtra("venue_id", getVenueId(getAdapterPosition()));
                        openTabIntent.putExtra("venue_name", getVenueName(getAdapterPosition()));
                        openTabIntent.putExtra("venue_image_url", getVenueImageUrl(getAdapterPosition()));
                        // Uses request 2355, so returning with RESULT_OK reloads venues and the
                        // active tab.
                        startActivityForResult(openTabIntent, 2355);
                        break;

                    case R.id.view_tab_btn:
                        openTabDetails(activeTab);
                        break;

                    case R.id.show_me_btn:
                        BottomBarPager pagerNavigator = (BottomBarPager) getActivity();
                        // Switches the host BottomBarPager to the explore item; the host activity
                        // must be a BottomBarPager.
                        pagerNavigator.onMenuItemSelect(R.id.menu_explore, 0, true);
                        break;

                    default:
                        // Reached by clicks on a type 1 row's image or name, which open the
                        // profile of the venue at this position.
                        openVenueProfile(getVenueId(getAdapterPosition()));
                        break;
                }
            }
        }
    }
}
