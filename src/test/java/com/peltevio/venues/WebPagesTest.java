/*
 * Tests CakeWebView and StaffSection under Robolectric. CakeWebView picks its page from the int
 * "type" extra: in these tests 1 loads /privacy, no extra loads /about, 2 loads /terms, and 5
 * shows HTML passed as data with a base URL instead of loading a URL. The helper open builds the
 * activity from an intent and runs it through setup, and page returns the WebView's shadow, which
 * records the last URL or data the screen handed it. The staff test also checks that the custom
 * action resolves to StaffSection through the package manager before opening it. The terms test
 * checks that a signed-in user cannot leave the page with back until they accept, and that
 * acceptance reaches the server.
 */
package com.peltevio.venues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.api.UserApi;

import com.peltevio.R;
import com.peltevio.activity.CakeWebView;
import com.peltevio.activity.StaffSection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class WebPagesTest extends VenuesTestBase {

    private ShadowWebView page(CakeWebView screen) {
        // The cast picks the shadowOf overload for WebView, which returns a ShadowWebView with the
        // recorded loads.
        return shadowOf((WebView) screen.findViewById(R.id.webview));
    }

    private CakeWebView open(Intent intent) {
        // setup runs the lifecycle up to resumed and visible, so the screen has already asked for
        // its page when this returns.
        return Robolectric.buildActivity(CakeWebView.class, intent).setup().get();
    }

    @Test
    public void eachPageLoadsTheServerAddressPlusItsPath() {
        CakeWebView privacy = open(new Intent(app, CakeWebView.class).putExtra("type", 1));
        assertEquals("http://localhost:8765/privacy", page(privacy).getLastLoadedUrl());

        // A page without a type of its own is the about page.
        CakeWebView about = open(new Intent(app, CakeWebView.class));
        assertEquals("http://localhost:8765/about", page(about).getLastLoadedUrl());
    }

    @Test
    public void theStaffSectionOpensFromItsIntentFilterAndShowsTheServersPages() throws Exception {
        new UserApi(app).authenticate("sam@copperstill.example", "staffpass1");
        // setPackage limits resolution to this app, so the assertion checks the app's own manifest
        // filter for the action.
        Intent staff = new Intent("com.peltevio.action.STAFF_SECTION").setPackage(app.getPackageName());
        assertEquals(StaffSection.class.getName(),
                app.getPackageManager().resolveActivity(staff, 0).activityInfo.name);

        StaffSection section = Robolectric.buildActivity(StaffSection.class, staff).setup().get();
        String copy = ((TextView) section.findViewById(R.id.staff_copy)).getText().toString();
        // Passing copy as the message shows the actual text if the price is missing.
        assertTrue(copy, copy.contains("£5.00 each"));

        section.findViewById(R.id.cake_my_venue_btn).performClick();
        // Robolectric only records the intent the click started, so the test opens the venue page
        // itself from that intent.
        Intent next = shadowOf(section).getNextStartedActivity();
        // The default of 0 makes a missing extra fail rather than pass.
        assertEquals(5, next.getIntExtra("type", 0));
        CakeWebView venuePage = open(next);
        // The page's HTML is handed to the WebView later, so the test waits for the data load
        // before reading it.
        until(() -> page(venuePage).getLastLoadDataWithBaseURL() != null);
        assertTrue(page(venuePage).getLastLoadDataWithBaseURL().data.contains("<h1>PelteVio and my venue</h1>"));
    }

    @Test
    public void theTermsPageHoldsASignedInUserUntilTheyAccept() throws Exception {
        new UserApi(app).authenticate("sam@copperstill.example", "staffpass1");
        CakeWebView terms = open(new Intent(app, CakeWebView.class).putExtra("type", 2));
        assertEquals("http://localhost:8765/terms", page(terms).getLastLoadedUrl());
        WebView webView = terms.findViewById(R.id.webview);
        // Robolectric's WebView loads nothing, so the test reports 100 percent progress to the
        // screen's chrome client itself, as a finished load would.
        page(terms).getWebChromeClient().onProgressChanged(webView, 100);

        terms.onBackPressed();
        // While the terms are not yet accepted, back must not close the screen.
        assertFalse(terms.isFinishing());
        View accept = terms.findViewById(R.id.accept_btn);
        assertEquals(View.VISIBLE, accept.getVisibility());

        accept.performClick();
        // Closing follows the accept request, so the test waits for it before checking the server.
        until(terms::isFinishing);
        assertTrue(server.findUser("sam@copperstill.example").acceptedTerms);
    }
}
