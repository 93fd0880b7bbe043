/*
 * Holds one tab as both a Realm-persisted record and a Gson-mapped JSON object. The SerializedName
 * annotations bind snake_case keys such as venue_id to the camelCase fields, while fields like
 * code, status and balance map under their own names. Money figures, rates and party size are
 * stored as received, with no arithmetic here. The only logic is a set of predicates built on the
 * status integer and on AppHelper checks of the rates and party size. Status must be set before
 * any status predicate is called, because each of them unboxes it.
 */
package com.peltevio.pojo;

import com.google.gson.annotations.SerializedName;

import com.peltevio.util.AppHelper;
import io.realm.RealmObject;

public class Tab extends RealmObject {

    /**
     * Public, so callers can read the identifier directly; Gson by default fills fields by
     * reflection whatever their access, so the private fields below are populated the same way.
     */
    public Integer id;
    private String code;
    private Integer status;
    @SerializedName(value = "venue_id")
    private Integer venueId;
    @SerializedName(value = "owner_id")
    private Integer ownerId;
    @SerializedName(value = "created_at")
    private Long createdAt;
    @SerializedName(value = "amount_due")
    private Double amountDue;
    @SerializedName(value = "pay_each")
    private Double payEach;
    @SerializedName(value = "party_size")
    private Integer partySize;
    private Double subtotal;
    /**
     * The three rates are stored independently of the matching amount fields further down, and
     * nothing in this class recomputes one from the other.
     */
    @SerializedName(value = "discount_rate")
    private Double discountRate;
    @SerializedName(value = "tax_rate")
    private Double taxRate;
    @SerializedName(value = "gratuity_rate")
    private Double gratuityRate;
    private Double balance;
    @SerializedName(value = "split_amount")
    private Double splitAmount;
    @SerializedName(value = "subtotal_balance")
    private Double subtotalBalance;
    @SerializedName(value = "discount_amount")
    private Double discountAmount;
    @SerializedName(value = "gratuity_amount")
    private Double gratuityAmount;
    @SerializedName(value = "tax_amount")
    private Double taxAmount;
    @SerializedName(value = "other_payments")
    private Double otherPayments;
    @SerializedName(value = "payments_received")
    private Double paymentsReceived;
    /**
     * Boxed, so it stays null when the key is absent from the JSON, and isReviewed hands that null
     * straight back.
     */
    private Boolean reviewed;

    /**
     * Linked Venue object held alongside venueId; the two are set separately and nothing here
     * keeps them in agreement.
     */
    public Venue venue;

    /**
     * Key strings that spell the JSON names used in the SerializedName annotations; for snake_case
     * ones such as VENUE_ID the string differs from the Java field name venueId, so they follow
     * the wire format rather than field names.
     */
    public static final String VENUE_ID = "venue_id";
    public static final String CODE = "code";
    public static final String STATUS = "status";
    public static final String OWNER_ID = "owner_id";
    public static final String CREATED_AT = "created_at";
    public static final String AMOUNT_DUE = "amount_due";
    public static final String SUBTOTAL = "subtotal";
    public static final String BALANCE = "balance";
    public static final String SPLIT_AMOUNT = "split_amount";
    public static final String OTHER_PAYMENTS = "other_payments";
    public static final String SUBTOTAL_BALANCE = "subtotal_balance";
    public static final String PAYMENTS_RECEIVED = "payments_received";
    public static final String REVIEWED = "reviewed";
    public static final String PARTY_SIZE = "party_size";
    public static final String PAY_EACH = "pay_each";

    public static final String DISCOUNT_RATE = "discount_rate";
    public static final String TAX_RATE = "tax_rate";
    public static final String GRATUITY_RATE = "gratuity_rate";
    public static final String DISCOUNT_AMOUNT = "discount_amount";
    public static final String TAX_AMOUNT = "tax_amount";
    public static final String GRATUITY_AMOUNT = "gratuity_amount";
    /**
     * Codes compared against status by the predicates below: isActive accepts 1, 2 and 7, so a tab
     * with status 3, 4, 5 or 6 counts as inactive.
     */
    public static final int TAB_OPEN = 1;
    public static final int TAB_ASSIGNED = 2;
    public static final int TAB_CLOSED = 3;
    public static final int TAB_REJECTED = 4;
    public static final int TAB_ABANDONED = 5;
    public static final int TAB_NOTIFIED = 6;
    public static final int TAB_LOCKED = 7;

