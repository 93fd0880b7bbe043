/*
 * Stateless helpers that strip every non-digit from their input first, so typed spaces or slashes
 * never change a result. detectCardType picks the brand, and the brand then sets the grouping in
 * formatNumber, the full formatted length and the CVV length. isValidNumber checks the digits
 * whatever the brand, and formatExpiry shapes the expiry text.
 */
package card;

/**
 * Card number, CVV and expiry rules for the card entry fields.
 */
public class CardUtils {

    /**
     * The brand from the leading digits, e.g. 4 is Visa, 34 or 37 Amex, 51-55 or 2221-2720
     * Mastercard, 6011, 644-649 or 65 Discover, 50 or 56-69 Maestro. Needs at least four digits.
     */
    public static CardType detectCardType(String number) {
        String digits = number.replaceAll("\\D", "");
        if (digits.length() < 4) {
            return CardType.INVALID;
        }
        // The four-digit minimum lets all three prefixes be parsed before any test runs.
        int two = Integer.parseInt(digits.substring(0, 2));
        int three = Integer.parseInt(digits.substring(0, 3));
        int four = Integer.parseInt(digits.substring(0, 4));
        // Tests run in order and the first match wins, so any number starting with 4 is Visa
        // whatever follows.
        if (digits.startsWith("4")) {
            return CardType.VISA;
        }
        if (two == 34 || two == 37) {
            return CardType.AMEX;
        }
        // The second range is tested on four digits: 2300 is Mastercard, but 2220 and 2721 are
        // not.
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return CardType.MASTERCARD;
        }
        if (four == 6011 || (three >= 644 && three <= 649) || two == 65) {
            return CardType.DISCOVER;
        }
        // Maestro's 56-69 range overlaps Discover's prefixes, so this test must stay after
        // Discover's: 6011 is Discover, while 6012 falls through to Maestro.
        if (two == 50 || (two >= 56 && two <= 69)) {
            return CardType.MAESTRO;
        }
        return CardType.INVALID;
    }

    /**
     * The digits in groups as printed on the card, 4-6-5 for Amex and 4-4-4-4 for the others,
     * e.g. "4111111111111111" gives "4111 1111 1111 1111". Digits past the full length are dropped.
     */
    public static String formatNumber(String number, CardType cardType) {
        String digits = number.replaceAll("\\D", "");
        // Every non-Amex type, INVALID included, uses the 4-4-4-4 grouping.
        int[] groups = cardType == CardType.AMEX ? new int[]{4, 6, 5} : new int[]{4, 4, 4, 4};
        StringBuilder formatted = new StringBuilder();
        int start = 0;
        for (int group : groups) {
            // Stops once the digits run out, so a partial number gives a partial last group; for
            // example, "411111" gives "4111 11".
            if (start >= digits.length()) {
                break;
            }
            if (start > 0) {
                formatted.append(' ');
            }
            // min keeps the last group from reading past the end of the digits.
            formatted.append(digits, start, Math.min(start + group, digits.length()));
            start += group;
        }
        return formatted.toString();
    }

    /**
     * The length of a full number as formatNumber writes it, spaces included: 17 for Amex
     * (15 digits), 19 for the others (16 digits).
     */
    public static int getNumberLength(CardType cardType) {
        // Amex is 15 digits plus 2 spaces, giving 17. The others are 16 digits plus 3 spaces,
        // giving 19.
        return cardType == CardType.AMEX ? 17 : 19;
    }

    /**
     * The Luhn check over the digits, ignoring spaces: from the right, every second digit is
     * doubled (less 9 when over 9) and the sum must be a multiple of 10.
     */
    public static boolean isValidNumber(String number) {
        String digits = number.replaceAll("\\D", "");
        // Input with no digits fails here rather than passing with a sum of 0.
        if (digits.isEmpty()) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        // Example "79927398713": from the right the undoubled digits sum to 42, the doubled
        // 1,8,3,2,9 become 2,7,6,4,9 for 28, and the total of 70 passes.
        for (int i = digits.length() - 1; i >= 0; i--) {
            // After the strip only ASCII digits remain, so subtracting '0' gives 0 to 9.
            int digit = digits.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * Amex cards have a four digit CVV, the others three.
     */
    public static int getCvvLength(CardType cardType) {
        return cardType == CardType.AMEX ? 4 : 3;
    }

    /**
     * The expiry as MM/YY from the digits typed, e.g. "072" gives "07/2" and "0726" gives
     * "07/26". Digits past the fourth are dropped.
     */
    public static String formatExpiry(String expiry) {
        String digits = expiry.replaceAll("\\D", "");
        // Cutting to four digits before the slash goes in keeps month and year to two digits each.
        if (digits.length() > 4) {
            digits = digits.substring(0, 4);
        }
        // No slash appears until a third digit is typed; for example, "07" stays "07".
        if (digits.length() <= 2) {
            return digits;
        }
        return digits.substring(0, 2) + "/" + digits.substring(2);
    }
}
