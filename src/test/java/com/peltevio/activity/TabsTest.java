/*
 * Runs tab journeys end to end through real screens against the local test server: opening,
 * joining, choosing items, tipping, splitting, paying, rating, receipts and invitation links.
 * Several users take turns on one emulated phone. Background AsyncTask work is sent to a single
 * real thread and counted, and until() pumps the main looper and watches that count, so each step
 * waits on a condition rather than a fixed time. newUser and onPhoneOf swap the signed-in user,
 * and start keeps one screen in front. Tests change the server's records directly to make a race
 * or a failure happen at a chosen moment.
 */
package com.peltevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.api.ApiException;
import app.api.PromotionApi;
import app.api.TabApi;
import app.api.UserApi;
import app.api.UserTabApi;
import app.api.VenueApi;
import app.repository.TabStore;
import app.repository.UserTabStore;

import com.peltevio.AccountFixture;
import com.peltevio.R;
import com.peltevio.ServerTest;
import com.peltevio.app.LocalSettings;
import com.peltevio.navigation.BottomBarPager;
import com.peltevio.pojo.UserTab;
import com.peltevio.pojo.Venue;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class TabsTest extends ServerTest {

    /**
     * One thread, as AsyncTask.execute uses one at a time.
     */
    private static final ExecutorService POOL = Executors.newSingleThreadExecutor();
    /**
     * Counts background tasks handed to POOL that have not yet finished. until() sleeps while it
     * is above zero, and settle() waits for it to reach zero.
     */
    private static final AtomicInteger RUNNING = new AtomicInteger();
    private static int users;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The screen currently in front. start pauses and stops it before opening the next one, and
     * closeTheScreen does the same after each test.
     */
    private ActivityController<? extends Activity> inFront;

    /**
     * The bus is one object for the whole run, and screens that earlier tests left open still
     * listen on it; the app starts with a new one.
     */
    @Before
    public void newBroadcastBus() throws Exception {
        // Setting the static instance field to null makes the next
        // LocalBroadcastManager.getInstance build a new bus, so receivers registered by earlier
        // screens are not on it.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void closeTheScreen() {
        if (inFront != null) {
            inFront.pause().stop();
        }
    }

    @Before
    public void trackBackgroundTasks() {
        // Each task is counted when it is queued, not when it starts. A task still waiting on POOL
        // therefore already keeps RUNNING above zero, and settle() can't return early. The finally
        // block lowers the count even when the task throws.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            RUNNING.incrementAndGet();
            POOL.execute(() -> {
                try {
                    task.run();
                } finally {
                    RUNNING.decrementAndGet();
                }
            });
        });
        // Grants fine location and turns the network provider on, so the screens' location checks
        // find both available.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /**
     * A new user with a card, signed in on this phone a few metres from The Copper Still.
     */
    private String newUser() throws Exception {
        // The pre-increment means users already holds this user's number for the rest of the
        // method, where it is used in the first name and the card id.
        String email = "tabs" + (++users) + "@example.com";
        HashMap<String, Object> params = new HashMap<>();
        params.put("user[first_name]", "Tess" + users);
        params.put("user[last_name]", "Abb");
        params.put("user[email]", email);
        params.put("user[password]", "secret99");
        // Signs up through the app's own API, then puts a default card straight into the server's
        // record, so the user can pay without going through the card screens.
        new UserApi(app).signUp(params);
        LocalServer.Card card = new LocalServer.Card();
        card.id = 900 + users;
        card.suffix = "4242";
        card.cardType = 2;
        card.expiryMonth = 12;
        card.expiryYear = 2040;
        card.isDefault = true;
        server.findUser(email).cards.add(card);
        // Ends signed in as this user. API calls that follow act for this user until onPhoneOf
        // switches to someone else.
        onPhoneOf(email);
        return email;
    }

    /**
     * The user's own phone: what another user's phone stored is gone.
     */
    private void onPhoneOf(String email) throws Exception {
        Realm realm = Realm.getDefaultInstance();
        // Deleting everything in the default Realm drops what the previous user's session stored
        // before this user signs in.
        realm.executeTransaction(r -> r.deleteAll());
        realm.close();
        new UserApi(app).authenticate(email, "secret99");
        // The location is sent and venues are loaded around the same point, so the server can list
        // this user and the venues near them.
        new UserApi(app).updateMyLocation(nearTheVenue());
        new VenueApi(app).loadVenues(nearTheVenue());
    }

    private static Location nearTheVenue() {
        // Returns a new Location on each call, so one caller's copy is never shared with another.
        Location here = new Location("test");
        here.setLatitude(51.5137);
        here.setLongitude(-0.1366);
        return here;
    }

    private int openTab() throws Exception {
        // Opens a tab at venue 1 as whoever is signed in last, then reads its id from the local
        // store as that user's current tab.
        new TabApi(app).createTab(1, null);
        return new TabStore().findCurrentUserTab().getId();
    }

    /**
     * Runs the main looper and the background tasks until the condition holds.
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Bounded to 1000 passes. Sleeping only while tasks run means a wait with nothing in the
        // background ends fast. A wait with tasks running spends at most about five seconds asleep
        // (1000 × 5 ms) before the assertion fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (RUNNING.get() > 0) {
                Thread.sleep(5);
            }
        }
        // Asserting again turns a condition that never held into a failure here, rather than in a
        // later and less clear step.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The push messages are fetched every five seconds.
     */
    private static void waitForPush() throws InterruptedException {
        // Moves the main looper's clock on by five seconds so one poll runs, then lets the fetch
        // it started finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
    }

    /**
     * The background tasks run to their end, and what they hand the main thread runs too.
     */
    private static void settle() throws InterruptedException {
        // Waits for the count to drop, then idles once more so results the finished tasks posted
        // to the main thread are applied before the caller checks anything.
        until(() -> RUNNING.get() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The screen in front goes to the background, as it would when the next one starts.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) throws InterruptedException {
        if (inFront != null) {
            inFront.pause().stop();
        }
        // setup takes the screen through create, start, resume and visible, then settle lets the
        // loads it began complete.
        inFront = Robolectric.buildActivity(screen, intent).setup();
        settle();
        return screen.cast(inFront.get());
    }

    private Intent nextScreen(Class<? extends Activity> expected) throws InterruptedException {
        // Waits for any started activity, then takes it off the queue and checks its class. A
        // different screen started first fails the test.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static AlertDialog dialog(String message) throws InterruptedException {
        // Matches on the exact message, so a dialog still showing other text doesn't end the wait.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clearing the latest dialog makes the next call wait for a dialog shown after this one,
        // instead of matching this one again.
        ShadowAlertDialog.reset();
        return dialog;
    }

    private static Intent atVenue(int venueId) {
        return new Intent(RuntimeEnvironment.getApplication(), OpenJoinTab.class)
                .putExtra("venue_id", venueId).putExtra("venue_name", "The Copper Still");
    }

    @Test
    public void aUserOpensATabButNotASecondOne() throws Exception {
        String email = newUser();
        OpenJoinTab join = start(OpenJoinTab.class, atVenue(1));
        join.findViewById(R.id.start_tab_btn).performClick();
        Intent tabScreen = nextScreen(ViewTab.class);
        assertEquals(1, tabScreen.getIntExtra("venue_id", 0));

        ViewTab tab = start(ViewTab.class, tabScreen);
        // The tab screen stores the open tab locally. Its id is then used to look the tab up on
        // the server and check who owns it.
        until(() -> new TabStore().findCurrentUserTab() != null);
        LocalServer.Tab opened = server.findTab(new TabStore().findCurrentUserTab().getId());
        assertEquals(server.findUser(email).id, opened.ownerId);
        // Waits until the screen shows the server's code for this tab.
        until(() -> opened.code.equals(((TextView) tab.findViewById(R.id.tab_code)).getText().toString()));

        // A second attempt from the join screen at the same venue is refused with a dialog.
        start(OpenJoinTab.class, atVenue(1)).findViewById(R.id.start_tab_btn).performClick();
        dialog(app.getString(R.string.cannot_open_more_than_one_tab));
    }

    @Test
    public void aFriendAsksToJoinAndTheOwnerLetsThemIn() throws Exception {
        String owner = newUser();
        // openTab runs as the owner, who is signed in at that moment. The next newUser switches
        // the phone to the friend.
        int tabId = openTab();
        String friend = newUser();

        OpenJoinTab join = start(OpenJoinTab.class, atVenue(1));
        GridView tabs = join.findViewById(R.id.gridview);
        tapTab(tabs, tabId);
        // The confirm text names the owner by first name and last initial. Its positive button
        // sends the join request.
        dialog(app.getString(R.string.join_tab_confirm_message, server.findUser(owner).firstName + " A")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent pending = nextScreen(PendingJoinTab.class);
        PendingJoinTab waiting = start(PendingJoinTab.class, pending);
        // A refresh before the owner has answered must leave the waiting screen open.
        waiting.onRefresh();
        settle();
        assertFalse(waiting.isFinishing());

        // Switches the phone to the owner. The owner's tab screen gets the request through the
        // push poll.
        onPhoneOf(owner);
        start(ViewTab.class, new Intent(app, ViewTab.class).putExtra("venue_id", 1));
        waitForPush();
        dialog(app.getString(R.string.user_requested_to_join_tab, server.findUser(friend).firstName + " Abb")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting shows on the server as the friend's member status becoming 2.
        until(() -> server.findTab(tabId).member(server.findUser(friend).id).status == 2);

        onPhoneOf(friend);
        // Back on the friend's phone, the waiting screen is rebuilt from the same Intent. On the
        // next poll it starts the tab screen and closes itself.
        waiting = start(PendingJoinTab.class, pending);
        waitForPush();
        assertEquals(1, nextScreen(ViewTab.class).getIntExtra("venue_id", 0));
        assertTrue(waiting.isFinishing());
    }

    private <T extends Activity> T onTab(Class<T> screen, int tabId) throws Exception {
        // Fetches the tab so the local store holds its amount due. That amount is then passed as
        // both amount_due and tab_balance, with the pay_all condition.
        new TabApi(app).getTab(tabId);
        double due = new TabStore().findById(tabId).getAmountDue();
        return start(screen, new Intent(app, screen).putExtra("tab_id", tabId).putExtra("venue_id", 1)
                .putExtra("amount_due", due).putExtra("tab_balance", due).putExtra("condition", "pay_all"));
    }

    private static ListView itemsOf(SelectItems select) throws InterruptedException {
        ListView items = select.findViewById(android.R.id.list);
        // Waits until both items the tests add are listed, so callers must have added exactly two.
        until(() -> items.getChildCount() == 2);
        return items;
    }

    @Test
    public void itemsChosenAreHeldForTheUser() throws Exception {
        newUser();
        int tabId = openTab();
        int negroni = server.addItem(tabId, "Negroni", 2).id;
        server.addItem(tabId, "Truffle Fries", 1);
        SelectItems select = onTab(SelectItems.class, tabId);
        ListView items = itemsOf(select);
        View confirm = select.findViewById(R.id.confirm_button);

        // The first tap selects the top row and the second deselects it, which leaves nothing
        // chosen and confirm off. The third tap selects it again.
        shadowOf(items).performItemClick(0);
        shadowOf(items).performItemClick(0);
        assertFalse(confirm.isEnabled());
        shadowOf(items).performItemClick(0);
        assertEquals("£19.00", ((TextView) select.findViewById(R.id.items_count)).getText().toString());
        confirm.performClick();

        // The chosen items reach the summary as a string of ids; with one item it is just that
        // item's id.
        assertEquals(String.valueOf(negroni), nextScreen(PaymentSummary.class).getStringExtra("selected_items"));
        // users still holds the number from this test's only newUser, so this rebuilds that user's
        // email. The server records the first item as locked by them.
        assertEquals(server.findUser("tabs" + users + "@example.com").id, (int) server.findTab(tabId).items.get(0).lockedBy);
    }

    @Test
    public void theWholeBillIsPaidFromATapOnItsOption() throws Exception {
        newUser();
        int tabId = openTab();
        server.addItem(tabId, "Negroni", 1);
        ViewTab tab = start(ViewTab.class, new Intent(app, ViewTab.class).putExtra("venue_id", 1));
        TextView pay = tab.findViewById(R.id.main_action_btn);
        // The main button reads pay now once the tab has something due.
        until(() -> pay.getText().toString().equals(app.getString(R.string.pay_now)));
        pay.performClick();
        View payAll = tab.findViewById(R.id.pay_all_btn);
        // The pay-all option appears after the main button is tapped. A second of main-looper time
        // then runs whatever was scheduled within it.
        until(payAll::isShown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The touch point is the button's centre in window coordinates. For a button at (40, 900)
        // that is 200 wide and 60 high, x is 140 and y is 930.
        int[] at = new int[2];
        payAll.getLocationInWindow(at);
        float x = at[0] + payAll.getWidth() / 2f, y = at[1] + payAll.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at that point go through the view tree's own touch dispatch
        // instead of performClick, so the tap reaches pay-all only if it is the view that takes
        // touches there.
        tab.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        tab.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(tabId, nextScreen(PaymentSummary.class).getIntExtra("tab_id", 0));
    }

    /**
     * Pays the tab from the summary once it is priced, waits until the summary shows the payment
     * confirmation, and answers the card the server charged.
     */
    private Integer payOn(PaymentSummary summary, int tabId) throws InterruptedException {
        View pay = summary.findViewById(R.id.submit_button);
        until(() -> pay.getVisibility() == View.VISIBLE);
        pay.performClick();
        View made = summary.findViewById(R.id.payment_confirmation_sheet);
        until(() -> made.getVisibility() == View.VISIBLE);
        settle();
        // Reads the first payment in the server's record, so the tab must have had no payment
        // before this one.
        return server.findTab(tabId).payments.get(0).cardId;
    }

    @Test
    public void aCardChosenForThePaymentStaysChosenWhenATipIsAdded() throws Exception {
        newUser();
        int tabId = openTab();
        server.addItem(tabId, "Negroni", 2);
        // Adds a second card for the signed-in user. Its id is what the card chooser hands back
        // below.
        int mastercard = AccountFixture.addCard("5555555555554444");
        PaymentSummary summary = onTab(PaymentSummary.class, tabId);
        until(() -> summary.findViewById(R.id.submit_button).getVisibility() == View.VISIBLE);

        summary.findViewById(R.id.change_card_btn).performClick();
        // Answers the card chooser with the second card under extra "s", without running that
        // screen.
        shadowOf(summary).receiveResult(shadowOf(summary).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("s", mastercard));
        summary.findViewById(R.id.tip).performClick();
        // A tip of 2.0 then comes back the same way. The charge must still use the card chosen
        // before, and the server records the tip.
        shadowOf(summary).receiveResult(shadowOf(summary).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("selected_tip", 2.0));
        assertEquals(mastercard, (int) payOn(summary, tabId));
        assertEquals(2.0, server.findTab(tabId).payments.get(0).overTip, 0);
    }

    @Test
    public void aCardAddedFromThePaymentSummaryIsPaidWith() throws Exception {
        String email = newUser();
        int tabId = openTab();
        server.addItem(tabId, "Negroni", 2);
        // With the server's cards removed, signing in again leaves the phone with no card, so the
        // summary asks for one.
        server.findUser(email).cards.clear();
        onPhoneOf(email);
        PaymentSummary summary = onTab(PaymentSummary.class, tabId);
        dialog(app.getString(R.string.no_credit_card)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> shadowOf(summary).peekNextStartedActivityForResult() != null);
        Intent addCard = shadowOf(summary).getNextStartedActivityForResult().intent;
        // The add-card screen is run for real from the Intent the summary started for a result.
        AddPaymentMethod add = start(AddPaymentMethod.class, addCard);
        ((EditText) add.findViewById(R.id.cc_number)).setText("5555555555554444");
        ((EditText) add.findViewById(R.id.expiry_date)).setText("1230");
        ((EditText) add.findViewById(R.id.cvv)).setText("123");
        ((EditText) add.findViewById(R.id.postcode)).setText("W1D 3QU");
        // The menu item sends the card. The screen then shows its added view and, after a second
        // of looper time, has finished.
        shadowOf(add).clickMenuItem(R.id.action_add_credit_card);
        until(() -> add.findViewById(R.id.card_added_view).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(add.isFinishing());
        // Hands the add-card screen's result back to the summary by hand, as the system would when
        // that screen closes.
        shadowOf(summary).receiveResult(addCard, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The payment is charged to the card just added, which is the user's only card.
        assertEquals(server.findUser(email).cards.get(0).id, (int) payOn(summary, tabId));
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aVenuesDefaultTipIsInTheAmountDueShownAndCharged() throws Exception {
        newUser();
        // Opens the tab at venue 2, whose default tip the summary adds into the amount due. The
        // amount shown is also the amount charged.
        new TabApi(app).createTab(2, null);
        int tabId = new TabStore().findCurrentUserTab().getId();
        server.addItem(tabId, "Eggs Benedict", 1);
        PaymentSummary summary = onTab(PaymentSummary.class, tabId);
        until(() -> summary.findViewById(R.id.submit_button).getVisibility() == View.VISIBLE);
        assertEquals("£1.02", shown(summary, R.id.tip));
        assertEquals("£11.15", shown(summary, R.id.amount_due));

        payOn(summary, tabId);
        assertEquals(11.15, server.findTab(tabId).payments.get(0).charged, 0);
    }

    @Test
    public void aReferredUsersFirstPaymentEarnsCreditBack() throws Exception {
        String email = newUser();
        // Applies a referral code before the first tab. The cash-back shown before paying is the
        // amount credited to the balance after.
        new PromotionApi(app).applyPromoCode("SAM42");
        int tabId = openTab();
        server.addItem(tabId, "Negroni", 2);
        PaymentSummary summary = onTab(PaymentSummary.class, tabId);
        until(() -> summary.findViewById(R.id.submit_button).getVisibility() == View.VISIBLE);
        assertTrue(shown(summary, R.id.cashback_earning_view).contains("£1.71"));

        payOn(summary, tabId);
        assertTrue(shown(summary, R.id.payment_confirm_title).contains("£1.71"));
        assertEquals(1.71, server.findUser(email).balance(), 0);
    }

    @Test
    public void aJoinRequestWithdrawnBeforeItArrivesIsNotShown() throws Exception {
        String owner = newUser();
        int tabId = openTab();
        String friend = newUser();
        // Both calls run as the friend, who is signed in. The request is made and then cancelled
        // before the owner's phone polls.
        new TabApi(app).requestJoinTab(tabId);
        new UserTabApi(app).cancelUserTab(new UserTabStore().findByTabAndUser(tabId, server.findUser(friend).id).getId());

        onPhoneOf(owner);
        start(ViewTab.class, new Intent(app, ViewTab.class).putExtra("venue_id", 1));
        waitForPush();
        settle();
        // Nothing was shown on the owner's side.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aJoinRequestAnswerThatIsNotTakenIsShown() throws Exception {
        String owner = newUser();
        int tabId = openTab();
        String friend = newUser();
        int friendId = server.findUser(friend).id;
        new TabApi(app).requestJoinTab(tabId);

        onPhoneOf(owner);
        start(ViewTab.class, new Intent(app, ViewTab.class).putExtra("venue_id", 1));
        waitForPush();
        AlertDialog request = dialog(app.getString(R.string.user_requested_to_join_tab, server.findUser(friend).firstName + " Abb"));
        // The friend withdraws the request (7, cancelled) while the owner reads it.
        server.findTab(tabId).member(friendId).status = 7;
        // Accepting after the member's status has changed gets the server's error, which is shown
        // in a dialog.
        request.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog(app.getString(R.string.error_with_message, "This can't be done to that member of the tab"));
    }

    @Test
    public void anInvitationThatCannotBeAcceptedIsShownAndOpensNoTab() throws Exception {
        String friend = newUser();
        int friendId = server.findUser(friend).id;
        String owner = newUser();
        int tabId = openTab();
        // Runs as the owner, who is signed in. The friend's phone gets the invitation on its next
        // poll from the join screen.
        new TabApi(app).addUserToTab(tabId, friendId);

        onPhoneOf(friend);
        start(OpenJoinTab.class, atVenue(1));
        waitForPush();
        AlertDialog invitation = dialog(app.getString(R.string.accept_tab_invitation_prompt, server.findUser(owner).firstName + " Abb"));
        // The owner takes the invitation back (7, cancelled) while the friend reads it.
        server.findTab(tabId).member(friendId).status = 7;
        // Clears screens started earlier, so the final check sees only what accepting started.
        shadowOf(app).clearNextStartedActivities();
        invitation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog(app.getString(R.string.error_with_message, "This can't be done to that member of the tab"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anItemPaidForMeanwhileIsRefused() throws Exception {
        newUser();
        int tabId = openTab();
        server.addItem(tabId, "Negroni", 1);
        server.addItem(tabId, "Truffle Fries", 1);
        SelectItems select = onTab(SelectItems.class, tabId);
        shadowOf(itemsOf(select)).performItemClick(0);
        // The server's record of the chosen item changes after it is chosen and before confirm.
        // The refusal names the item, the spinner is hidden again and no screen starts.
        server.findTab(tabId).items.get(0).state = 2;

        select.findViewById(R.id.confirm_button).performClick();
        dialog("Negroni has already been paid for");
        assertEquals(View.GONE, select.findViewById(R.id.spinner).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theBillIsSplitBetweenMorePeople() throws Exception {
        newUser();
        int tabId = openTab();
        server.addItem(tabId, "Negroni", 2);
        SplitBill split = onTab(SplitBill.class, tabId);
        TextView people = split.findViewById(R.id.party_size);
        until(() -> people.getText().toString().equals("1 person"));

        // Minus at one person leaves one, and plus makes two. The share shown is for two people,
        // and the summary gets party_size 2.
        split.minusButtonClicked(null);
        assertEquals("1 person", people.getText().toString());
        split.plusButtonClicked(null);
        assertEquals("Your share: £9.62", ((TextView) split.findViewById(R.id.your_share)).getText().toString());
        split.findViewById(R.id.submit_button).performClick();
        assertEquals(2, nextScreen(PaymentSummary.class).getIntExtra("party_size", 0));
    }

    @Test
    public void aTipIsAddedButNotOverTheSubtotal() throws Exception {
        newUser();
        AddTip tip = start(AddTip.class, new Intent(app, AddTip.class).putExtra("subtotal", 20.0).putExtra("selected_tip", 0.0));
        EditText entry = tip.findViewById(R.id.tip_entry);
        // Four digits are appended one at a time, as typed. The field shows £5.00, not more than
        // the 20.0 subtotal passed in, and the same amount comes back under selected_tip.
        for (String digit : new String[] {"5", "0", "0", "0"}) {
            entry.append(digit);
        }
        assertEquals("£5.00", entry.getText().toString());

        tip.findViewById(R.id.submit_button).performClick();
        until(tip::isFinishing);
        assertEquals(5.0, shadowOf(tip).getResultIntent().getDoubleExtra("selected_tip", 0), 0);
    }

    @Test
    public void theTabIsPaidTheVisitRatedAndTheReceiptShown() throws Exception {
        newUser();
        int tabId = openTab();
        server.addItem(tabId, "Negroni", 2);
        PaymentSummary summary = onTab(PaymentSummary.class, tabId);
        View pay = summary.findViewById(R.id.submit_button);
        until(() -> pay.getVisibility() == View.VISIBLE);

        pay.performClick();
        // The pay button turns off as soon as it is tapped, before the payment completes.
        assertFalse(pay.isEnabled());
        TextView made = summary.findViewById(R.id.payment_confirm_title);
        until(() -> made.getText().toString().equals(app.getString(R.string.payment_made)));
        // Once paid, the server's tab status is 3.
        assertEquals(3, server.findTab(tabId).status);

        summary.findViewById(R.id.rate_app).performClick();
        // Rating starts from the summary. The star buttons pick the scores, and the server stores
        // the service score.
        RateVenue rating = start(RateVenue.class, nextScreen(RateVenue.class));
        rating.findViewById(R.id.service_5_star).performClick();
        rating.findViewById(R.id.menu_4_star).performClick();
        rating.findViewById(R.id.ambience_4_star).performClick();
        rating.findViewById(R.id.submit_rating_btn).performClick();
        until(rating::isFinishing);
        assertEquals(5, server.findTab(tabId).ratings.get(0).service);

        // Back on the tab screen the tab shows paid, and is no longer the open one.
        ViewTab tab = start(ViewTab.class, new Intent(app, ViewTab.class).putExtra("venue_id", 1));
        TextView action = tab.findViewById(R.id.main_action_btn);
        until(() -> action.getText().toString().equals(app.getString(R.string.tab_paid)));
        // The paid tab is no longer found as the user's current tab.
        assertNull(new TabStore().findCurrentUserTab());

        int paymentId = server.findTab(tabId).payments.get(0).id;
        // The receipt opens from a deep link that carries the payment id, pinned to the receipt
        // class.
        TabReceipt receipt = start(TabReceipt.class, new Intent(Intent.ACTION_VIEW, Uri.parse("peltevio://receipt?payment_id=" + paymentId))
                .setClass(app, TabReceipt.class));
        assertEquals(app.getString(R.string.paid_for_everything), ((TextView) receipt.findViewById(R.id.payment_type)).getText().toString());
        assertEquals("£19.24", ((TextView) receipt.findViewById(R.id.amount_charged)).getText().toString());
    }

    @Test
    public void anInvitationLinkIsRedeemed() throws Exception {
        String friend = newUser();
        int friendId = server.findUser(friend).id;
        newUser();
        int tabId = openTab();
        new TabApi(app).addUserToTab(tabId, friendId);
        AddFriendsToTab add = start(AddFriendsToTab.class, new Intent(app, AddFriendsToTab.class)
                .putExtra("tab_id", tabId).putExtra("location", nearTheVenue()).putExtra("venue_name", "The Copper Still"));
        GridView nearby = add.findViewById(R.id.grid);
        until(() -> nearby.getAdapter() != null);
        // Nobody already on the tab may be offered in the nearby grid. Each member's user id is
        // checked against every item id in the grid.
        for (UserTab onTheTab : new UserTabStore().listByTab(tabId)) {
            for (int i = 0; i < nearby.getCount(); i++) {
                assertNotEquals((long) onTheTab.getUserId(), nearby.getAdapter().getItemId(i));
            }
        }
        add.findViewById(R.id.invite_friends_button).performClick();
        // Inviting with no one selected asks the user to select someone.
        dialog(app.getString(R.string.prompt_select_users));
        add.findViewById(R.id.invite_other_button).performClick();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Sharing starts a chooser whose wrapped Intent holds the text. The link is the text's
        // last space-separated word.
        String text = shadowOf(app).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        String link = text.substring(text.lastIndexOf(' ') + 1);

        onPhoneOf(friend);
        new LocalSettings(app).setNewTermsShown();
        Activity screen = start(Launch.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, Launch.class));
        // Follows each screen the app starts, building it from the Intent's class name, until one
        // is a BottomBarPager. The invitation counts as taken once the friend's member status on
        // the server reaches 2.
        while (!(screen instanceof BottomBarPager)) {
            until(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent next = shadowOf(app).getNextStartedActivity();
            screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        until(() -> server.findTab(tabId).member(friendId).status == 2);
    }

    @Test
    public void aReceiptLinkWithoutAPaymentIdClosesTheScreen() throws Exception {
        newUser();
        // One link has no payment_id and the other has a value that isn't a number. Both close the
        // receipt screen straight away.
        for (String link : new String[] {"peltevio://receipt", "peltevio://receipt?payment_id=latest"}) {
            TabReceipt receipt = start(TabReceipt.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, TabReceipt.class));
            assertTrue(receipt.isFinishing());
        }
    }

    @Test
    public void anItemPaymentRetriedAfterARefusalOnASplitTabPaysForTheItem() throws Exception {
        newUser();
        int tabId = openTab();
        LocalServer.Item negroni = server.addItem(tabId, "Negroni", 1);
        server.addItem(tabId, "Truffle Fries", 1);
        // The server's tab has a party of 2, and the summary pays only for the selected item.
        server.findTab(tabId).partySize = 2;
        new TabApi(app).getTab(tabId);
        double due = new TabStore().findById(tabId).getAmountDue();
        PaymentSummary summary = start(PaymentSummary.class, new Intent(app, PaymentSummary.class).putExtra("tab_id", tabId)
                .putExtra("venue_id", 1).putExtra("amount_due", due).putExtra("condition", "item")
                .putExtra("selected_items", String.valueOf(negroni.id)));
        View pay = summary.findViewById(R.id.submit_button);
        until(() -> pay.getVisibility() == View.VISIBLE);

        // Another member is paying for the Negroni, then lets it go.
        negroni.state = 1;
        // With these values on the item, the first payment fails with a dialog. Putting them back
        // before retrying lets the second attempt through.
        negroni.lockedBy = -1;
        pay.performClick();
        dialog(String.format(app.getString(R.string.payment_failed), "The tab has been updated"))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        negroni.state = 0;
        negroni.lockedBy = null;

        // The pay button is on again after the refusal.
        assertTrue(pay.isEnabled());
        payOn(summary, tabId);
        LocalServer.Payment paid = server.findTab(tabId).payments.get(0);
        // The recorded payment has type 2, and its share equals the item's price.
        assertEquals(2, paid.type);
        assertEquals(negroni.price, paid.share, 0);
    }

    @Test
    public void aVipsCellReusedForAnotherNearbyUserLosesTheVipRing() throws Exception {
        String vip = newUser();
        // Set on the server record after sign-up. Two more users give plain cells beside the
        // VIP's.
        server.findUser(vip).vip = true;
        newUser();
        newUser();
        int tabId = openTab();
        AddFriendsToTab add = start(AddFriendsToTab.class, new Intent(app, AddFriendsToTab.class)
                .putExtra("tab_id", tabId).putExtra("location", nearTheVenue()).putExtra("venue_name", "The Copper Still"));
        GridView nearby = add.findViewById(R.id.grid);
        until(() -> nearby.getAdapter() != null);
        int vipAt = -1;
        int plainAt = -1;
        // Finds the VIP's position and one other position; which other user is taken doesn't
        // matter.
        for (int i = 0; i < nearby.getCount(); i++) {
            if (nearby.getAdapter().getItemId(i) == server.findUser(vip).id) vipAt = i;
            else plainAt = i;
        }
        // The grid hands the VIP's cell back for another user, as it does when scrolled.
        View cell = nearby.getAdapter().getView(vipAt, null, nearby);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.vip_overlay).getVisibility());
        // Passing the VIP's cell as the convertView makes the adapter reuse it, so the adapter
        // must reset the ring itself.
        cell = nearby.getAdapter().getView(plainAt, cell, nearby);
        assertEquals(View.GONE, cell.findViewById(R.id.vip_overlay).getVisibility());
    }

    @Test
    public void nearbyUsersLoadOnAPullAfterALoadFailed() throws Exception {
        newUser();
        int tabId = openTab();
        // With the server stopped, the first load fails and the grid gets no adapter.
        server.stop();
        AddFriendsToTab add = start(AddFriendsToTab.class, new Intent(app, AddFriendsToTab.class)
                .putExtra("tab_id", tabId).putExtra("location", nearTheVenue()).putExtra("venue_name", "The Copper Still"));
        GridView nearby = add.findViewById(R.id.grid);
        assertNull(nearby.getAdapter());

        // A new server on port 8765 replaces the field. newUser then signs up and signs in on it
        // before the pull to refresh.
        server = LocalServer.start(8765);
        newUser();
        add.onRefresh();
        settle();
        assertTrue(nearby.getAdapter() != null);
        // After the reload, the grid has an adapter and the spinner is hidden.
        assertEquals(View.GONE, add.findViewById(R.id.progress_spinner).getVisibility());
    }

    @Test
    public void aTipFieldClearedShowsNoTip() throws Exception {
        newUser();
        AddTip tip = start(AddTip.class, new Intent(app, AddTip.class).putExtra("subtotal", 20.0).putExtra("selected_tip", 5.0));
        EditText entry = tip.findViewById(R.id.tip_entry);
        assertEquals("£5.00", entry.getText().toString());

        // Deleting all the text shows £0.00 rather than an empty field.
        entry.getText().delete(0, entry.length());
        assertEquals("£0.00", entry.getText().toString());
    }

    @Test
    public void aTabClosedMeanwhileLeavesTheGridOnAPull() throws Exception {
        newUser();
        int closed = openTab();
        newUser();
        int stillOpen = openTab();
        newUser();
        OpenJoinTab join = start(OpenJoinTab.class, atVenue(1));
        GridView tabs = join.findViewById(R.id.gridview);
        // Two users have open tabs at venue 1, and the third user, now signed in, sees both.
        assertEquals(2, tabs.getCount());

        // Setting status 3 on the server and then pulling to refresh leaves only the other tab in
        // the grid.
        server.findTab(closed).status = 3;
        join.onRefresh();
        settle();
        assertEquals(1, tabs.getCount());
        assertEquals(stillOpen, tabs.getItemIdAtPosition(0));
    }

    @Test
    public void aRequestToJoinAtAVenueNotStoredLeavesThePicker() throws Exception {
        newUser();
        int tabId = openTab();
        newUser();
        new TabApi(app).requestJoinTab(tabId);
        Realm realm = Realm.getDefaultInstance();
        // Deletes every stored venue after the request. The join screen must still open and stay
        // open.
        realm.executeTransaction(r -> r.where(Venue.class).findAll().deleteAllFromRealm());
        realm.close();

        OpenJoinTab join = start(OpenJoinTab.class, atVenue(1));
        assertFalse(join.isFinishing());
    }

    @Test
    public void aTabTappedWithoutACardBeforeTheVenueLoadsAsksToWait() throws Exception {
        newUser();
        int tabId = openTab();
        String friend = newUser();
        server.findUser(friend).cards.clear();
        onPhoneOf(friend);
        List<Runnable> held = new ArrayList<>();
        // Replaces the executor with a list that only collects tasks, so no background load runs
        // and the venue never loads. RUNNING stays at zero, so until() never sleeps.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // The screen is set up directly and tapped while its loads are held.
        inFront = Robolectric.buildActivity(OpenJoinTab.class, atVenue(1)).setup();
        GridView tabs = inFront.get().findViewById(R.id.gridview);
        tapTab(tabs, tabId);
        // Tapping a tab with no card, before the venue has loaded, asks the user to wait.
        dialog(app.getString(R.string.wait_for_venue_to_load));
    }

    @Test
    public void cancellingARequestNotStoredOnThisPhoneShowsAnError() throws Exception {
        String owner = newUser();
        int tabId = openTab();
        String friend = newUser();
        new TabApi(app).requestJoinTab(tabId);
        PendingJoinTab waiting = start(PendingJoinTab.class, new Intent(app, PendingJoinTab.class)
                .putExtra("venue_name", "The Copper Still").putExtra("tab_owner_name", server.findUser(owner).firstName + " A")
                .putExtra("tab_id", tabId));
        // The owner declines, and a read of the tab meanwhile drops the request from this phone.
        server.findTab(tabId).member(server.findUser(friend).id).status = 5;
        // If getTab throws, its code must be 36; if it returns, the test goes on. Either way, the
        // request must be gone from the local store.
        try {
            new TabApi(app).getTab(tabId);
        } catch (ApiException e) {
            assertEquals(36, e.code);
        }
        assertNull(new UserTabStore().findByTabAndUser(tabId, server.findUser(friend).id));

        waiting.findViewById(R.id.cancel_join_request_btn).performClick();
        dialog(app.getString(R.string.cancel_confirm_join_message, server.findUser(owner).firstName + " A", "The Copper Still"))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cancelling then shows the generic error. The button is on again and the screen stays
        // open.
        dialog(app.getString(R.string.error_with_message, app.getString(R.string.error)));
        assertTrue(waiting.findViewById(R.id.cancel_join_request_btn).isEnabled());
        assertFalse(waiting.isFinishing());
    }

    @Test
    public void theTellYourServerBannerComesBackWhenNothingIsDueAgain() throws Exception {
        newUser();
        int tabId = openTab();
        ViewTab tab = start(ViewTab.class, new Intent(app, ViewTab.class).putExtra("venue_id", 1));
        View banner = tab.findViewById(R.id.tell_your_server);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The banner's height as first laid out, after a second of looper time. It is compared
        // with the height once the items are cleared.
        int shown = banner.getLayoutParams().height;
        assertTrue(banner.isShown() && shown > 0);

        server.addItem(tabId, "Negroni", 1);
        waitForPush();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With an item due, the banner's height is 0.
        assertEquals(0, banner.getLayoutParams().height);

        // Removing all items on the server and refreshing brings the banner back to its first
        // height.
        server.findTab(tabId).items.clear();
        tab.onRefresh();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown, banner.getLayoutParams().height);
        assertTrue(banner.isShown());
    }

    /** Taps the given tab in the join screen's grid. */
    private static void tapTab(GridView tabs, int tabId) {
        // The tab must be in the grid, since the scan stops only on a matching id.
        // performItemClick then gets no view, only the position and the id.
        int position = 0;
        while (tabs.getAdapter().getItemId(position) != tabId) {
            position++;
        }
        tabs.performItemClick(null, position, tabId);
    }
}
