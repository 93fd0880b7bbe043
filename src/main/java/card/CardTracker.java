/*
 * Keeps the card type in one static field shared across the process. It is null until
 * trackCardType is first called.
 */
package card;

/**
 * Remembers the last card type the number field reported, for the CVV field to read.
 */
public class CardTracker {

    private static CardType lastCardType;

    public static void trackCardType(CardType cardType) {
        lastCardType = cardType;
    }

    public static CardType getLastCardType() {
        return lastCardType;
    }
}
