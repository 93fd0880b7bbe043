/*
 * Covers sign-in by email and password, password reset, Facebook and Google. Each test starts from
 * a cleared store with location allowed and enabled. Facebook's static token and profile are
 * cleared afterwards. Tests either set a Facebook token or add a Google account whose auth token
 * is built by socialToken. They then follow the screens that sign-in starts, using the
 * AccountScreens helpers to wait for background replies.
 */
package com.peltevio.activity;

import static com.peltevio.activity.AccountScreens.dialogMessage;
import static com.peltevio.activity.AccountScreens.nextStarted;
import static com.peltevio.activity.AccountScreens.socialToken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.peltevio.AccountFixture;
import com.peltevio.R;
import com.peltevio.ServerTest;

import io.intercom.android.sdk.Intercom;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AccountFixture.clearStore();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, true);
    }

    @After
    public void signOutOfFacebook() {
        // The Facebook token and profile are static, so they would carry into the next test if not
        // cleared.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /**
     * Types the credentials and submits through the menu. The reply is awaited by the caller.
     */
    private SignIn signIn(String email, String password) {
        SignIn screen = Robolectric.buildActivity(SignIn.class).setup().get();
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        shadowOf(screen).clickMenuItem(R.id.action_submit);
        return screen;
    }

    // The Facebook button, then the Google button.
    private static View authButton(SignIn screen, int index) {
        return ((ViewGroup) screen.findViewById(R.id.auth_buttons)).getChildAt(index);
    }

    @Test
    public void knownUserSignsInReachesTheVenuesAndIsKnownToTheMessenger() throws Exception {
        // Resets the messenger client, so a user id left by another test cannot pass the check.
        Intercom.client().reset();
        SignIn screen = signIn("sam@copperstill.example", "staffpass1");

        Intent next = nextStarted(screen);
        assertEquals(VenueListLoading.class.getName(), next.getComponent().getClassName());
        // Setting up the next screen is what registers the user with the messenger.
        Robolectric.buildActivity(VenueListLoading.class, next).setup();
        // The messenger's user id is the server's numeric user id, written as a string.
        assertEquals(String.valueOf(server.findUser("sam@copperstill.example").id), Intercom.client().getUserId());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        SignIn screen = signIn("sam@copperstill.example", "wrongpass");

        // The dialog shows the server's own wording, and the form stays visible to try again.
        assertEquals("The email or password is not correct", dialogMessage());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_layout).getVisibility());
    }

    @Test
    public void anEmptyPasswordIsRefusedWithoutAsking() throws Exception {
        SignIn screen = Robolectric.buildActivity(SignIn.class).setup().get();
        ((EditText) screen.findViewById(R.id.email)).setText("sam@copperstill.example");
        ((EditText) screen.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals(screen.getString(R.string.please_check_your_email_address_and_password), dialogMessage());
    }

    @Test
    public void forgottenPasswordSendsAResetAndComesBackWithTheEmail() throws Exception {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        signIn.findViewById(R.id.forgotten_password_button).performClick();
        Intent forgotten = nextStarted(signIn);
        assertEquals(ForgottenPassword.class.getName(), forgotten.getComponent().getClassName());

        ForgottenPassword screen = Robolectric.buildActivity(ForgottenPassword.class, forgotten).setup().get();
        ((EditText) screen.findViewById(R.id.email)).setText("sam@copperstill.example");
        shadowOf(screen).clickMenuItem(R.id.action_submit);
        // The reset request runs in the background, and the screen finishes once it succeeds.
        AccountScreens.waitFor(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The server records when the reset was requested.
        assertTrue(server.findUser("sam@copperstill.example").passwordResetRequestedAt > 0);
        // The result is handed back to SignIn by hand, with the intent that started
        // ForgottenPassword. SignIn then shows the success note and fills in the address from the
        // result.
        shadowOf(signIn).receiveResult(forgotten, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.forgotten_password_success).getVisibility());
        assertEquals("sam@copperstill.example", ((TextView) signIn.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void aResetForAnUnknownAddressShowsTheServersMessage() throws Exception {
        // Opened with no starting intent.
        ForgottenPassword screen = Robolectric.buildActivity(ForgottenPassword.class).setup().get();
        ((EditText) screen.findViewById(R.id.email)).setText("nobody@example.com");
        shadowOf(screen).clickMenuItem(R.id.action_submit);

        assertEquals("No account uses that email address", dialogMessage());
    }

    @Test
    public void facebookLoginOfAKnownUserReachesTheVenues() throws Exception {
        // The token grants the email scope and names a user the server knows, so sign-in goes
        // straight to the venues.
        AccessToken.setCurrentAccessToken(new AccessToken(socialToken("fb-sam", "sam@copperstill.example", "Sam", "Waters"),
                Arrays.asList("public_profile", "email", "user_friends")));
        SignIn screen = Robolectric.buildActivity(SignIn.class).setup().get();
        authButton(screen, 0).performClick();

        assertEquals(VenueListLoading.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void aFailedFacebookLoginBringsTheFormBack() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken(socialToken("fb-sam", "sam@copperstill.example", "Sam", "Waters"),
                Arrays.asList("public_profile", "email", "user_friends")));
        SignIn screen = Robolectric.buildActivity(SignIn.class).setup().get();
        // With the server stopped the Facebook request fails. The server is restarted in finally
        // so that later tests still have it.
        server.stop();
        try {
            authButton(screen, 0).performClick();
            assertTrue(dialogMessage().startsWith("Facebook sign-in failed"));
        } finally {
            server = LocalServer.start(8765);
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_layout).getVisibility());
    }

    @Test
    public void facebookWithoutTheEmailOpensSignUpWithTheName() throws Exception {
        // With an empty email and only the public_profile scope, sign-in cannot finish. SignUp
        // opens instead, with the name from the profile and the email prompt shown.
        AccessToken token = new AccessToken(socialToken("fb-kim", "", "Kim", "Lee"), Arrays.asList("public_profile"));
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile("fb-kim", "Kim", "Lee"));
        SignIn screen = Robolectric.buildActivity(SignIn.class).setup().get();
        authButton(screen, 0).performClick();

        Intent next = nextStarted(screen);
        assertEquals(SignUp.class.getName(), next.getComponent().getClassName());
        SignUp signUp = Robolectric.buildActivity(SignUp.class, next).setup().get();
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.email_alert_view).getVisibility());
        assertEquals("Kim", ((TextView) signUp.findViewById(R.id.first_name)).getText().toString());
        assertEquals("Lee", ((TextView) signUp.findViewById(R.id.last_name)).getText().toString());
    }

    @Test
    public void aFailedFacebookProfileRequestBringsTheFormBack() throws Exception {
        // No Facebook profile is set, so the profile request fails and the form comes back.
        AccessToken.setCurrentAccessToken(new AccessToken(socialToken("fb-kim", "", "Kim", "Lee"), Arrays.asList("public_profile")));
        SignIn screen = Robolectric.buildActivity(SignIn.class).setup().get();
        authButton(screen, 0).performClick();

        assertEquals("Facebook sign-in failed: No profile for this access token", dialogMessage());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_layout).getVisibility());
    }

    /**
     * Adds a Google-type account whose auth token, for this exact scope string, carries the claims
     * for a known user. AccountManager keeps tokens per account and token type, so the string must
     * match the one the sign-in asks for.
     */
    private void addGoogleAccount() {
        Account account = new Account("sam@copperstill.example", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account,
                "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.profile.emails.read",
                socialToken("g-sam", "sam@copperstill.example", "Sam", "Waters"));
    }

    @Test
    public void googleLoginOfAKnownUserReachesTheVenues() throws Exception {
        // With the accounts permission already granted, the Google button signs in without asking.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        addGoogleAccount();
        SignIn screen = Robolectric.buildActivity(SignIn.class).setup().get();
        authButton(screen, 1).performClick();

        assertEquals(VenueListLoading.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void aGoogleSignInAfterTheAccountWasResetStillReachesTheVenues() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        addGoogleAccount();
        SignIn screen = Robolectric.buildActivity(SignIn.class).setup().get();
        GoogleSignInHelper helper = new GoogleSignInHelper(screen);
        helper.requestSignOut();
        // Lets the sign-out finish before signing in again.
        shadowOf(Looper.getMainLooper()).idle();

        helper.requestSignIn();
        assertEquals(VenueListLoading.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void grantingTheAccountsPermissionSignsInWithGoogle() throws Exception {
        // The accounts permission is not granted, so the button asks for it first.
        addGoogleAccount();
        SignIn screen = Robolectric.buildActivity(SignIn.class).setup().get();
        authButton(screen, 1).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.GET_ACCOUNTS, asked.requestedPermissions[0]);

        // Clears earlier starts, so nextStarted can only see what follows the grant.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The grant is delivered by hand, and sign-in then resumes with the stored account.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(VenueListLoading.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void withNoGoogleAccountOneIsAddedAndTheSignInGoesOn() throws Exception {
        // With the permission granted and no Google account, the helper asks the system to add
        // one.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        SignIn screen = Robolectric.buildActivity(SignIn.class).setup().get();
        authButton(screen, 1).performClick();
        // peek leaves the intent queued for the get call that follows.
        AccountScreens.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult addAccount = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ADD_ACCOUNT, addAccount.intent.getAction());
        assertEquals("com.google", addAccount.intent.getStringArrayExtra(Settings.EXTRA_ACCOUNT_TYPES)[0]);

        addGoogleAccount();
        shadowOf(app).clearNextStartedActivities();
        // Once the account exists, a successful result with no data resumes the sign-in.
        shadowOf(screen).receiveResult(addAccount.intent, Activity.RESULT_OK, null);
        assertEquals(VenueListLoading.class.getName(), nextStarted(screen).getComponent().getClassName());
    }
}
