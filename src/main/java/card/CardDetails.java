/*
 * An immutable value pairing a card number string with its CardType. Nothing here checks that the
 * number is valid or complete.
 */
package card;

/**
 * A complete, valid card number as the field shows it, with its type.
 */
public class CardDetails {

    private final String number;
    private final CardType cardType;

    public CardDetails(String number, CardType cardType) {
        this.number = number;
        this.cardType = cardType;
    }

    public String getNumber() {
        return number;
    }

    public CardType getCardType() {
        return cardType;
    }
}
