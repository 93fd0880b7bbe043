/*
 * Supplies the common setup for the bottom-bar page fragments. Each subclass names its layout and
 * analytics screen name, and onCreateView inflates that layout and sends one screen-view hit to
 * the application's shared Tracker. The remaining methods are helpers that subclasses call:
 * opening a tab's or a venue's screen by intent, creating a LocationTracker, and showing themed
 * error dialogs unless the host activity is finishing.
 */
package com.peltevio.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltevio.R;
import com.peltevio.activity.VenueProfile;
import com.peltevio.activity.ViewTab;
import com.peltevio.app.PelteVio;
import com.peltevio.pojo.Tab;
import com.peltevio.util.AppHelper;
import com.peltevio.util.LocationTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Base class for the tab fragments of the bottom bar
 *
 */
public abstract class BaseTabFragment extends Fragment {

	/**
	 * Inflated without attaching to the container, because the fragment framework adds the
	 * returned view itself.
	 */
	protected abstract int getLayoutResId();
	/**
	 * Sent as the analytics screen name each time the view is created, so a page whose view is
	 * rebuilt is counted again.
	 */
	protected abstract String getScreenName();

	/**
	 * Stays null unless initLocationTracker ran with the permission granted, so users of it must
	 * check for null.
	 */
	LocationTracker helper;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutResId(), container, false);
	    // Obtain the shared Tracker instance.
	    PelteVio application = (PelteVio) getActivity().getApplication();
	    Tracker mTracker = application.getTracker();
	    mTracker.setScreenName(getScreenName());
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		return rootView;
	}

	void initLocationTracker() {
		// the tracker is only created when the location permission is granted
		if (AppHelper.hasLocationPermission(getActivity())) helper = new LocationTracker(getActivity());
	}

	/**
	 * Only the tab's venue id is sent, under the key "venue_id"; openVenueProfile uses the key
	 * "venueId" instead.
	 */
	protected void openTabDetails(Tab tab) {
		Intent intent = new Intent(getActivity(), ViewTab.class);
		intent.putExtra("venue_id", tab.getVenueId());
		startActivity(intent);
	}

	void openVenueProfile(int venueId) {
		Intent vpIntent = new Intent(getActivity(), VenueProfile.class);
		vpIntent.putExtra("venueId", venueId);
		startActivity(vpIntent);
	}

	/**
	 * Needs an attached fragment, since getActivity() is dereferenced. Nothing is shown while the
	 * activity is finishing. The OK button has no listener, so it only dismisses the dialog.
	 */
	void showErrorDialog(String message) {
		if (!getActivity().isFinishing()) new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
				.setTitle(R.string.error)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * Same finishing check as showErrorDialog, but the title and message come from fixed
	 * resources.
	 */
	void showConnectionError() {
		if (!getActivity().isFinishing()) new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
				.setTitle(R.string.connection_error_title)
				.setMessage(R.string.connection_error)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

}
