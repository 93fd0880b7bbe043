/*
 * Holds a payment card record that is persisted through Realm and filled from JSON, with
 * snake-case keys mapped to the expiry, default flag and card type fields. Public accessors
 * delegate to the realmGet$ and realmSet$ methods. The card type is kept as an integer code, which
 * two parallel switches turn into a display name and a drawable resource. The card also holds a
 * RealmList of Payment objects.
 */
package com.peltevio.pojo;

import com.google.gson.annotations.SerializedName;

import com.peltevio.R;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.CreditCardRealmProxyInterface;

public class CreditCard extends RealmObject
    implements CreditCardRealmProxyInterface {

    private Integer id;
    private String label;
    private String name;
    private String suffix;

    @SerializedName(value = "expiry_month")
    private Integer expiryMonth;

    @SerializedName(value = "expiry_year")
    private Integer expiryYear;

    /**
     * default is a Java keyword and cannot name a field, so the JSON key default is mapped onto
     * defaultCard.
     */
    @SerializedName(value = "default")
    private boolean defaultCard;

    @SerializedName(value = "card_type")
    private Integer cardType;

    /**
     * Integer codes for the card_type value. Codes between them, such as 4 to 6, 8 and 9, have no
     * constant and fall through to the unknown results in both switches.
     */
    private static final int AMEX = 1;
    private static final int VISA = 2;
    private static final int MASTERCARD = 3;
    private static final int DISCOVER = 7;
    private static final int MAESTRO = 10;

    private RealmList<Payment> payments;

    /**
     * Injects object context only when the instance is a RealmObjectProxy, so a plain new
     * CreditCard skips that step.
     */
    public CreditCard() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Integer getId() {
        return realmGet$id();
    }

    public void setId(Integer id) {
        realmSet$id(id);
    }

    public String getLabel() {
        return realmGet$label();
    }

    public void setLabel(String label) {
        realmSet$label(label);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getSuffix() {
        return realmGet$suffix();
    }

    public void setSuffix(String suffix) {
        realmSet$suffix(suffix);
    }

    public Integer getExpiryMonth() {
        return realmGet$expiryMonth();
    }

    public void setExpiryMonth(Integer expiryMonth) {
        realmSet$expiryMonth(expiryMonth);
    }

    public Integer getExpiryYear() {
        return realmGet$expiryYear();
    }

    public void setExpiryYear(Integer expiryYear) {
        realmSet$expiryYear(expiryYear);
    }

    public boolean isDefaultCard() {
        return realmGet$defaultCard();
    }

    public void setDefaultCard(boolean defaultCard) {
        realmSet$defaultCard(defaultCard);
    }

    public RealmList<Payment> getPayments() {
        return realmGet$payments();
    }

    public void setPayments(RealmList<Payment> payments) {
        realmSet$payments(payments);
    }

    /**
     * Maps the stored code to a display name, so 2 gives Visa and 5 gives Unknown. The switch
     * unboxes the Integer, so a null card type throws NullPointerException. Unlike the setter,
     * which takes the raw code, this returns text.
     */
    public String getCardType() {
        String cardType = "Unknown";

        switch (realmGet$cardType()) {
            case AMEX:
                cardType = "Amex";
                break;
            case VISA:
                cardType = "Visa";
                break;
            case MASTERCARD:
                cardType = "Mastercard";
                break;
            case DISCOVER:
                cardType = "Discover";
                break;
            case MAESTRO:
                cardType = "Maestro";
                break;
        }

        return cardType;
    }

    public void setCardType(Integer cardType) {
        realmSet$cardType(cardType);
    }

    /**
     * Uses the same codes as getCardType and has to stay in step with it when a type is added.
     * Unmatched codes return R.drawable.ic_unknown, and a null code throws NullPointerException.
     */
    public int getCardTypeImageResource() {
        int resource = R.drawable.ic_unknown;

        switch (realmGet$cardType()) {
            case AMEX:
                resource = R.drawable.ic_amex;
                break;
            case VISA:
                resource = R.drawable.ic_visa;
                break;
            case MASTERCARD:
                resource = R.drawable.ic_mastercard;
                break;
            case DISCOVER:
                resource = R.drawable.discover;
                break;
            case MAESTRO:
                resource = R.drawable.ic_maestro;
                break;
        }

        return resource;
    }

    @Override
    public Integer realmGet$cardType() {
        return cardType;
    }

    @Override
    public boolean realmGet$defaultCard() {
        return defaultCard;
    }

    @Override
    public Integer realmGet$expiryMonth() {
        return expiryMonth;
    }

    @Override
    public Integer realmGet$expiryYear() {
        return expiryYear;
    }

    @Override
    public Integer realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$label() {
        return label;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    /**
     * Declared with the raw RealmList type, and getPayments returns it as RealmList<Payment>
     * through an unchecked conversion.
     */
    @Override
    public RealmList realmGet$payments() {
        return payments;
    }

    @Override
    public String realmGet$suffix() {
        return suffix;
    }

    @Override
    public void realmSet$cardType(Integer cardType) {
        this.cardType = cardType;
    }

    @Override
    public void realmSet$defaultCard(boolean defaultCard) {
        this.defaultCard = defaultCard;
    }

    @Override
    public void realmSet$expiryMonth(Integer expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    @Override
    public void realmSet$expiryYear(Integer expiryYear) {
        this.expiryYear = expiryYear;
    }

    @Override
    public void realmSet$id(Integer id) {
        this.id = id;
    }

    @Override
    public void realmSet$label(String label) {
        this.label = label;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$payments(RealmList payments) {
        this.payments = payments;
    }

    @Override
    public void realmSet$suffix(String suffix) {
        this.suffix = suffix;
    }
}
