/*
 * Tests the credit page both alone and inside the main BottomBarPager screen. The standalone tests
 * sign up, apply a promo code through PromotionApi so the account has a balance and a transaction,
 * host the page in a bare activity and mark it visible by hand. The pager tests start the main
 * screen through startMainScreen, then send it VIEW intents with page links or drive its
 * lifecycle. Every test idles after each step so that loads can finish.
 */
package com.peltevio.navigation;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.api.PromotionApi;

import com.peltevio.AccountFixture;
import com.peltevio.R;
import com.peltevio.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CreditFragmentTest extends ServerTest {

    /**
     * Reads the text of a TextView found under parent. A missing id leads to a
     * NullPointerException, and a view of another type leads to a ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theCreditPageShowsTheBalanceAndWhereItCameFrom() throws Exception {
        AccountFixture.signUp();
        new PromotionApi(RuntimeEnvironment.getApplication()).applyPromoCode("WELCOME5");
        // The page alone, in the place the main screen's pager gives it, brought into view the way
        // the pager does.
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CreditFragment page = new CreditFragment();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Marks the page user-visible, as the pager does when the page comes into view; the idle
        // that follows lets its loads finish.
        page.setUserVisibleHint(true);
        AccountFixture.idleFor(100);

        assertEquals("5.00", text(page.getView(), R.id.credit_amount_label));
        RecyclerView transactions = page.getView().findViewById(R.id.balance_transactions_list);
        // The test expects row 0 of the list to be a summary of the credit in and row 1 to be the
        // first transaction.
        assertEquals("£5.00", text(transactions.getChildAt(0), R.id.cake_credit_in));
        View row = transactions.getChildAt(1);
        assertEquals("Welcome credit", text(row, R.id.transaction_desc));
        assertEquals("In", text(row, R.id.transaction_type));
    }

    @Test
    public void aLinkToTheCreditPageSwitchesTheRunningMainScreenToIt() throws Exception {
        ActivityController<BottomBarPager> main = startMainScreen();
        AccountFixture.idleFor(100);
        // Delivered to the running activity as a new intent rather than starting a second one.
        // goto=3 is expected to land on pager item 2, so the link's page numbers count from one,
        // and the action bar title must switch to the credit title.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("peltevio://page?goto=3")));
        AccountFixture.idleFor(300);

        assertEquals(2, ((ViewPager) main.get().findViewById(R.id.my_view_pager)).getCurrentItem());
        assertEquals(main.get().getString(R.string.credit_balance), main.get().getSupportActionBar().getTitle());
    }

    @Test
    public void aLinkWithoutAPageNumberLeavesTheMainScreenWhereItIs() throws Exception {
        ActivityController<BottomBarPager> main = startMainScreen();
        AccountFixture.idleFor(300);
        int shown = ((ViewPager) main.get().findViewById(R.id.my_view_pager)).getCurrentItem();
        // Neither a link without goto nor one whose goto is not a number may move the pager. Both
        // are sent before a single idle, so either one could have moved it.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("peltevio://page")));
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("peltevio://page?goto=credit")));
        AccountFixture.idleFor(300);

        assertEquals(shown, ((ViewPager) main.get().findViewById(R.id.my_view_pager)).getCurrentItem());
    }

    @Test
    public void aPageBroughtIntoViewBeforeItsViewIsMadeShowsTheBalanceOnceItIs() throws Exception {
        AccountFixture.signUp();
        new PromotionApi(RuntimeEnvironment.getApplication()).applyPromoCode("WELCOME5");
        // The screen is made but not yet started, so the page has no view when it is brought
        // into view and its loads finish.
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).create();
        CreditFragment page = new CreditFragment();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);
        AccountFixture.idleFor(100);
        screen.start().resume().visible();
        AccountFixture.idleFor(100);

        assertEquals("5.00", text(page.getView(), R.id.credit_amount_label));
    }

    @Test
    public void leavingTheMainScreenWhileThePayPageLoadsClosesItQuietly() throws Exception {
        ActivityController<BottomBarPager> main = startMainScreen();
        AccountFixture.idleFor(300);
        // Coming back to the screen reloads the Pay page, and the user leaves again at once.
        main.pause().resume();
        main.pause().stop().destroy();
        AccountFixture.idleFor(300);

        assertTrue(main.get().isDestroyed());
    }

    /** The main screen of a new user who lets the app use their location. */
    private static ActivityController<BottomBarPager> startMainScreen() throws Exception {
        AccountFixture.signUp();
        // Fine location is granted before the activity is built, so the main screen starts with
        // that permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(BottomBarPager.class).setup();
    }
}
