// Stands in for Braintree's CardBuilder: the card details to tokenize.
package com.braintreepayments.api.models;

public class CardBuilder {
    private String cardNumber;
    /**
     * Stored but never read back here, unlike the library's builder, which sends cvv and postal
     * code when tokenizing.
     */
    private String cvv;
    private String expirationMonth;
    private String expirationYear;
    private String postalCode;

    public CardBuilder cardNumber(String number) {
        this.cardNumber = number;
        return this;
    }

    public CardBuilder cvv(String cvv) {
        this.cvv = cvv;
        return this;
    }

    public CardBuilder expirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
        return this;
    }

    public CardBuilder expirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
        return this;
    }

    public CardBuilder postalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }
}
