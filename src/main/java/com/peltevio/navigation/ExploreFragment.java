/*
 * Builds the Explore tab, which shows venues either as a parallax list or as markers on a Google
 * map, and switches between the two from the options menu. When the view is created, a background
 * refresh sends the user's location to the server; a pull-to-refresh also reloads venues through
 * the API and then re-reads them from the local repository. Filter choices come back from
 * FilterVenues in onActivityResult and are kept in fields, so the filter screen reopens with them
 * and a reset can clear them. A rate banner for the latest payment leads to RateVenue, sometimes
 * only after ConfirmTabTask has fetched the tab.
 */
package com.peltevio.navigation;

import app.api.ApiException;
import app.api.TabApi;
import app.api.UserApi;
import app.api.VenueApi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.notification.ApprovedTabHandler;
import app.notification.TabInvitationHandler;
import app.repository.CashbackCampaignStore;
import app.repository.PaymentStore;
import app.repository.TabStore;
import app.repository.UserStore;
import app.repository.UserTabStore;
import app.repository.VenueRepository;

import br.com.mauker.materialsearchview.MaterialSearchView;

import com.peltevio.R;
import com.peltevio.activity.BookingForm;
import com.peltevio.activity.FilterVenues;
import com.peltevio.activity.RateVenue;
import com.peltevio.activity.VenueProfile;
import com.peltevio.activity.VenueSearchResults;
import com.peltevio.app.IntPair;
import com.peltevio.pojo.CashbackCampaign;
import com.peltevio.pojo.Payment;
import com.peltevio.pojo.User;
import com.peltevio.pojo.UserTab;
import com.peltevio.pojo.Venue;
import com.peltevio.util.AppHelper;
import com.peltevio.util.DistanceFormat;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.FontManager;
import com.peltevio.view.ParallaxImageView;
import com.peltevio.view.ParallaxRecyclerView;
import com.peltevio.view.ParallaxViewHolder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.image.ImageCallback;
import app.image.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The fragment is itself the listener for swipe refresh, view clicks, search suggestion clicks,
 * search queries, marker clicks and map readiness, so each callback below is wired with `this`.
 */
