package com.peltevio.venues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.TabApi;

import com.peltevio.R;
import com.peltevio.activity.BookingForm;
import com.peltevio.activity.OpenJoinTab;
import com.peltevio.activity.VenueProfile;
import com.peltevio.activity.ViewTab;
import com.peltevio.util.LocationTracker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class VenueProfileTest extends VenuesTestBase {

    @Before
    public void signIn() throws Exception {
        signInWithVenues("sam@copperstill.example", "staffpass1");
    }

    /**
     * The screen as the list opens it, while the phone reports where it is.
     */
    private VenueProfile open(int venueId) throws Exception {
        return open(new Intent(app, VenueProfile.class).putExtra("venueId", venueId));
    }

    private VenueProfile open(Intent intent) throws Exception {
        // The location is reported after create and before start, so the screen has the fix before
        // it becomes visible.
        ActivityController<VenueProfile> controller = Robolectric.buildActivity(VenueProfile.class, intent).create();
        reportLocation();
        VenueProfile profile = controller.start().resume().visible().get();
        // Venue details load in the background, and an empty name means they have not arrived yet.
        until(() -> ((TextView) profile.findViewById(R.id.venue_name)).length() > 0);
        return profile;
    }

    private static String text(VenueProfile profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private static Intent pressAction(VenueProfile profile) {
        profile.findViewById(R.id.venue_action_btn).performClick();
        return shadowOf(profile).getNextStartedActivity();
    }

    @Test
    public void aNearbyVenueShowsItsDetailsAndUberTimesAndOffersATab() throws Exception {
        PackageInfo uber = new PackageInfo();
        uber.packageName = "com.ubercab";
        uber.applicationInfo = new ApplicationInfo();
        uber.applicationInfo.packageName = "com.ubercab";
        uber.applicationInfo.enabled = true;
        // With an enabled package named com.ubercab installed, the uber_estimate and
        // uber_arrival_time fields get filled.
        shadowOf(app.getPackageManager()).installPackage(uber);

        VenueProfile profile = open(1);
        assertEquals("The Copper Still", text(profile, R.id.venue_name));
        assertEquals("A small cocktail bar under a Soho townhouse.", text(profile, R.id.venue_description));
        assertEquals("12 Greek Street", text(profile, R.id.address));
        until(() -> text(profile, R.id.uber_estimate).length() > 0);
        assertEquals("uberX from £5-7", text(profile, R.id.uber_estimate));
        assertEquals("At the venue in 4 minutes", text(profile, R.id.uber_arrival_time));

        // Near an active venue with no open tab, the action button starts OpenJoinTab with the
        // venue's id and name.
        Intent grab = pressAction(profile);
        assertEquals(OpenJoinTab.class.getName(), grab.getComponent().getClassName());
        assertEquals(1, grab.getIntExtra("venue_id", 0));
        assertEquals("The Copper Still", grab.getStringExtra("venue_name"));
    }

    @Test
    public void aFarVenueOpenedFromALinkIsBookedOrNotOfferedAndAnOpenTabIsViewed() throws Exception {
        // Here the venue id comes from the venue_id query parameter of the link, not from an
        // extra.
        VenueProfile marigold = open(new Intent(Intent.ACTION_VIEW, Uri.parse("peltevio://venue?venue_id=2")).setClass(app, VenueProfile.class));
        assertEquals("Marigold Kitchen", text(marigold, R.id.venue_name));
        // About 4.2 km from the phone, at 15 km/h.
        until(() -> text(marigold, R.id.citymapper_estimate).equals("17 minutes by public transport"));
        ImageView photo = marigold.findViewById(R.id.venue_image);
        // The photo loads asynchronously, so the wait is for a bitmap 320 pixels wide rather than
        // for any placeholder drawable.
        until(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 320);
        // The venue is too far away to open a tab, so the button offers booking instead.
        assertEquals(marigold.getString(R.string.book), ((Button) marigold.findViewById(R.id.venue_action_btn)).getText().toString());
        Intent book = pressAction(marigold);
        assertEquals(BookingForm.class.getName(), book.getComponent().getClassName());
        assertEquals(2, book.getIntExtra("venue_id", 0));

        // The Regent's Arms takes no bookings.
        assertEquals(View.GONE, open(3).findViewById(R.id.venue_action_btn).getVisibility());

        // Once a tab is open at The Copper Still, its button views that tab rather than starting
        // another.
        new TabApi(app).createTab(1, nearCopperStill());
        Intent view = pressAction(open(1));
        assertEquals(ViewTab.class.getName(), view.getComponent().getClassName());
        assertEquals(1, view.getIntExtra("venue_id", 0));
    }

    @Test
    public void aVenueLinkInANewProcessTakesThePhonesLastKnownFixForTheTravelTime() throws Exception {
        // Clearing the static location, as in a freshly started process, leaves the last known
        // network fix as the only one available.
        LocationTracker.lastLocation = null;
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, nearCopperStill());
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Exceptions thrown on other threads are collected so they are not lost, and finally
        // restores the previous handler so later tests are unaffected.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            VenueProfile marigold = Robolectric.buildActivity(VenueProfile.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("peltevio://venue?venue_id=2")).setClass(app, VenueProfile.class)).setup().get();
            // The wait stops as soon as the estimate appears or another thread throws.
            until(() -> text(marigold, R.id.citymapper_estimate).length() > 0 || !thrown.isEmpty());
            assertTrue(thrown.toString(), thrown.isEmpty());
            assertEquals("Marigold Kitchen", text(marigold, R.id.venue_name));
            assertEquals("17 minutes by public transport", text(marigold, R.id.citymapper_estimate));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aLinkWithoutAVenueIdAndAStartWithoutExtrasShowTheLoadErrorAndClose() throws Exception {
        // A link with no query, a link whose venue_id is not a number, and a plain start with no
        // extras: none of these gives a venue id.
        Intent[] starts = {
                new Intent(Intent.ACTION_VIEW, Uri.parse("peltevio://venue")).setClass(app, VenueProfile.class),
                new Intent(Intent.ACTION_VIEW, Uri.parse("peltevio://venue?venue_id=copper-still")).setClass(app, VenueProfile.class),
                new Intent(app, VenueProfile.class)};
        for (Intent start : starts) {
            // The reset keeps getLatestAlertDialog from returning the dialog left by the previous
            // start.
            ShadowAlertDialog.reset();
            VenueProfile profile = Robolectric.buildActivity(VenueProfile.class, start).setup().get();
            until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(profile.getString(R.string.venue_load_error), shadowOf(dialog).getMessage().toString());
            // Confirming the dialog closes the screen.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(profile.isFinishing());
        }
    }
}
