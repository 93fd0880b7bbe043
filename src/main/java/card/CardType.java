/*
 * Each constant carries a drawable resource id. INVALID is what CardUtils.detectCardType returns
 * for fewer than four digits or a prefix it does not recognise.
 */
package card;

import com.peltevio.R;

/**
 * The card brands the card number field tells apart, each with the image shown beside the number.
 */
public enum CardType {
    VISA(R.drawable.ic_visa),
    MASTERCARD(R.drawable.ic_mastercard),
    AMEX(R.drawable.ic_amex),
    DISCOVER(R.drawable.discover),
    MAESTRO(R.drawable.ic_maestro),
    INVALID(R.drawable.ic_unknown);

    public final int imageResource;

    CardType(int imageResource) {
        this.imageResource = imageResource;
    }
}