    /**
     * Realm and Gson both create instances through this no-argument constructor.
     */
    public Tab() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getVenueId() {
        return venueId;
    }

    public void setVenueId(Integer venueId) {
        this.venueId = venueId;
    }

    public Integer getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Integer ownerId) {
        this.ownerId = ownerId;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public Double getAmountDue() {
        return amountDue;
    }

    public void setAmountDue(Double amountDue) {
        this.amountDue = amountDue;
    }

    public Double getPayEach() {
        return payEach;
    }

    public void setPayEach(Double payEach) {
        this.payEach = payEach;
    }

    public Integer getPartySize() {
        return partySize;
    }

    public void setPartySize(Integer partySize) {
        this.partySize = partySize;
    }

    public Double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(Double subtotal) {
        this.subtotal = subtotal;
    }

    public Double getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(Double discountRate) {
        this.discountRate = discountRate;
    }

    public Double getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(Double taxRate) {
        this.taxRate = taxRate;
    }

    public Double getGratuityRate() {
        return gratuityRate;
    }

    public void setGratuityRate(Double gratuityRate) {
        this.gratuityRate = gratuityRate;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Double getSplitAmount() {
        return splitAmount;
    }

    public void setSplitAmount(Double splitAmount) {
        this.splitAmount = splitAmount;
    }

    public Double getSubtotalBalance() {
        return subtotalBalance;
    }

    public void setSubtotalBalance(Double subtotalBalance) {
        this.subtotalBalance = subtotalBalance;
    }

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(Double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Double getGratuityAmount() {
        return gratuityAmount;
    }

    public void setGratuityAmount(Double gratuityAmount) {
        this.gratuityAmount = gratuityAmount;
    }

    public Double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(Double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public Double getOtherPayments() {
        return otherPayments;
    }

    public void setOtherPayments(Double otherPayments) {
        this.otherPayments = otherPayments;
    }

    public Double getPaymentsReceived() {
        return paymentsReceived;
    }

    public void setPaymentsReceived(Double paymentsReceived) {
        this.paymentsReceived = paymentsReceived;
    }

    /**
     * Returns the boxed value unchanged, so a caller that tests it directly in a condition gets a
     * NullPointerException when reviewed was never set.
     */
    public Boolean isReviewed() {
        return reviewed;
    }

    public void setReviewed(Boolean reviewed) {
        this.reviewed = reviewed;
    }

    public Venue getVenue() {
        return venue;
    }

    public void setVenue(Venue venue) {
        this.venue = venue;
    }

    /**
     * Ors three status checks: status 7 returns true through isLocked, while status 6 falls
     * through all three and returns false. Each check unboxes status, so a null status throws
     * NullPointerException instead of returning false.
     */
    public boolean isActive() {
        return ((isOpen()) || isAssigned() || isLocked());
    }

    public boolean isOpen() {
        return (status == TAB_OPEN);
    }

    public boolean isLocked() {
        return (status == TAB_LOCKED);
    }

    public boolean isClosed() {
        return (status == TAB_CLOSED);
    }

    /**
     * Treats the tab as split only from partySize, whatever AppHelper.isPositiveInt decides for
     * it.
     */
    public boolean hasBeenSplit() {
        return (AppHelper.isPositiveInt(partySize));
    }

    public boolean isAssigned() {
        return (status == TAB_ASSIGNED);
    }

    /**
     * Tests only the rate, through its getter; a stored discountAmount plays no part, so a rate
     * that AppHelper.isPositive rejects reports no discount even if an amount is set.
     */
    public boolean hasDiscount() {
        return (AppHelper.isPositive(getDiscountRate()));
    }

    /**
     * The service charge is read from gratuityRate, not from gratuityAmount.
     */
    public boolean hasServiceCharge() {
        return (AppHelper.isPositive(getGratuityRate()));
    }
}
