/*
 * Tests the card number, CVV and expiry entry fields and the CardUtils rules under Robolectric.
 * cardField attaches a listener that appends each callback to events in the order it fires: the
 * card type on a type change, "invalid" for a number that fails its check, and the formatted
 * number once complete; each test compares that list with what it expects. type appends one
 * character at a time so every keystroke passes through the field's text watchers as real typing
 * would, while setText hands over the whole text at once. JUnit makes a new instance for each test
 * method, so events starts empty each time.
 */
package com.tordedex.greencard.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import card.CardDetails;
import card.CardType;
import card.CardUtils;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardFieldsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds CardType values and strings together so the whole sequence of callbacks can be
     * compared with one List.of.
     */
    private final List<Object> events = new ArrayList<>();

    private CardEntryField cardField() {
        CardEntryField field = new CardEntryField(context);
        field.setCardListener(new CardEntryField.CardListener() {
            @Override
            public void onCardTypeChanged(CardType cardType) {
                events.add(cardType);
            }

            @Override
            public void onFieldInvalid(EditText editText) {
                events.add("invalid");
            }

            @Override
            public void onCardComplete(CardDetails cardDetails) {
                events.add(cardDetails.getNumber());
            }
        });
        return field;
    }

    private static void type(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            // Appending to the field's Editable fires its watchers; the spaces or slash the field
            // inserts land between keystrokes.
            field.getText().append(key);
        }
    }

    @Test
    public void visaNumberFormattedTypedAndComplete() {
        CardEntryField field = cardField();
        type(field, "4111111111111111");
        assertEquals("4111 1111 1111 1111", field.getText().toString());
        // Only one VISA entry appears, so the type is reported when it changes, not on every
        // digit.
        assertEquals(List.of(CardType.VISA, "4111 1111 1111 1111"), events);
    }

    @Test
    public void numberFailingLuhnIsInvalid() {
        type(cardField(), "4111111111111112");
        // Under the Luhn check, 4111111111111111 sums to 30, a multiple of 10; changing the last
        // digit to 2 gives 31, so the number is reported invalid once all 16 digits are in.
        assertEquals(List.of(CardType.VISA, "invalid"), events);
    }

    @Test
    public void amexNeedsFourCvvDigits() {
        CardEntryField field = cardField();
        type(field, "378282246310005");
        // Amex numbers are 15 digits grouped 4, 6 and 5, unlike the 4-4-4-4 grouping of Visa.
        assertEquals(List.of(CardType.AMEX, "3782 822463 10005"), events);
        CvvEntryField cvv = new CvvEntryField(context);
        cvv.setCvvListener(() -> events.add("cvv"));
        type(cvv, "123");
        // Three digits are not enough for an Amex CVV, so nothing new is reported.
        assertEquals(2, events.size());
        type(cvv, "4");
        // The fourth digit completes it and the CVV listener fires once.
        assertEquals("cvv", events.get(2));
    }

    @Test
    public void shortNumberResetsTypeOnce() {
        CardEntryField field = cardField();
        type(field, "5555");
        // These two deletes remove the last two digits, the last one first; the list shows a
        // single INVALID for them.
        field.getText().delete(3, 4);
        field.getText().delete(2, 3);
        assertEquals(List.of(CardType.MASTERCARD, CardType.INVALID), events);
    }

    @Test
    public void expiryFormattedAndHandedOnWhole() {
        ExpiryEntryField field = new ExpiryEntryField(context);
        field.setExpiryListener(events::add);
        type(field, "072");
        // The slash is inserted after the two-digit month; "072" is incomplete, so the listener is
        // not called.
        assertEquals("07/2", field.getText().toString());
        field.setText("");
        field.setText("0726");
        assertEquals("07/26", field.getText().toString());
        // Neither the partial "07/2" nor the cleared text is handed on, only the complete expiry.
        assertEquals(List.of("07/26"), events);
    }

    @Test
    public void cardTypeRules() {
        // 2221 is the start of Mastercard's 2-series range, and spaces in the number are accepted.
        assertEquals(CardType.MASTERCARD, CardUtils.detectCardType("2221 0000"));
        assertEquals(CardType.DISCOVER, CardUtils.detectCardType("6011"));
        assertEquals(CardType.MAESTRO, CardUtils.detectCardType("6759"));
        assertEquals(CardType.INVALID, CardUtils.detectCardType("9999"));
        // The spaced Discover test number passes, and an empty string fails at 247.
        assertTrue(CardUtils.isValidNumber("6011 0009 9013 9424"));
        assertFalse(CardUtils.isValidNumber(""));
        assertEquals(3, CardUtils.getCvvLength(CardType.VISA));
    }
}
