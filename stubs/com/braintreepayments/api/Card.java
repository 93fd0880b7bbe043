// Stands in for Braintree's Card tokenization. The nonce is made from the card itself: "tokencc."
// and a base64url JSON part with the number and expiry, which the server stand-in reads back;
// nothing is charged.
package com.braintreepayments.api;

import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Card {

    public static void tokenize(BraintreeFragment fragment, CardBuilder cardBuilder) {
        String digits = cardBuilder.getCardNumber().replaceAll("\\D", "");
        // The cvv and postal code are dropped here; the real tokenization sends them to the
        // gateway.
        String card = "{\"number\":\"" + digits + "\",\"expiry_month\":\"" + cardBuilder.getExpirationMonth()
                + "\",\"expiry_year\":\"" + cardBuilder.getExpirationYear() + "\"}";
        fragment.postNonce(new PaymentMethodNonce("tokencc."
                + Base64.getUrlEncoder().withoutPadding().encodeToString(card.getBytes(StandardCharsets.UTF_8))));
    }
}
