// Stands in for Braintree's Card tokenization. The nonce is made from the card itself
// ("fake-nonce-" and the card number's last four digits); nothing is charged.
package com.braintreepayments.api;

import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;

public class Card {

    public static void tokenize(BraintreeFragment fragment, CardBuilder cardBuilder) {
        String digits = cardBuilder.getCardNumber().replaceAll("\\D", "");
        fragment.postNonce(new PaymentMethodNonce("fake-nonce-" + digits.substring(Math.max(0, digits.length() - 4))));
    }
}
