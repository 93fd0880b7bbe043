/*
 * Covers the code-entry screen and the app's deep links. Each test starts from a cleared local
 * store. The first two tests submit referral codes through enterCode and read the outcome from the
 * screen and from the server's users. The third test checks which activity the package manager
 * picks for each kind of link. It then runs a shared link through Launch and a promotion link
 * through EnterCode.
 */
package com.peltevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.api.UserApi;

import com.peltevio.AccountFixture;
import com.peltevio.R;
import com.peltevio.ServerTest;
import com.peltevio.navigation.BottomBarPager;
import com.peltevio.util.BranchPrefs;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnterCodeTest extends ServerTest {

    @Before
    public void clearStore() {
        // Removes any session kept from an earlier test, so each test signs in as its own user.
        AccountFixture.clearStore();
    }

    /**
     * Opens the screen, types the code and submits it. The result is checked later, since the
     * request may still be running.
     */
    private static EnterCode enterCode(String code) {
        EnterCode screen = Robolectric.buildActivity(EnterCode.class).setup().get();
        ((EditText) screen.findViewById(R.id.code_input)).setText(code);
        screen.findViewById(R.id.code_submit_button).performClick();
        return screen;
    }

    @Test
    public void aFriendsReferralCodeIsAcceptedAndNamesTheFriend() throws Exception {
        // Signing Lee up through the API also leaves the app signed in as Lee, so the code is
        // entered on Lee's behalf.
        HashMap<String, Object> user = new HashMap<>();
        user.put("user[first_name]", "Lee");
        user.put("user[last_name]", "Chan");
        user.put("user[email]", "lee@example.com");
        user.put("user[password]", "secret12");
        new UserApi(RuntimeEnvironment.getApplication()).signUp(user);
        // Sam's balance before the referral, so the credit can be checked as a difference.
        double samHeld = server.findUser("sam@copperstill.example").balance();
        EnterCode screen = enterCode("SAM42");
        // The success layout is shown only once the server has accepted the code.
        AccountScreens.waitFor(() -> screen.findViewById(R.id.referral_success_layout).getVisibility() == View.VISIBLE);

        assertTrue(((TextView) screen.findViewById(R.id.referral_success_message)).getText().toString().contains("Sam"));
        // Lee's account now points at Sam as its referrer.
        assertEquals(server.findUser("sam@copperstill.example").id, (int) server.findUser("lee@example.com").referrerId);
        // Sam gains exactly 5 and Lee gains nothing, for example 10 becomes 15. A delta of 0
        // demands an exact match.
        assertEquals(samHeld + 5, server.findUser("sam@copperstill.example").balance(), 0);
        assertEquals(0, server.findUser("lee@example.com").balance(), 0);
        // The screen sets its result only after a delay, so three seconds of looper time are run
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void theUsersOwnReferralCodeIsRefused() throws Exception {
        new UserApi(RuntimeEnvironment.getApplication()).authenticate("sam@copperstill.example", "staffpass1");
        // The lower-case spelling is still taken as Sam's own code, so it is refused on the field
        // with no server change.
        EnterCode screen = enterCode("sam42");

        assertEquals(screen.getString(R.string.own_referral_error), ((EditText) screen.findViewById(R.id.code_input)).getError());
        // The refused code leaves Sam without a referrer.
        assertNull(server.findUser("sam@copperstill.example").referrerId);
    }

    /**
     * A browsable VIEW intent, the form a link opened from a browser takes, so that resolution
     * uses the manifest's link filters.
     */
    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    @Test
    public void linksReachTheAppAndAPromotionLinkFillsInItsCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new UserApi(app).authenticate("sam@copperstill.example", "staffpass1");
        PackageManager packages = app.getPackageManager();
        // The https link goes to Launch, and the custom-scheme links each go straight to their own
        // screen.
        Intent shared = link("https://peltevio.app.link/?deeplink_type=3&venue_id=2");
        Intent promotion = link("peltevio://code?code=WELCOME5");
        assertEquals(Launch.class.getName(), packages.resolveActivity(shared, 0).activityInfo.name);
        assertEquals(EnterCode.class.getName(), packages.resolveActivity(promotion, 0).activityInfo.name);
        assertEquals(VenueProfile.class.getName(), packages.resolveActivity(link("peltevio://venue?venue_id=2"), 0).activityInfo.name);
        assertEquals(TabReceipt.class.getName(), packages.resolveActivity(link("peltevio://receipt?payment_id=1"), 0).activityInfo.name);
        ActivityInfo main = packages.resolveActivity(link("peltevio://page?goto=3"), 0).activityInfo;
        assertEquals(BottomBarPager.class.getName(), main.name);
        // A link reaches the running main screen, as a new intent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.launchMode);

        // Stopped at once, so its session check does not carry on into the next test.
        Robolectric.buildActivity(Launch.class, shared.setClass(app, Launch.class)).setup().pause().stop();
        // Launch stores the link's venue_id, 2, for a later redirect.
        assertEquals(2, new BranchPrefs(app).getVenueIdRedirect());
        // The code query parameter of the promotion link is filled into the input.
        EnterCode screen = Robolectric.buildActivity(EnterCode.class,
                promotion.setClass(app, EnterCode.class)).setup().get();
        assertEquals("WELCOME5", ((EditText) screen.findViewById(R.id.code_input)).getText().toString());
    }
}
