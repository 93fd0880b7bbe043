/*
 * Drives sign-up through the real screens under Robolectric, against the test server inherited
 * from ServerTest. Each test builds an activity and fills its fields, then either follows the
 * Intent it starts into the next screen or reads the error it shows. The store is emptied before
 * every test, so accounts made in one test never exist in the next. The full path runs from the
 * form to the phone number, then the SMS code, then card entry, with the code read back from the
 * server; the other tests check a taken email and a wrong code.
 */
package com.peltevio.activity;

import static com.peltevio.activity.AccountScreens.dialogMessage;
import static com.peltevio.activity.AccountScreens.nextStarted;
import static com.peltevio.activity.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.api.UserApi;

import com.peltevio.AccountFixture;
import com.peltevio.R;
import com.peltevio.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignUpJourneyTest extends ServerTest {

    @Before
    public void clearStore() {
        AccountFixture.clearStore();
    }

    /**
     * Focuses the field before setting its text, so listeners that react to the focused field see
     * the change as typing. The field is looked up under the given root, so callers pass the
     * window's decor view.
     */
    private static void type(View screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    // Robolectric's activity keeps its own idea of the focused view, so it is told each box.
    private static void typeCode(EnterPhoneCode screen, String code) {
        // The code must have at least four characters. For "5831", box one gets "5", box two gets
        // "8", and so on, one character per box in order.
        int[] digits = {R.id.digit_one, R.id.digit_two, R.id.digit_three, R.id.digit_four};
        for (int i = 0; i < 4; i++) {
            shadowOf(screen).setCurrentFocus(screen.findViewById(digits[i]));
            type(screen.getWindow().getDecorView(), digits[i], code.substring(i, i + 1));
        }
    }

    /**
     * Builds the Intent the phone code screen starts with, carrying the sign-up details and a +44
     * dial code, so that screen can be tested without the earlier ones.
     */
    private static Intent phoneCodeIntent(String number) {
        return new Intent(RuntimeEnvironment.getApplication(), EnterPhoneCode.class)
                .putExtra("first", "Ana").putExtra("last", "Ruiz").putExtra("email", "ana@example.com")
                .putExtra("password", "secret12").putExtra("dial_code", "+44").putExtra("phone_number", number);
    }

    @Test
    public void newUserSignsUpByEmailVerifiesThePhoneAndGoesOnToAddACard() throws Exception {
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        View form = signUp.getWindow().getDecorView();
        type(form, R.id.first_name, "Jo");
        type(form, R.id.last_name, "Bloggs");
        type(form, R.id.email, "jo@example.com");
        type(form, R.id.password, "secret12");
        // The email is checked with the server as it is typed. Waiting for its spinner to hide
        // makes sure that check has ended before the form is sent with the keyboard's done action.
        waitFor(() -> form.findViewById(R.id.email_spinner).getVisibility() == View.GONE);
        ((EditText) form.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);

        Intent phone = nextStarted(signUp);
        assertEquals(EnterPhoneNumber.class.getName(), phone.getComponent().getClassName());
        assertEquals("jo@example.com", phone.getStringExtra("email"));
        EnterPhoneNumber numberScreen = Robolectric.buildActivity(EnterPhoneNumber.class, phone).setup().get();
        type(numberScreen.getWindow().getDecorView(), R.id.phone_number_entry, "7700 900123");
        numberScreen.findViewById(R.id.submit_button).performClick();

        Intent code = nextStarted(numberScreen);
        assertEquals(EnterPhoneCode.class.getName(), code.getComponent().getClassName());
        assertEquals("+44", code.getStringExtra("dial_code"));
        EnterPhoneCode codeScreen = Robolectric.buildActivity(EnterPhoneCode.class, code).setup().get();
        // The code typed is the one the server last sent by SMS for the entered number, which is
        // exactly what a user would have received.
        typeCode(codeScreen, server.lastSmsCode("+44 7700 900123"));

        Intent card = nextStarted(codeScreen);
        assertEquals(AddPaymentMethod.class.getName(), card.getComponent().getClassName());
        // The card screen is started with journey_type 5 in this flow, and the test pins that
        // value.
        assertEquals(5, card.getIntExtra("journey_type", 0));
        assertEquals("Jo", server.findUser("jo@example.com").firstName);
        // The account exists on the server once the code is accepted, and the app then holds a
        // signed-in session.
        assertTrue(new UserApi(codeScreen).isLoggedIn());
    }

    @Test
    public void aTakenEmailIsMarkedOnTheForm() throws Exception {
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        View form = signUp.getWindow().getDecorView();
        type(form, R.id.email, "sam@copperstill.example");
        type(form, R.id.password, "secret12");
        // Only email and password are filled, which is enough for the email check to run. The wait
        // ends once the email wrapper shows any error.
        waitFor(() -> ((TextInputLayout) form.findViewById(R.id.emailWrapper)).getError() != null);

        assertEquals(signUp.getString(R.string.email_address_has_already_been_taken),
                ((TextInputLayout) form.findViewById(R.id.emailWrapper)).getError().toString());
    }

    @Test
    public void aWrongCodeIsRefusedAndNobodyIsSignedUp() throws Exception {
        EnterPhoneCode screen = Robolectric.buildActivity(EnterPhoneCode.class, phoneCodeIntent("7700900456")).setup().get();
        // Tapping resend makes the server send a code for this number, and the test waits until
        // the server has one.
        screen.findViewById(R.id.resend_btn).performClick();
        waitFor(() -> server.lastSmsCode("447700900456") != null);
        // Picks a code that can't match: "4321" if the real code is "1234", and "1234" otherwise.
        String wrong = server.lastSmsCode("447700900456").equals("1234") ? "4321" : "1234";
        typeCode(screen, wrong);

        assertTrue(dialogMessage().contains("The verification code is not correct"));
        assertEquals(null, server.findUser("ana@example.com"));
        // The screen stays open after the refusal, so the user can try again.
        assertFalse(screen.isFinishing());
    }
}