public class ExploreFragment extends BaseTabFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener,
        MaterialSearchView.OnQueryTextListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    private MaterialSearchView searchView; //search feature

    private ParallaxRecyclerView venueList;
    private SwipeRefreshLayout refreshLayout;
    private VenueAdapter venueAdapter;

    private GoogleMap map;
    /**
     * Maps a Marker's id string to the Venue it was drawn for. Both marker loaders rebuild it
     * after map.clear(), so it only holds markers that are currently on the map.
     */
    private HashMap<String, Venue> venueMarkers;
    private FrameLayout mapContainer;

    /**
     * Holds the highlighted marker and its venue; both are null when nothing is selected, and
     * onMarkerClick sets or clears them together.
     */
    private Marker selectedMarker;
    private Venue selectedVenue;
    private RelativeLayout venueInfoView;

    private Animation slideDownAnimation;
    private Animation slideUpAnimation;
    private TextView venueNameView;
    private TextView venueTypeView;
    private TextView venueDistanceView;
    private CircleImageView venueImageView;

    private Button resetFilterButton;

    /**
     * The filter state returned by FilterVenues and sent back on its next launch. Null arrays and
     * false mean that no filter has been chosen.
     */
    private int[] selectedAreaPositions;
    private int[] selectedCategoryPositions;
    private String selectedAreasText;
    private boolean cashbackFilter;
    /**
     * While true, a successful ReloadVenuesTask leaves the adapter alone, so a filtered list is
     * not replaced by the full venue list.
     */
    private boolean filterActive = false;

    private RelativeLayout rateBanner;

    /**
     * Pauses and resumes image requests as the list moves, and allows swipe-to-refresh only when
     * the list is scrolled to its top.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Loading pauses while the list moves and resumes once it comes to rest.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                ImageLoader.with(getActivity()).pause(getActivity());
            } else {
                ImageLoader.with(getActivity()).resume(getActivity());
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Uses the top edge of the first attached child. For example, 40px of scroll into the
            // first row gives top = -40, which disables refreshing. An empty list counts as being
            // at the top.
            final int top;
            if (venueList != null && venueList.getChildCount() != 0) {
                top = venueList.getChildAt(0).getTop();
            } else {
                top = 0;
            }
            // Stops a pull gesture from starting a refresh while the user is only scrolling back
            // up through the list.
            refreshLayout.setEnabled(top >= 0);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.venue_list;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.explore);
    }

    /**
     * initLocationTracker runs before refreshVenues because the refresh reads
     * helper.getLocation(). The refresh is started before setupViews, but its onPostExecute runs
     * later on the main thread, and by then refreshLayout has been assigned for setLoading.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        initLocationTracker();
        refreshVenues(false);

        setupViews(view);
        setupMap(view);
    }

    private void setupViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.venue_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.warm_purple);

        venueList = (ParallaxRecyclerView) view.findViewById(R.id.venue_list);
        // The adapter starts with the full repository list that exists when the view is built;
        // later changes go through setVenues.
        venueAdapter = new VenueAdapter(getActivity(), getVenues());
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        venueList.setLayoutManager(lm);
        venueList.setAdapter(venueAdapter);
        venueList.addOnScrollListener(scrollListener);

        searchView = (MaterialSearchView) view.findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);
        searchView.setOnItemClickListener(this);
        searchView.setVoiceIcon(0); //remove voice icon in search

        // filter reset button
        resetFilterButton = (Button) view.findViewById(R.id.reset_filter_button);
        resetFilterButton.setOnClickListener(this);

        // hide loading
        LinearLayout loadingView = (LinearLayout) view.findViewById(R.id.explore_loading_views);
        // The loading views are hidden at once and the list is shown from local data, without
        // waiting for the background refresh.
        loadingView.setVisibility(View.GONE);

        venueList.setVisibility(View.VISIBLE);

        // Search suggestions are the names of all repository venues. updateSuggestions replaces
        // the old set only when the list is non-null.
        updateSuggestions(getVenues());
        Intercom.client().handlePushMessage();

        //rate reminder banner
        rateBanner = (RelativeLayout) view.findViewById(R.id.rate_banner);
        ImageView closeButton = (ImageView) view.findViewById(R.id.close_banner);
        closeButton.setOnClickListener(this);
        Button rateBtn = (Button) view.findViewById(R.id.rate_btn);
        rateBtn.setOnClickListener(this);
        // Must run after rateBanner is assigned, because showRateReminder sets the banner's
        // visibility.
        showRateReminder(view);

    }

    /**
     * Adds a map fragment as a child fragment and asks for the map asynchronously. The map field
     * stays null until onMapReady runs. The info panel views and its slide animations are looked
     * up once here and reused for every marker selection.
     */
    private void setupMap(View view) {
        mapContainer = (FrameLayout) view.findViewById(R.id.map_container);
        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        fm.beginTransaction().replace(R.id.map_container, mapFragment).commit();
        mapFragment.getMapAsync(this);

        // set up info view for venue
        venueInfoView = (RelativeLayout) view.findViewById(R.id.venue_info);
        venueInfoView.setOnClickListener(this);
        slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_in);
        slideDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_out);

        // views in info view
        venueNameView = (TextView) view.findViewById(R.id.venue_name);
        venueTypeView = (TextView) view.findViewById(R.id.venue_type);
        venueDistanceView = (TextView) view.findViewById(R.id.venue_distance);
        venueImageView = (CircleImageView) view.findViewById(R.id.venue_image);
    }

    /**
     * Sends each click to its action by view id: the map info panel, the filter reset button, and
     * the rate banner's close and rate buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.venue_info:
                new ScreenTracker(getActivity()).trackEvent(getClass().getSimpleName(), "Venue selected via map button pressed");
                Intent intent = new Intent(getActivity(), VenueProfile.class);
                // selectedVenue is non-null here because the info panel only becomes visible from
                // the selection branch of onMarkerClick.
                intent.putExtra("venueId", selectedVenue.getId());
                startActivity(intent);
                break;
            case R.id.reset_filter_button:
                new ScreenTracker(getActivity()).trackEvent(getClass().getSimpleName(), ((Button)v).getText().toString()+" button pressed");
                // Resetting mirrors the zero-filters branch of onActivityResult: show all venues,
                // redraw all visible markers, and clear the saved filter state so that
                // FilterVenues next opens with nothing selected.
                v.findViewById(R.id.reset_filter_button).setVisibility(View.GONE);
                venueAdapter.setVenues(getVenues());
                reloadMarkers();
                selectedCategoryPositions = null;
                selectedAreaPositions = null;
                selectedAreasText = null;
                filterActive = false;
                cashbackFilter = false;
                break;
            case R.id.close_banner:
                // Calls TabStore.markReviewed with the latest payment's tab id. showRateReminder
                // uses the tab's isReviewed value to decide whether the banner appears again.
                new TabStore().markReviewed(getCurrentPayment().getTabId());
                new ScreenTracker(getActivity()).trackEvent(getClass().getSimpleName(), "Close rate banner button pressed");
                rateBanner.setVisibility(View.GONE);
                break;
            case R.id.rate_btn:
                new ScreenTracker(getActivity()).trackEvent(getClass().getSimpleName(), ((Button)v).getText().toString()+" button pressed");
                // If a local UserTab exists for the latest payment's tab and the current user, the
                // rating screen opens at once. Otherwise ConfirmTabTask fetches the tab first and
                // repeats this same lookup before it opens anything.
                UserTab currentUserTab = new UserTabStore().findByTabAndUser(getCurrentPayment().getTabId(), new UserStore().findCurrentUser().getId());
                if (currentUserTab != null) {
                    openRateVenue(getCurrentPayment().getTabId(), getCurrentPayment().getVenueId());
                } else {
                    // Only params[0], the tab id, is read by ConfirmTabTask; the two nulls fill
                    // the remaining varargs slots.
                    new ConfirmTabTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getCurrentPayment().getTabId(), null, null);

                }
                break;
        }
    }

    /**
     * Opens the rating screen with request code 52. onActivityResult hides the rate banner when
     * that screen returns RESULT_OK.
     */
    private void openRateVenue(int tabId, int venueId) {
        Intent intent = new Intent(getActivity(), RateVenue.class);
        intent.putExtra("tab_id", tabId);
        intent.putExtra("venue_id", venueId);
        startActivityForResult(intent, 52);
    }

    /**
     * This is the first point at which the map field is non-null. Markers are drawn here for the
     * first time, and the camera moves to the user.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        googleMap.setMyLocationEnabled(true);
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_style));
        reloadMarkers();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        new ScreenTracker(getActivity()).trackEvent(getClass().getSimpleName(), "Venue Marker pressed");

        Venue venue = venueMarkers.get(marker.getId());
        // un highlight previously selected venue
        if (selectedMarker != null && selectedMarker.getTag() != null) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker);
            selectedMarker.setIcon(icon);
        }
        // The comparison is by reference, so it matches only when both are the same Venue object
        // taken from venueMarkers.
        if (venue == selectedVenue) {
            selectedVenue = null;
            selectedMarker = null;
            hideVenueInfo();
        } else {
            selectedVenue = venue;
            selectedMarker = marker;

            // highlight the marker if we can
            if (selectedMarker.getTag() != null) {
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_selected);
                marker.setIcon(icon);
            }
            showVenueInfo();
        }

        return true;
    }

    /**
     * Queries the repository again on each call and returns findAll(). The map markers use
     * findAllVisible() instead.
     */
    private List<Venue> getVenues() {
        return new VenueRepository().findAll();
    }

    /**
     * Swipe is disabled while loading, so a second pull cannot start another refresh on top of the
     * first.
     */
    private void setLoading(boolean loading) {
        refreshLayout.setRefreshing(loading);
        refreshLayout.setEnabled(!loading);
    }

    /**
     * The menu follows the current mode. The map container's visibility chooses the menu resource,
     * and each mode switch calls invalidateOptionsMenu so that this runs again.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mapContainer.getVisibility() == View.VISIBLE) {
            inflater.inflate(R.menu.map_menu_item, menu);
        } else {
            inflater.inflate(R.menu.venue_list_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // An open search view is closed before any menu action is handled.
        if (searchView.isOpen()) {
            searchView.closeSearch();
        }
        switch (item.getItemId()) {
            // Switching to the list also hides the map info panel. selectedVenue and
            // selectedMarker keep their values.
            case R.id.action_list:
                mapContainer.setVisibility(View.GONE);
                venueList.setVisibility(View.VISIBLE);
                venueInfoView.setVisibility(View.GONE);
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.action_map:
                // Without location permission the map item does nothing, and the list stays
                // visible.
                if (AppHelper.hasLocationPermission(getActivity())) {
                    venueList.setVisibility(View.GONE);
                    mapContainer.setVisibility(View.VISIBLE);
                    getActivity().invalidateOptionsMenu();
                }
                break;
            case R.id.action_search:
                searchView.openSearch();
                break;
            case R.id.action_filter:
                new ScreenTracker(getActivity()).trackEvent(getClass().getSimpleName(), "Filter button pressed");
                Intent intent = new Intent(getActivity(), FilterVenues.class);
                // On the first launch the arrays and the text are null and cashbackFilter is
                // false. Request code 543 is matched in onActivityResult.
                intent.putExtra("selected_area_positions", selectedAreaPositions);
                intent.putExtra("selected_areas_text", selectedAreasText);
                intent.putExtra("selected_category_positions", selectedCategoryPositions);
                intent.putExtra("cashback_filter", cashbackFilter);

                startActivityForResult(intent, 543);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Draws every visible repository venue. map.clear() removes the old markers, and a new map
     * replaces their ids. The click listener is set again and the camera is moved back to the user
     * on every reload.
     */
    private void reloadMarkers() {
        map.clear();
        venueMarkers = new HashMap<>();

        List<Venue> venues = new VenueRepository().findAllVisible();
        for (Venue venue : venues) {
            addMarker(venue);
        }
        map.setOnMarkerClickListener(this);
        moveCameraToUser();
    }

    /**
     * Same steps as reloadMarkers, but draws only the given list. This is used for filtered
     * results.
     */
    private void refreshMarkers(List<Venue> venues) {
        map.clear();
        venueMarkers = new HashMap<>();

        for (Venue venue : venues) {
            addMarker(venue);
        }
        map.setOnMarkerClickListener(this);
        moveCameraToUser();
    }

    /**
     * Draws one venue with the plain icon. The marker's tag is set to the venue name so that
     * onMarkerClick can swap its icon, and its id becomes the key in venueMarkers.
     */
    private void addMarker(Venue venue) {
        LatLng location = new LatLng(venue.getLatitude(), venue.getLongitude());
        BitmapDescriptor markerImage = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker);
        Marker marker = map.addMarker(new MarkerOptions()
                .title(venue.getName())
                .icon(markerImage)
                .position(location));
        marker.setTag(venue.getName());
        venueMarkers.put(marker.getId(), venue);
    }

    /**
     * Centres the map on the live location when there is one. Otherwise it falls back to the
     * current user's stored latest coordinates, at zoom 15, tilt 15 degrees and bearing 30
     * degrees.
     */
    private void moveCameraToUser() {
        LatLng userLatLng;
        Location location = helper.getLocation();
        if (location != null) {
            userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        } else {
            User user = new UserStore().findCurrentUser();
            userLatLng = new LatLng(user.getLatestLatitude(), user.getLatestLongitude());
        }
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(userLatLng)
                .zoom(15)
                .tilt(15)
                .bearing(30)
                        //Creates a CameraPosition from the builder
                .build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    private void hideVenueInfo() {
        venueInfoView.startAnimation(slideDownAnimation);
        venueInfoView.setVisibility(View.GONE);
    }

    /**
     * Fills the info panel from selectedVenue. Its image request is tagged with the fragment, not
     * the activity, so it is not covered by the list's pause and resume calls.
     */
    private void showVenueInfo() {
        venueInfoView.startAnimation(slideUpAnimation);
        venueInfoView.setVisibility(View.VISIBLE);

        //bind data to views here
        venueNameView.setTypeface(FontManager.loadSemiboldTypeface(getActivity()));
        venueNameView.setText(selectedVenue.getName());
        venueTypeView.setText(selectedVenue.getFormattedTypeName());
        ImageLoader.with(getActivity())
                .load(selectedVenue.getImageUrl())
                .tag(this)
                .error(R.color.background_white)
                .into(venueImageView);
        // Only a positive distance is shown, formatted by DistanceFormat; zero or a negative value
        // hides the distance row.
        if (selectedVenue.getDistance() > 0) {
            venueDistanceView.setVisibility(View.VISIBLE);
            venueDistanceView.setText(DistanceFormat.formatDistance(selectedVenue.getDistance()));
        } else {
            venueDistanceView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Puts the chosen suggestion into the search box, and the true flag requests submission of
        // the query.
        String suggestion = searchView.getSuggestionAtPosition(position);
        searchView.setQuery(suggestion, true);
    }

    /**
     * Before refreshing, stores the first active user tab's id and tab id in the IntPair
     * singleton; checkPendingPayment reads them once the refresh finishes. The pending-invitation
     * check runs straight away, without waiting for the asynchronous refresh.
     */
    @Override
    public void onRefresh() {
        new ScreenTracker(getActivity()).trackEvent(getClass().getSimpleName(), "Pulled to refresh on explore");
        UserTab activeUserTab = new UserTabStore().findFirstActiveUserTab();
        if (activeUserTab != null) {
            IntPair.getInstance().setValues(activeUserTab.getId(), activeUserTab.getTabId());
        }
        refreshVenues(true);
        UserTab pendingUserTab = new UserTabStore().findFirstPendingUserTab();
        if (pendingUserTab != null) {
            new TabInvitationHandler(getActivity(), 0, pendingUserTab.getId()).handle();
        }
    }

    /**
     * Returning false keeps the search view's default handling while typing.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Opens search results with the submitted text. Returning false leaves the search view's own
     * submit handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(getActivity(), VenueSearchResults.class);
        intent.putExtra("search_query", query);
        startActivity(intent);
        return false;
    }

    private void updateSuggestions(List<Venue> venues) {
        if (venues != null) {
            searchView.clearSuggestions();
            ArrayList<String> venueNames = new ArrayList<>();
            for (Venue venue : venues) {
                venueNames.add(venue.getName());
            }
            searchView.addSuggestions(venueNames);
        }
    }

    /**
     * A RecyclerView adapter over a plain list that may be null, which gives zero rows. setVenues
     * swaps the list and redraws everything, and venueIdAt reads ids at click time.
     */
    private class VenueAdapter extends RecyclerView.Adapter<VenueAdapter.VenueViewHolder> {

        private LayoutInflater inflater;

        /**
         * Clicks on the image and on the name open the venue profile, and the book button opens
         * the booking form. Typefaces are set once when the holder is created, not on every bind.
         */
        class VenueViewHolder extends ParallaxViewHolder implements View.OnClickListener {

            ParallaxImageView imageView;
            TextView nameView;
            TextView typeView;
            TextView districtView;
            Button bookButton;
            TextView cashbackInfoView;

            public VenueViewHolder(View itemView, int viewType) {
                super(itemView);
                imageView = (ParallaxImageView) itemView.findViewById(R.id.venue_image);
                imageView.setOnClickListener(this);

                nameView = (TextView) itemView.findViewById(R.id.venue_name);
                nameView.setTypeface(FontManager.loadSemiboldTypeface(getActivity()));
                nameView.setOnClickListener(this);

                typeView = (TextView) itemView.findViewById(R.id.venue_type);
                typeView.setTypeface(FontManager.loadRegularTypeface(getActivity()));

                districtView = (TextView) itemView.findViewById(R.id.venue_district_distance);
                districtView.setTypeface(FontManager.loadRegularTypeface(getActivity()));

                bookButton = (Button) itemView.findViewById(R.id.book_button);
                bookButton.setTypeface(FontManager.loadRegularTypeface(getActivity()));
                bookButton.setOnClickListener(this);

                cashbackInfoView = (TextView) itemView.findViewById(R.id.cashback_info);

            }

            @Override
            public int getImageResId() {
                return R.id.venue_image;
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition is read when the click happens, so the id comes from the
                // adapter's current list even after setVenues has replaced it.
                switch (v.getId()) {
                    case R.id.book_button:
                        Intent intent = new Intent(getActivity(), BookingForm.class);
                        intent.putExtra("venue_id", venueIdAt(getAdapterPosition()));
                        startActivity(intent);
                        break;
                    default:
                        openVenueProfile(venueIdAt(getAdapterPosition()));

                }
            }
        }

        private List<Venue> venues;

        VenueAdapter(Context context, List<Venue> venues) {
            inflater = LayoutInflater.from(context);
            this.venues = venues;
        }

        @Override
        public int getItemCount() {
            return venues == null ? 0 : venues.size();
        }

        @Override
        public VenueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(VenueViewHolder holder, int position) {
            bindItemHolder(holder, position);
        }

        public VenueViewHolder inflateItemHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View view = inflater.inflate(R.layout.venue_explore_item, parent, false);
            return new VenueViewHolder(view, viewType);
        }

        public void bindItemHolder(final VenueViewHolder holder, int position) {
            bindVenue(holder, position);
        }

        /**
         * Picks the cashback label in a fixed order: a current campaign shows "now", otherwise a
         * campaign today shows "today", otherwise a started one shows "upcoming", and with none
         * the label is hidden. For example, a venue with both a current and a today campaign shows
         * "now". There are three store queries on every bind.
         */
        private void bindVenue(final VenueViewHolder holder, int position) {
            CashbackCampaign currentCampaign = new CashbackCampaignStore().findCurrentByVenue(venues.get(position).getId());
            CashbackCampaign todayCampaign = new CashbackCampaignStore().findTodayByVenue(venues.get(position).getId());
            CashbackCampaign upComingCampaign = new CashbackCampaignStore().findStartedByVenue(venues.get(position).getId());
            if (currentCampaign != null) {
                holder.cashbackInfoView.setVisibility(View.VISIBLE);
                holder.cashbackInfoView.setText(getString(R.string.now));
            } else if (todayCampaign != null) {
                holder.cashbackInfoView.setVisibility(View.VISIBLE);
                holder.cashbackInfoView.setText(getString(R.string.today));
            } else if (upComingCampaign != null) {
                holder.cashbackInfoView.setVisibility(View.VISIBLE);
                holder.cashbackInfoView.setText(getString(R.string.upcoming));
            } else {
                holder.cashbackInfoView.setVisibility(View.GONE);
            }
            // A missing or empty image URL loads the white background colour, which replaces
            // whatever image a recycled holder showed. List images are tagged with the activity,
            // the same object the scroll listener passes to pause and resume.
            if (venues.get(position).getImageUrl() != null && !venues.get(position).getImageUrl().isEmpty()) {
                ImageLoader.with(getActivity()).load(venues.get(position).getImageUrl()).tag(getActivity())
                        .placeholder(R.drawable.venue_placeholder)
                        .into(
                                holder.getParallaxImage(), new ImageCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // Once the image has loaded, the parallax offset is
                                        // recalculated for the new bitmap.
                                        holder.getParallaxImage().refreshParallax();
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                }
                        );
            } else {
                ImageLoader.with(getActivity())
                        .load(R.color.background_white)
                        .tag(getActivity()).centerCrop().into(holder.getParallaxImage());
            }


            holder.nameView.setText(venues.get(position).getName());
            holder.typeView.setText(venues.get(position).getFormattedTypeName());
            holder.districtView.setText(venues.get(position).getdDistrictAndFormattedDistance());
            // The book button appears only for bookable venues. The visibility is set on every
            // bind so recycled rows do not keep the old state.
            holder.bookButton.setVisibility(venues.get(position).isBookable() ? View.VISIBLE : View.GONE);

            holder.getParallaxImage().refreshParallax();
        }

        void setVenues(List<Venue> venues) {
            this.venues = venues;
            notifyDataSetChanged();
        }

        int venueIdAt(int position) {
            return venues.get(position).getId();
        }
    }

    /**
     * Runs in two phases. The background phase sends the last known location to the server and
     * keeps the message of an ApiException. The main-thread phase starts ReloadVenuesTask when
     * showProgress is true and the network is up. When offline, it clears loading and shows any
     * saved message. In every path it then calls setLoading(false) and checkPendingPayment. With
     * showProgress false, as at startup, an error is never shown.
     */
    private void refreshVenues(final boolean showProgress) {
        new AsyncTask<Void, Void, Void>() {

            // Properties

            private String userMessage;

            // doInBackground

            @Override
            protected Void doInBackground(Void... params) {
                return refreshInBackground(params);
            }

            protected Void refreshInBackground(Void... params) {
                try {
                    Location location = helper.getLocation();
                    if (location != null) {
                        UserApi userApi = new UserApi(getActivity());
                        userApi.updateMyLocation(helper.getLocation());
                    }
                } catch (ApiException ex) {
                    userMessage = ex.getMessage();
                }
                return null;
            }

            // onPostExecute

            @Override

            protected void onPostExecute(Void result) {
                finishRefresh(result);
            }

            protected void finishRefresh(Void result) {
                super.onPostExecute(result);
                // The task can finish after the fragment has been detached. This return avoids
                // touching views or getActivity() when that happens.
                if (!isAdded()) return;
                if (showProgress) {
                    if (AppHelper.isNetworkConnected(getActivity())) {
                        new ReloadVenuesTask().executeOnExecutor(THREAD_POOL_EXECUTOR, true);
                    } else {
                        setLoading(false);
                        if (userMessage != null) {
                            showErrorDialog(userMessage);
                        }
                    }
                }
                setLoading(false);
                getVenues();
                checkPendingPayment();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    /**
     * Loads venues through VenueApi using the current location. It reports success as a Boolean
     * and keeps the localized message of an ApiException for the dialog.
     */
    private class ReloadVenuesTask extends AsyncTask<Boolean, Void, Boolean> {

        // Properties

        String userMessage;

        // doInBackground

        @Override
        protected Boolean doInBackground(Boolean... params) {
            return loadVenuesInBackground(params);
        }

        protected Boolean loadVenuesInBackground(Boolean... params) {
            VenueApi venueApi = new VenueApi(getActivity());
            boolean didSucceed;
            try {
                venueApi.loadVenues(helper.getLocation());
                didSucceed = true;
            } catch (ApiException ex) {
                userMessage = ex.getLocalizedMessage();
                didSucceed = false;
            }
            return didSucceed;
        }

        // onPostExecute

        @Override
        protected void onPostExecute(Boolean didSucceed) {
            handleResult(didSucceed);
        }

        protected void handleResult(Boolean didSucceed) {
            if (!isAdded()) return;
            setLoading(false);
            // The full list replaces the adapter's data only when no filter is active. A success
            // while filtering changes nothing, and userMessage is null in that case, so no dialog
            // is shown either.
            if (didSucceed && !filterActive) {
                venueAdapter.setVenues(getVenues());
            } else if (userMessage != null) {
                showErrorDialog(userMessage);
            }
        }
    }

    /**
     * Reads the pair stored by onRefresh, where first is the user tab id and second is the tab id.
     * If the tab id is positive and the current user's UserTab for it is confirmed, it runs
     * ApprovedTabHandler with the user tab id and resets the pair so the same tab is handled only
     * once. For example, the pair (7, 12) with tab 12 confirmed calls the handler with 7.
     */
    private void checkPendingPayment() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                IntPair ip = IntPair.getInstance();

                int tabId = ip.getSecond();
                if(tabId > 0){
                    UserTab userTab = new UserTabStore().findByTabAndUser(tabId, new UserStore().findCurrentUser().getId());
                    if(userTab != null && userTab.isConfirmed()){
                        new ApprovedTabHandler(getActivity(),0, ip.getFirst()).handle();
                        ip.reset();
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    /**
     * Handles only RESULT_OK. Request 543 applies or clears filters when data is non-null, and
     * request 52 hides the rate banner after a rating.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == 543) {
                if (data != null) {
                    int filtersCount = data.getIntExtra("selected_filters_count", 0);
                    // A positive count saves the returned state for the next FilterVenues launch,
                    // then filters the repository by categories, areas and cashback. The filtered
                    // list goes to both the list and the markers. A count of 0 clears everything,
                    // as the reset button does.
                    if (filtersCount > 0) {
                        //show filter reset button
                        resetFilterButton.setVisibility(View.VISIBLE);

                        // save filter state
                        selectedAreaPositions = data.getIntArrayExtra("selected_area_positions");
                        selectedAreasText = data.getStringExtra("selected_areas_text");
                        selectedCategoryPositions = data.getIntArrayExtra("selected_category_positions");
                        cashbackFilter = data.getBooleanExtra("cashback_filter", false);

                        // reload venues and markers
                        HashSet<String> categories = (HashSet<String>) data.getSerializableExtra("selected_categories");
                        HashSet<String> areas = (HashSet<String>) data.getSerializableExtra("selected_areas");
                        List<Venue> filtered = (List<Venue>) new VenueRepository().filter(false, categories, areas, cashbackFilter);
                        venueAdapter.setVenues(filtered);

                        refreshMarkers(filtered);
                        filterActive = true;
                    } else {
                        //hide reset button
                        resetFilterButton.setVisibility(View.GONE);
                        filterActive = false;
                        selectedCategoryPositions = null;
                        selectedAreaPositions = null;
                        selectedAreasText = null;
                        cashbackFilter = false;
                        //show all venues again
                        venueAdapter.setVenues(getVenues());
                        reloadMarkers();
                    }
                }
            }else if(requestCode == 52){ //rating request
                rateBanner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Queries the store for the latest payment on every call. Callers often call it several times
     * within one action.
     */
    private Payment getCurrentPayment(){
        return new PaymentStore().findLatest();
    }

    /**
     * Only acts when a latest payment with a tab exists and TabStore.findCurrentUserTab() returns
     * null. The banner then shows the payment's venue name and is visible only when isReviewed is
     * non-null and false; true or null hide it. If the first condition fails, the banner keeps the
     * visibility it has in the layout.
     */
    private void showRateReminder(View view){
        if(getCurrentPayment() != null && getCurrentPayment().getTab() != null && new TabStore().findCurrentUserTab() == null) {
            String rateMessage = String.format(getString(R.string.rate_reminder), getCurrentPayment().getVenueName());
            TextView messageView = (TextView) view.findViewById(R.id.rate_reminder_message);
            messageView.setText(rateMessage);
            if (getCurrentPayment().getTab().isReviewed() != null) {
                rateBanner.setVisibility(!getCurrentPayment().getTab().isReviewed() ? View.VISIBLE : View.GONE);
            } else {
                rateBanner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the tab through TabApi in the background. An ApiException is printed and reported as
     * failure.
     */
    private class ConfirmTabTask extends AsyncTask<Integer, Void, Boolean> {
        private int tabId;

        @Override
        protected Boolean doInBackground(Integer... params) {

            tabId = params[0];
            TabApi tabApi = new TabApi(getActivity());
            boolean didSucceed = false;
            try {
                tabApi.getTab(tabId);
                didSucceed = true;
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return didSucceed;
        }

        @Override
        protected void onPostExecute(Boolean didSucceed) {
            super.onPostExecute(didSucceed);
            if (!isAdded()) return;
            // Repeats the local UserTab lookup after the fetch. The rating screen opens only if
            // the fetch succeeded and the UserTab now exists; otherwise the banner is hidden.
            UserTab currentUserTab = new UserTabStore().findByTabAndUser(getCurrentPayment().getTabId(), new UserStore().findCurrentUser().getId());

            if(didSucceed && currentUserTab != null){
                openRateVenue(getCurrentPayment().getTabId(), getCurrentPayment().getVenueId());
            }else{
                rateBanner.setVisibility(View.GONE);
            }
        }
    }

}
