/*
 * Shows one venue's profile: onStart reads a venue id from a link or an extra, LoadVenueTask loads
 * the venue and its tab in the background, and the result step binds the details, cashback
 * campaigns, action button, map marker and travel estimates on the main thread. The map arrives
 * separately through getMapAsync, so showVenueOnMap is called both from onMapReady and after the
 * load. A local tab-update broadcast, registered in onStart and dropped in onStop, reruns the
 * load. The click handlers open navigation, the dialler, the website, Uber, Citymapper and the tab
 * or booking screens, and most of them read the loaded venue field.
 */
package com.peltevio.activity;

import app.api.ApiException;
import app.api.TravelApi;

import app.databinding.VenueProfileMainBinding;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.repository.CashbackCampaignStore;
import app.repository.TabStore;
import app.repository.VenueRepository;

import com.peltevio.R;
import com.peltevio.app.CakeSettings;
import com.peltevio.pojo.CashbackCampaign;
import com.peltevio.pojo.Venue;
import com.peltevio.util.AppHelper;
import com.peltevio.util.DistanceFormat;
import com.peltevio.util.ScreenTracker;
import com.peltevio.util.VenueTabLauncher;
import com.peltevio.util.ViewAnimations;
import com.peltevio.view.FontManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.uber.sdk.rides.client.model.PriceEstimatesResponse;
import com.uber.sdk.rides.client.model.TimeEstimatesResponse;

import app.logging.ErrorLogger;

import android.databinding.DataBindingUtil;

import android.support.customtabs.CustomTabsIntent;

import app.image.ImageLoader;

import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Listens to app bar offsets to show the title only when the bar is collapsed, to map clicks to
 * open navigation, and to map readiness to place the marker.
 */
public class VenueProfile extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, GoogleMap.OnMapClickListener, OnMapReadyCallback {
  private GoogleMap map;
  private int venueId;
  private Venue venue;
  private VenueProfileMainBinding binding;
  /**
   * Whether the cashback list is at its expanded height; only expandContractButtonPressed flips
   * it.
   */
  private boolean expanded = false;
  private CashbackAdapter cashbackAdapter;
  /**
   * True while the collapsed toolbar shows the venue name, so onOffsetChanged clears the title
   * once per transition rather than on every offset.
   */
  private boolean titleShown;
  /**
   * -1 marks "not read yet"; the first offset callback caches the app bar's scroll range here.
   */
  private int totalScrollRange;
  /**
   * Created in the background load only when a venue is found; its tab field decides the action
   * button label and what viewTab opens.
   */
  private VenueTabLauncher venueHelper;

