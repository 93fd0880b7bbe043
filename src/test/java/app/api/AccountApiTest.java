/*
 * Exercises the user, promotion and balance API classes against the local server that ServerTest
 * starts for the class, then checks what each call leaves in the local stores. Every test begins
 * from an emptied store, so a signed-in user and token exist only if the test itself signs up or
 * authenticates. The signUp helper is package-visible so TabApiTest can create accounts the same
 * way.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.peltevio.AccountFixture;
import com.peltevio.ServerTest;
import com.peltevio.pojo.User;
import com.peltevio.pojo.UserBalanceTransaction;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.repository.AuthStore;
import app.repository.BalanceTransactionStore;
import app.repository.UserStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountApiTest extends ServerTest {

    /**
     * Robolectric's application context, shared by every API object these tests build.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clearStore() {
        AccountFixture.clearStore();
    }

    /**
     * Only the email varies between accounts; the profile and password are fixed. The server lives
     * for the whole class while clearStore empties only the local store, so each caller passes an
     * email not used before in the run.
     */
    static void signUp(Context context, String email) throws ApiException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user[first_name]", "Ada");
        params.put("user[last_name]", "Lovelace");
        params.put("user[email]", email);
        params.put("user[password]", "secret99");
        params.put("user[country_code]", "GB");
        new UserApi(context).signUp(params);
    }

    @Test
    public void signUpStoresTheUserAndItsToken() throws Exception {
        signUp(context, "ada@example.com");

        User me = new UserStore().findCurrentUser();
        assertEquals("ada@example.com", me.getEmail());
        // The full name is expected to be the first and last name joined by one space.
        assertEquals("Ada Lovelace", me.getFullName());
        assertNotNull(new AuthStore().getToken());
        // Right after sign-up the server reports the same email as taken.
        assertEquals("taken", new UserApi(context).checkEmailStatus("ada@example.com"));
    }

    @Test
    public void authenticateKnowsTheRightPasswordOnly() throws Exception {
        try {
            // The seeded staff account exists before any test signs up, and a wrong password must
            // throw instead of signing in.
            new UserApi(context).authenticate("sam@copperstill.example", "wrong");
            fail();
        } catch (ApiException e) {
            assertEquals("The email or password is not correct", e.getMessage());
        }

        // With the right password the call succeeds and stores that account as the current user.
        new UserApi(context).authenticate("sam@copperstill.example", "staffpass1");
        assertEquals("Sam", new UserStore().findCurrentUser().getFirstName());
    }

    @Test
    public void passwordResetNeedsAKnownEmail() throws Exception {
        new UserApi(context).requestPasswordReset("sam@copperstill.example");
        try {
            // An unregistered email is expected to fail with error code 1.
            new UserApi(context).requestPasswordReset("nobody@example.com");
            fail();
        } catch (ApiException e) {
            assertEquals(1, e.code);
        }
    }

    @Test
    public void promotionCodeCreditsTheBalance() throws Exception {
        signUp(context, "grace@example.com");
        PromotionApi promotions = new PromotionApi(context);

        // applyPromoCode returns a string: an error text for an unknown code and "false" for an
        // accepted one.
        assertEquals("That code is not valid", promotions.applyPromoCode("NOPE"));
        assertEquals("false", promotions.applyPromoCode("WELCOME5"));
        // The transactions are fetched before the store is read, so the list below reflects the
        // applied code.
        new BalanceApi(context).getTransactions();

        List<UserBalanceTransaction> transactions = new BalanceTransactionStore().listRecentTransactions();
        assertEquals(1, transactions.size());
        // One transaction of 5.0 and a user credit of 5.0; the 0.001 tolerance allows for
        // floating-point comparison.
        assertEquals(5.0, transactions.get(0).getDelta(), 0.001);
        assertEquals(5.0, new UserStore().findCurrentUser().getCreditIn(), 0.001);
    }
}