  /**
   * Each tab-update broadcast reruns the full load, so the action button and details are rebound
   * from the repository.
   */
  private BroadcastReceiver tabUpdateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      new LoadVenueTask().execute();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setStatusBarColor(Color.TRANSPARENT);
    // Data binding inflates the layout and exposes its views as fields, which most of the class
    // uses instead of findViewById.
    binding = DataBindingUtil.setContentView(this, R.layout.venue_profile_main);
    binding.toolbarLayout.setExpandedTitleColor(ContextCompat.getColor(this, android.R.color.white));
    binding.toolbarLayout.setCollapsedTitleTextAppearance(R.style.ToolbarTitleAppearance);
    setSupportActionBar(binding.toolbar);
    if (getSupportActionBar() != null) {
      // The action bar title stays empty so that onOffsetChanged is the only place the venue name
      // appears, and only when the bar is fully collapsed.
      getSupportActionBar().setTitle("");
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    titleShown = false;
    totalScrollRange = -1;
    binding.appBar.addOnOffsetChangedListener(this);
    MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
    // The map field stays null until onMapReady runs. Whichever of the map and the venue load
    // comes second puts the venue on the map.
    mapFragment.getMapAsync(this);
    // The layout manager is set now, but the adapter is attached later by bindVenueDetails, and
    // only when campaigns exist.
    binding.venueProfileContent.cashbackList.setLayoutManager(new LinearLayoutManager(this));
    // This runs before any estimate or Uber link, all of which read locationTracker.getLocation().
    initLocationTracker();
  }

  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    // The scroll range is read once, on the first callback, and reused for every later offset.
    if (totalScrollRange == -1) {
      totalScrollRange = appBarLayout.getTotalScrollRange();
    }
    // verticalOffset goes from 0 when expanded down to minus the scroll range when fully
    // collapsed, so the sum is 0 only at full collapse; with a range of 400, an offset of -400
    // shows the name and -399 clears it.
    if (totalScrollRange + verticalOffset == 0) {
      binding.toolbarLayout.setTitle(venue.getName());
      titleShown = true;
    } else if (titleShown) {
      binding.toolbarLayout.setTitle("");
      titleShown = false;
    }
  }

  @Override
  public void onMapReady(GoogleMap map) {
    this.map = map;
    // The map style comes from a raw resource and is applied before the marker is added.
    this.map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.lite_map_style));
    this.map.setOnMapClickListener(this);
    showVenueOnMap();
  }

  /**
   * Drops a marker at the venue and centres the camera on it at zoom 15. Does nothing until both
   * the venue is loaded and the map is ready.
   */
  private void showVenueOnMap() {
    if (venue != null && map != null) {
      LatLng coordinate = new LatLng(venue.getLatitude(), venue.getLongitude());
      BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_selected);
      map.addMarker(new MarkerOptions().icon(markerIcon).position(coordinate));
      map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 15));
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    Uri data = this.getIntent().getData(); //for requests opened through a link
    if (data != null)
      try {
        // getQueryParameter gives null when venue_id is missing, and parseInt of null also throws
        // NumberFormatException, so that case falls into the catch as well.
        venueId = Integer.parseInt(data.getQueryParameter("venue_id")); //extracts the venue id
      } catch (NumberFormatException e) {
        // A link without a numeric venue id finds no venue, and the load error is shown.
        venueId = 0;
      }
    else { //for requests received from within the app
      // getIntExtra returns 0 when the extra, or all extras, are absent.
      venueId = getIntent().getIntExtra("venueId", 0);
    }
    // The venue is reloaded on every start, not only on creation, so each return to the screen
    // rebinds from the repository.
    new LoadVenueTask().execute();
    // This registration pairs with unregisterReceiver in onStop, so broadcasts trigger reloads
    // only while the activity is started.
    registerTabUpdateReceiver();
  }

  private void registerNamedReceiver(String intentName) {
    IntentFilter filter = new IntentFilter();
    filter.addAction(intentName);
    // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
    LocalBroadcastManager.getInstance(this).registerReceiver(tabUpdateReceiver, filter);
  }

  private void unregisterReceiver() {
    if (tabUpdateReceiver != null)
      LocalBroadcastManager.getInstance(this).unregisterReceiver(tabUpdateReceiver);
  }

  @Override
  protected void onStop() {
    super.onStop();
    unregisterReceiver();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every item is reported as handled by the true below, not only home.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
    }
    return true;
  }

  private void registerTabUpdateReceiver() {
    registerNamedReceiver("tab-update");
  }

  /**
   * The public method with a View parameter is the signature that an XML onClick attribute
   * requires; the same holds for the other public View handlers here.
   */
  public void openAddressInMaps(View v) {
    ScreenTracker tracker = new ScreenTracker(this);
    tracker.trackEvent(getClass().getSimpleName(), "Venue Directions button pressed");
    openNavigation();
  }

  @Override
  public void onMapClick(LatLng latLng) {
    ScreenTracker tracker = new ScreenTracker(this);
    tracker.trackEvent(getClass().getSimpleName(), "Venue Map pressed");
    openNavigation();
  }

  private void openNavigation() {
    // The address is passed as a free-text query; in the Google Maps navigation intent, mode=w
    // asks for walking directions and avoid=t asks to avoid tolls.
    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + venue.getAddress() + "&avoid=t&mode=w");
    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
    // Pinning the Google Maps package and checking resolveActivity makes the tap do nothing when
    // Maps is absent, rather than throw ActivityNotFoundException.
    mapIntent.setPackage("com.google.android.apps.maps");
    if (mapIntent.resolveActivity(getPackageManager()) != null) {
      startActivity(mapIntent);
    }
  }

  private void viewTab() {
    ScreenTracker tracker = new ScreenTracker(this);
    tracker.trackEvent(getClass().getSimpleName(), "View tab button pressed");
    // Opens the tab that loadTabInfo found for this venue.
    venueHelper.openViewTab();
  }

  private void grabTab() {
    ScreenTracker tracker = new ScreenTracker(this);
    tracker.trackEvent(getClass().getSimpleName(), "Grab a tab button pressed");
    Intent intent = new Intent(this, OpenJoinTab.class);
    // OpenJoinTab receives the venue's id, name and image URL as extras.
    intent.putExtra("venue_id", venue.getId());
    intent.putExtra("venue_name", venue.getName());
    intent.putExtra("venue_image_url", venue.getImageUrl());
    startActivity(intent);
  }

  private void bookTable() {
    ScreenTracker tracker = new ScreenTracker(this);
    tracker.trackEvent(getClass().getSimpleName(), "Book button pressed");
    Intent intent = new Intent(this, BookingForm.class);
    intent.putExtra("venue_id", venueId);
    startActivity(intent);
  }

  public void phoneNumberClicked(View view) {
    ScreenTracker tracker = new ScreenTracker(this);
    tracker.trackEvent(getClass().getSimpleName(), "Venue phone number button pressed");
    try {
      // ACTION_DIAL only fills in the dialler; when no app handles it, the catch copies the number
      // to the clipboard instead.
      Intent intent = new Intent(Intent.ACTION_DIAL);
      intent.setData(Uri.parse("tel:" + venue.getPhone()));
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText(venue.getName() + " phone number", venue.getPhone());
      clipboard.setPrimaryClip(clip);
      Toast.makeText(this, "Phone number copied to clipboard!", Toast.LENGTH_SHORT).show();
    }
  }

  public void websiteClicked(View view) {
    ScreenTracker tracker = new ScreenTracker(this);
    tracker.trackEvent(getClass().getSimpleName(), "Venue website button pressed");
    CustomTabsIntent customTab = new CustomTabsIntent.Builder()
        .setToolbarColor(ContextCompat.getColor(this, R.color.action_bg))
        .addDefaultShareMenuItem()
        .build();
    if (venue.getWebsite().contains("http"))
      customTab.launchUrl(this, Uri.parse(venue.getWebsite()));
    else
      customTab.launchUrl(this, Uri.parse("http://" + venue.getWebsite()));
  }

  public void addressClicked(View view) {
    ScreenTracker tracker = new ScreenTracker(this);
    tracker.trackEvent(getClass().getSimpleName(), "Address copied");
    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText(venue.getName() + " address", venue.getAddress());
    clipboard.setPrimaryClip(clip);
    Toast.makeText(this, "Address copied", Toast.LENGTH_SHORT).show();
  }

  public void uberButtonClicked(View view) {
    ScreenTracker tracker = new ScreenTracker(this);
    tracker.trackEvent(getClass().getSimpleName(), "Uber button pressed");
    String url = "uber://?action=setPickup" +
        "&pickup[latitude]=" + locationTracker.getLocation().getLatitude() +
        "&pickup[longitude]=" + locationTracker.getLocation().getLongitude() +
        "&dropoff[latitude]=" + venue.getLatitude() +
        "&dropoff[longitude]=" + venue.getLongitude() +
        "&dropoff[nickname]=" + venue.getName() +
        "&client_id=" + com.uber.sdk.android.core.UberSdk.getDefaultSessionConfiguration().getClientId();
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    startActivity(intent);
  }

  public void citymapperButtonClicked(View view) {
    ScreenTracker tracker = new ScreenTracker(this);
    tracker.trackEvent(getClass().getSimpleName(), "Citymapper button pressed");
    try {
      // The coordinates are joined by %2C, an encoded comma, and the name and address are
      // URL-encoded as UTF-8, which every Java platform must support.
      String url = "https://citymapper.com/directions?endcoord=" + venue.getLatitude() + "%2C" + venue.getLongitude() +
          "&endname=" + URLEncoder.encode(venue.getName(), "UTF-8") +
          "&endaddress=" + URLEncoder.encode(venue.getAddress(), "UTF-8") +
          "&referrer=Cake";
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      startActivity(intent);
    } catch (UnsupportedEncodingException e) {
      Toast.makeText(this, "Error opening Citymapper", Toast.LENGTH_SHORT).show();
      ErrorLogger.logException(e);
    }
  }

  public void venueActionButtonClicked(View view) {
    Button btn = (Button) view;
    // The action is chosen by matching the button's current label against the three strings that
    // updateActionButton sets, so labels and handlers must change together.
    if (btn.getText().equals(getString(R.string.view_tab))) {
      viewTab();
    } else if (btn.getText().equals(getString(R.string.grab_a_tab))) {
      grabTab();
    } else if (btn.getText().equals(getString(R.string.book))) {
      bookTable();
    }
  }

  private void bindVenueDetails() {
    CashbackCampaignStore cashbackCampaignStore = new CashbackCampaignStore();
    List<CashbackCampaign> cashbackCampaigns = cashbackCampaignStore.listByVenue(venueId);
    // With no campaigns, no adapter is created and the whole cashback section is hidden.
    if (cashbackCampaigns.size() > 0) {
      cashbackAdapter = new CashbackAdapter(this, cashbackCampaigns);
      binding.venueProfileContent.cashbackList.setAdapter(cashbackAdapter);
      // A single campaign needs no expand control; two or more show it.
      if (cashbackCampaigns.size() == 1) {
        binding.venueProfileContent.expandCollapseLayout.setVisibility(View.GONE);
      } else if (cashbackCampaigns.size() > 1) {
        binding.venueProfileContent.expandCollapseLayout.setVisibility(View.VISIBLE);
      }
    } else {
      binding.venueProfileContent.cashbackLayout.setVisibility(View.GONE);
    }
    ScreenTracker tracker = new ScreenTracker(this);
    // Records a view of this venue by name and id.
    tracker.trackVenueView(venue.getName(), venue.getId());
    binding.venueType.setText(venue.getFormattedTypeName());
    binding.venueName.setText(venue.getName());
    binding.venueName.setTypeface(FontManager.loadSemiboldTypeface(this));
    // Distance is optional; intValue drops any fraction before DistanceFormat formats it into the
    // distance_away string.
    if (venue.getDistance() != null)
      binding.venueDistance.setText(String.format(getString(R.string.distance_away), DistanceFormat.formatDistance(venue.getDistance().intValue())));
    binding.venueProfileContent.venueDescription.setText(venue.getDescription());
    binding.venueProfileContent.venueDescription.setTypeface(FontManager.loadLightTypeface(this));
    // A null phone or website hides its row; an empty string keeps the row.
    if (venue.getPhone() == null) {
      binding.venueProfileContent.phoneNumberLayout.setVisibility(View.GONE);
    }
    if (venue.getWebsite() == null) {
      binding.venueProfileContent.websiteLayout.setVisibility(View.GONE);
    }
    // A null or empty image URL loads the plain white colour resource instead; both requests are
    // tagged with this activity.
    if (venue.getImageUrl() != null && !venue.getImageUrl().isEmpty()) {
      ImageLoader.with(this)
          .load(venue.getImageUrl())
          .placeholder(R.color.background_white)
          .error(R.color.background_white)
          .tag(this)
          .into(binding.venueImage);
    } else {
      ImageLoader.with(this)
          .loadResource(R.color.background_white)
          .fit()
          .placeholder(R.color.background_white)
          .error(R.color.background_white)
          .tag(this)
          .into(binding.venueImage);
    }
    TextView address = (TextView) findViewById(R.id.address);
    address.setText(venue.getAddress());
    address.setTypeface(FontManager.loadLightTypeface(this));
  }

  private void updateActionButton() {
    // The nearby radius comes from the stored settings.
    int setRadius = new CakeSettings(this).getVenueNearbyRadius();
    // Checks run in order: a tab at this venue shows View tab; otherwise, if the venue is beyond
    // the radius or TabStore reports a current user tab, the button offers booking or is hidden;
    // otherwise it offers Grab a tab.
    if (venueHelper.tab != null) {
      binding.venueActionButton.setText(getString(R.string.view_tab));
    } else if (venue.isTooFar(setRadius) || (new TabStore().findCurrentUserTab() != null)) {
      if (venue.isBookable()) {
        binding.venueActionButton.setText(getString(R.string.book));
      } else {
        binding.venueActionButton.setVisibility(View.GONE);
      }
    } else {
      binding.venueActionButton.setText(getString(R.string.grab_a_tab));
    }
  }

  public void expandContractButtonPressed(View view) {
    // The arrow rotates according to the state before this tap, which is flipped just below.
    ViewAnimations.rotateArrow(binding.venueProfileContent.expandItemsButton, expanded);
    // Collapsed height is one 55dp row and expanded height is 55dp per campaign; on a screen with
    // density 2.0, 4 campaigns animate between 110 and 440 pixels over 200 ms. cashbackAdapter
    // exists only when bindVenueDetails found campaigns.
    int contractHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
    int expandHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55 * cashbackAdapter.getItemCount(), getResources().getDisplayMetrics());
    if (!expanded) {
      expanded = true;
      binding.venueProfileContent.expandCollapseButton.setText(getString(R.string.view_less));
      ViewAnimations.animateHeight(binding.venueProfileContent.cashbackList, contractHeight, expandHeight, 200);
    } else {
      expanded = false;
      ViewAnimations.animateHeight(binding.venueProfileContent.cashbackList, expandHeight, contractHeight, 200);
      binding.venueProfileContent.expandCollapseButton.setText(getString(R.string.view_more));
    }
  }

  private void loadTransportEstimates() {
    // The Uber row is shown and an estimate fetched only when the Uber app package is enabled; the
    // Citymapper estimate always runs.
    if (AppHelper.isPackageEnabled("com.ubercab", getPackageManager())) {
      findViewById(R.id.uber_layout).setVisibility(View.VISIBLE);
      new UberEstimateTask().execute();
    }
    new CitymapperEstimateTask().execute();
  }

  private void showUberFallback() {
    // The fallback text replaces the estimate, and the pickup and arrival rows are hidden.
    binding.venueProfileContent.uberEstimate.setText(getString(R.string.uber_fallback));
    binding.venueProfileContent.uberPickupTime.setVisibility(View.GONE);
    binding.venueProfileContent.uberArrivalTime.setVisibility(View.GONE);
  }

  /**
   * doInBackground sets the activity's venue and venueHelper fields off the main thread, and
   * onPostExecute reads them on the main thread once loading ends.
   */
  private class LoadVenueTask extends AsyncTask<Boolean, Void, Boolean> {
    @Override
    protected Boolean doInBackground(Boolean... params) {
      VenueRepository venueRepository = new VenueRepository();
      // Each run overwrites the venue field, with null when no venue has this id.
      venue = venueRepository.findById(venueId);
      boolean venueLoaded = false;
      if (venue != null) {
        venueHelper = new VenueTabLauncher(VenueProfile.this, venue);
        loadTabInfo();
        venueLoaded = true;
      }
      return venueLoaded;
    }

    private void loadTabInfo() {
      TabStore tabStore = new TabStore();
      // The tab found here for this venue is what updateActionButton and viewTab read from
      // venueHelper.
      venueHelper.tab = tabStore.findFirstWithUserTab(venueId);
    }

    @Override
    protected void onPostExecute(Boolean venueLoaded) {
      if (venueLoaded) {
        // showVenueOnMap adds the marker now only if the map is already ready; otherwise
        // onMapReady does it later.
        showVenueOnMap();
        updateActionButton();
        bindVenueDetails();
        // Estimates start last because both tasks read the venue's coordinates.
        loadTransportEstimates();
      } else {
        // No venue matched venueId, so an error dialog is shown and the screen exits.
        showErrorDialogAndExit(R.string.venue, getString(R.string.venue_load_error));
      }
    }
  }

  /**
   * Fetches Uber estimates from TravelApi.getEstimates, a list in which the result step reads a
   * price response at index 0 and a time response at index 1.
   */
  private class UberEstimateTask extends AsyncTask<Void, Void, List<Object>> {
    @Override
    protected List<Object> doInBackground(Void... params) {
      List<Object> estimates = null;
      try {
        TravelApi travelApi = new TravelApi(VenueProfile.this);
        estimates = travelApi.getEstimates(locationTracker.getLocation(), venue);
      } catch (IOException e) {
        // An IOException leaves the result null, which leads to the Uber fallback text.
        e.printStackTrace();
      }
      return estimates;
    }

    @Override
    protected void onPostExecute(List<Object> responses) {
      super.onPostExecute(responses);
      if (responses != null && responses.size() > 0) {
        PriceEstimatesResponse priceEstimatesResponse = (PriceEstimatesResponse) responses.get(0);
        TimeEstimatesResponse timeEstimatesResponse = (TimeEstimatesResponse) responses.get(1);
        // the second price estimate is the one shown
        if (timeEstimatesResponse.getTimes().size() > 0 && priceEstimatesResponse.getPrices().size() > 1) {
          // Combines the first time estimate's display name with the second price entry's estimate
          // text.
          String basicEstimate = String.format(getString(R.string.uber_estimation), timeEstimatesResponse.getTimes().get(0).getDisplayName(), priceEstimatesResponse.getPrices().get(1).getEstimate());
          binding.venueProfileContent.uberEstimate.setText(basicEstimate);
          // Both API values are in seconds, and toMinutes rounds down: a 330 s pickup gives 5 and
          // a 1250 s duration gives 20.
          Long pickupMinutes = TimeUnit.SECONDS.toMinutes(timeEstimatesResponse.getTimes().get(0).getEstimate());
          Long journeyMinutes = TimeUnit.SECONDS.toMinutes(priceEstimatesResponse.getPrices().get(1).getDuration());
          String pickupTime = getResources().getQuantityString(R.plurals.uber_pickup, pickupMinutes.intValue(), pickupMinutes.intValue());
          binding.venueProfileContent.uberPickupTime.setText(pickupTime);
          // The arrival count is pickup plus journey, so 5 and 20 give 25, and that sum also
          // selects the plural form.
          String journeyTime = getResources().getQuantityString(R.plurals.uber_journey_time, journeyMinutes.intValue() + pickupMinutes.intValue(), journeyMinutes.intValue() + pickupMinutes.intValue());
          binding.venueProfileContent.uberArrivalTime.setText(journeyTime);
        } else {
          showUberFallback();
        }
      } else {
        showUberFallback();
      }
    }
  }

  /**
   * Fetches a Citymapper travel time as a string, which the result step parses as a whole number.
   */
  private class CitymapperEstimateTask extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... voids) {
      String estimation = null;
      try {
        TravelApi travelApi = new TravelApi(VenueProfile.this);
        HashMap<String, Object> queryMap = buildQueryParams();
        estimation = travelApi.getTravelTime(queryMap);
      } catch (ApiException e) {
        // An ApiException leaves the estimation null, which shows the Citymapper fallback text.
        e.printStackTrace();
      }
      return estimation;
    }

    private HashMap<String, Object> buildQueryParams() {
      HashMap<String, Object> queryMap = new HashMap<>();
      // The current location is read on the background thread.
      Location currentLocation = locationTracker.getLocation();

      try {
        // Each coordinate pair is joined with a comma and then URL-encoded, so 51.5,-0.12 becomes
        // 51.5%2C-0.12.
        String userLatLong = URLEncoder.encode(
            Double.toString(currentLocation.getLatitude()) +
                ',' +
                Double.toString(currentLocation.getLongitude()),
            "UTF-8");
        String venueLatLong = URLEncoder.encode(
            venue.getLatitude().toString() +
                ',' +
                venue.getLongitude().toString(),
            "UTF-8");
        queryMap.put("startcoord", userLatLong);
        queryMap.put("endcoord", venueLatLong);
        // The request asks for a time based on arrival.
        queryMap.put("time_type", "arrival");
        queryMap.put("key", URLEncoder.encode("YOUR_CITYMAPPER_API_KEY", "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      return queryMap;
    }

    @Override
    protected void onPostExecute(String estimation) {
      super.onPostExecute(estimation);
      TextView citymapperText = (TextView) findViewById(R.id.citymapper_estimate);
      if (estimation != null) {
        // The estimate is parsed to choose the plural form and is also passed as the format
        // argument.
        citymapperText.setText(getResources().getQuantityString(R.plurals.citymapper_time, Integer.parseInt(estimation), estimation));
      } else {
        citymapperText.setText(getString(R.string.citymapper_fallback));
      }
    }
  }

  /**
   * Shows one row for each campaign in the list passed in, binding its start day, duration and
   * amount.
   */
  private class CashbackAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<CashbackCampaign> campaigns;

    CashbackAdapter(Context context, List<CashbackCampaign> campaigns) {
      inflater = LayoutInflater.from(context);
      this.campaigns = campaigns;
    }

    @Override
    public int getItemCount() {
      return campaigns.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindCampaign((CashbackViewHolder) holder, position);
    }

    public CashbackViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
      CashbackViewHolder viewHolder = null;
      View view = inflater.inflate(R.layout.venue_cashback_row, parent, false);
      viewHolder = new CashbackViewHolder(view, viewType);
      return viewHolder;
    }

    /**
     * Each row shows the campaign's start day, its duration, and the amount from
     * getAmountBasedOnType.
     */
    public void bindCampaign(CashbackViewHolder holder, int position) {
      holder.dayText.setText(campaigns.get(position).getStartDay());
      holder.durationText.setText(campaigns.get(position).getCampaignDuration());
      holder.amountText.setText(campaigns.get(position).getAmountBasedOnType());
    }

    class CashbackViewHolder extends RecyclerView.ViewHolder {
      TextView dayText;
      TextView durationText;
      TextView amountText;

      public CashbackViewHolder(View view, int viewType) {
        super(view);
        dayText = (TextView) view.findViewById(R.id.day);
        durationText = (TextView) view.findViewById(R.id.time);
        amountText = (TextView) view.findViewById(R.id.percent);
      }
    }
  }
}
