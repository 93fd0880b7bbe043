/*
 * Holds one payment record as a Realm model class that Gson can also fill from JSON, and it
 * formats a few of its values for display. Every public getter and setter goes through the
 * matching realmGet$/realmSet$ accessor rather than touching a field directly. On a plain instance
 * those accessors read and write the private fields. On a Realm-managed proxy subclass, the proxy
 * overrides them so that values come from and go to the database. Besides the stored amounts and
 * ids, the record holds links to CreditCard, Tab, User and Venue objects. Three helpers turn
 * createdAt and amountCharged into display strings.
 */
package com.peltevio.pojo;

import com.google.gson.annotations.SerializedName;

import com.peltevio.util.MoneyFormat;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.PaymentRealmProxyInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implementing PaymentRealmProxyInterface commits the class to one realmGet$/realmSet$ pair for
 * each persisted field.
 */
public class Payment extends RealmObject implements PaymentRealmProxyInterface {
    public static final String AMOUNT = "amount";
    public static final String AMOUNT_CHARGED = "amount_charged";
    public static final String CASHBACK_EARNED = "total_cashback";
    public static final String CREATED_AT = "created_at";
    public static final String CREDIT_CARD_ID = "credit_card_id";
    public static final String CREDIT_USED = "credit_used";
    public static final String DISCOUNT_AMOUNT = "discount_amount";
    public static final String OVER_TIP = "over_tip";
    public static final String PAYING_FOR = "paying_for";
    public static final String PAYMENT_TYPE = "payment_type";
    public static final String PRINCIPLE_AMOUNT = "principle_amount";
    public static final String SUBTOTAL_AMOUNT = "subtotal_payment_amount";
    public static final String TAB_ID = "tab_id";
    public static final String TAX_AMOUNT = "tax_amount";
    public static final String TIP = "tip";
    public static final String USER_ID = "user_id";
    public static final String VAT_AMOUNT = "vat_amount";
    public static final String VENUE_ID = "venue_id";
    public static final String VENUE_IMAGE_URL = "venue_image_url";
    public static final String VENUE_NAME = "venue_name";
    public static final String VIP_DISCOUNT = "vip_discount_amount";
    public static final String VIP_DISCOUNT_RATE = "vip_discount_rate";
    private Double amount;
    @SerializedName(value = "amount_charged")
    private Double amountCharged;
    /**
     * createdAt is read as whole seconds, since both formatting helpers multiply it by 1000 to get
     * epoch milliseconds.
     */
    @SerializedName(value = "created_at")
    private Integer createdAt;
    /**
     * The linked CreditCard object is stored separately from creditCardId, and nothing in this
     * class keeps the two in step.
     */
    private CreditCard creditCard;
    @SerializedName(value = "credit_card_id")
    private Integer creditCardId;
    @SerializedName(value = "credit_used")
    private Double creditUsed;
    @SerializedName(value = "discount_amount")
    private Double discountAmount;
    private Integer id;
    @SerializedName(value = "over_tip")
    private Double overTip;
    @SerializedName(value = "paying_for")
    private Integer payingFor;
    @SerializedName(value = "payment_type")
    private Integer paymentType;
    @SerializedName(value = "principle_amount")
    private Double principleAmount;
    @SerializedName(value = "subtotal_payment_amount")
    private Double subtotalAmount;
    /**
     * Like creditCard and creditCardId, the Tab link and tabId are independent fields, and setting
     * one leaves the other unchanged.
     */
    private Tab tab;
    @SerializedName(value = "tab_id")
    private Integer tabId;
    @SerializedName(value = "tax_amount")
    private Double taxAmount;
    private Double tip;
    @SerializedName(value = "total_cashback")
    private Double totalCashbackEarned;
    /**
     * user is public while every other field is private. The getter and setter below still route
     * through realmGet$user and realmSet$user.
     */
    public User user;
    @SerializedName(value = "user_id")
    private Integer userId;
    @SerializedName(value = "vat_amount")
    private Double vatAmount;
    /**
     * venue is a linked object, while venueName and venueImageUrl are plain strings carried on the
     * payment itself.
     */
    private Venue venue;
    @SerializedName(value = "venue_id")
    private Integer venueId;
    @SerializedName(value = "venue_image_url")
    private String venueImageUrl;
    @SerializedName(value = "venue_name")
    private String venueName;
    @SerializedName(value = "vip_discount_amount")
    private Double vipDiscountAmount;
    @SerializedName(value = "vip_discount_rate")
    private Double vipDiscountRate;

    /**
     * When the runtime instance is a RealmObjectProxy, this call gives it its object context
     * before any accessor is used. On a plain Payment the check fails and nothing happens.
     */
    public Payment() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * This getter and every getter and setter after it only forward to the realm accessor. Callers
     * should use them instead of the fields so that managed proxies return database values.
     */
    public Integer getId() {
        return realmGet$id();
    }

    public void setId(Integer value) {
        realmSet$id(value);
    }

    public Integer getUserId() {
        return realmGet$userId();
    }

    public void setUserId(Integer value) {
        realmSet$userId(value);
    }

    public Double getAmount() {
        return realmGet$amount();
    }

    public void setAmount(Double value) {
        realmSet$amount(value);
    }

    public Integer getTabId() {
        return realmGet$tabId();
    }

    public void setTabId(Integer value) {
        realmSet$tabId(value);
    }

    public Integer getCreditCardId() {
        return realmGet$creditCardId();
    }

    public void setCreditCardId(Integer value) {
        realmSet$creditCardId(value);
    }

    public Integer getCreatedAt() {
        return realmGet$createdAt();
    }

    public void setCreatedAt(Integer value) {
        realmSet$createdAt(value);
    }

    public Double getPrincipleAmount() {
        return realmGet$principleAmount();
    }

    public void setPrincipleAmount(Double value) {
        realmSet$principleAmount(value);
    }

    public Double getTip() {
        return realmGet$tip();
    }

    public void setTip(Double value) {
        realmSet$tip(value);
    }

    public Double getCreditUsed() {
        return realmGet$creditUsed();
    }

    public void setCreditUsed(Double value) {
        realmSet$creditUsed(value);
    }

    public Double getOverTip() {
        return realmGet$overTip();
    }

    public void setOverTip(Double value) {
        realmSet$overTip(value);
    }

    public Integer getPayingFor() {
        return realmGet$payingFor();
    }

    public void setPayingFor(Integer value) {
        realmSet$payingFor(value);
    }

    public Double getVatAmount() {
        return realmGet$vatAmount();
    }

    public void setVatAmount(Double value) {
        realmSet$vatAmount(value);
    }

    public Integer getPaymentType() {
        return realmGet$paymentType();
    }

    public void setPaymentType(Integer value) {
        realmSet$paymentType(value);
    }

    public Double getTaxAmount() {
        return realmGet$taxAmount();
    }

    public void setTaxAmount(Double value) {
        realmSet$taxAmount(value);
    }

    public Double getDiscountAmount() {
        return realmGet$discountAmount();
    }

    public void setDiscountAmount(Double value) {
        realmSet$discountAmount(value);
    }

    public Double getAmountCharged() {
        return realmGet$amountCharged();
    }

    public void setAmountCharged(Double value) {
        realmSet$amountCharged(value);
    }

    public Double getSubtotalAmount() {
        return realmGet$subtotalAmount();
    }

    public void setSubtotalAmount(Double value) {
        realmSet$subtotalAmount(value);
    }

    public Double getVipDiscountAmount() {
        return realmGet$vipDiscountAmount();
    }

    public void setVipDiscountAmount(Double value) {
        realmSet$vipDiscountAmount(value);
    }

    public Double getVipDiscountRate() {
        return realmGet$vipDiscountRate();
    }

    public void setVipDiscountRate(Double value) {
        realmSet$vipDiscountRate(value);
    }

    public Integer getVenueId() {
        return realmGet$venueId();
    }

    public void setVenueId(Integer value) {
        realmSet$venueId(value);
    }

    public String getVenueName() {
        return realmGet$venueName();
    }

    public void setVenueName(String value) {
        realmSet$venueName(value);
    }

    public String getVenueImageUrl() {
        return realmGet$venueImageUrl();
    }

    public void setVenueImageUrl(String value) {
        realmSet$venueImageUrl(value);
    }

    public Double getTotalCashbackEarned() {
        return realmGet$totalCashbackEarned();
    }

    public void setTotalCashbackEarned(Double value) {
        realmSet$totalCashbackEarned(value);
    }

    /**
     * The four object getters and setters hand back or store the linked instance through the realm
     * accessors, just as the scalar ones do.
     */
    public CreditCard getCreditCard() {
        return realmGet$creditCard();
    }

    public void setCreditCard(CreditCard value) {
        realmSet$creditCard(value);
    }

    public Tab getTab() {
        return realmGet$tab();
    }

    public void setTab(Tab value) {
        realmSet$tab(value);
    }

    public Venue getVenue() {
        return realmGet$venue();
    }

    public void setVenue(Venue value) {
        realmSet$venue(value);
    }

    public User getUser() {
        return realmGet$user();
    }

    public void setUser(User value) {
        realmSet$user(value);
    }

    /**
     * Returns the hour and minute in 24-hour form, using the default locale and the JVM's default
     * time zone. A null createdAt throws a NullPointerException at intValue().
     */
    public String getFormattedPaymentTime() {
        // The cast to long comes before the multiplication, so the seconds-to-milliseconds product
        // cannot overflow int. For example, 3600 becomes 3,600,000 ms, which formats as "01:00"
        // when the default zone is UTC.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(((long) realmGet$createdAt().intValue()) * 1000));
    }

    /**
     * Uses the same seconds-to-milliseconds conversion as the time helper, with a two-digit day, a
     * two-digit month and a four-digit year separated by dots. A null createdAt fails in the same
     * way.
     */
    public String getFormattedPaymentDate() {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(((long) realmGet$createdAt().intValue()) * 1000));
    }

    /**
     * Formats amountCharged, not amount, with the formatter returned by
     * MoneyFormat.formatPounds(). A new formatter is requested on each call.
     */
    public String getFormattedAmount() {
        return MoneyFormat.formatPounds().format(realmGet$amountCharged());
    }

    /**
     * The realmGet$ methods here return the backing fields directly. This is the behaviour of an
     * unmanaged instance; a managed proxy supplies its own overrides.
     */
    @Override
    public Double realmGet$amount() {
        return this.amount;
    }

    @Override
    public Double realmGet$amountCharged() {
        return this.amountCharged;
    }

    @Override
    public Integer realmGet$createdAt() {
        return this.createdAt;
    }

    /**
     * On an unmanaged Payment this returns whatever CreditCard object was last set, with no lookup
     * by creditCardId.
     */
    @Override
    public CreditCard realmGet$creditCard() {
        return this.creditCard;
    }

    @Override
    public Integer realmGet$creditCardId() {
        return this.creditCardId;
    }

    @Override
    public Double realmGet$creditUsed() {
        return this.creditUsed;
    }

    @Override
    public Double realmGet$discountAmount() {
        return this.discountAmount;
    }

    @Override
    public Integer realmGet$id() {
        return this.id;
    }

    @Override
    public Double realmGet$overTip() {
        return this.overTip;
    }

    @Override
    public Integer realmGet$payingFor() {
        return this.payingFor;
    }

    @Override
    public Integer realmGet$paymentType() {
        return this.paymentType;
    }

    @Override
    public Double realmGet$principleAmount() {
        return this.principleAmount;
    }

    @Override
    public Double realmGet$subtotalAmount() {
        return this.subtotalAmount;
    }

    /**
     * Returns the linked Tab as stored, which may be null even when tabId is set.
     */
    @Override
    public Tab realmGet$tab() {
        return this.tab;
    }

    @Override
    public Integer realmGet$tabId() {
        return this.tabId;
    }

    @Override
    public Double realmGet$taxAmount() {
        return this.taxAmount;
    }

    @Override
    public Double realmGet$tip() {
        return this.tip;
    }

    @Override
    public Double realmGet$totalCashbackEarned() {
        return this.totalCashbackEarned;
    }

    /**
     * Reads the same public user field that other code can also reach directly.
     */
    @Override
    public User realmGet$user() {
        return this.user;
    }

    @Override
    public Integer realmGet$userId() {
        return this.userId;
    }

    @Override
    public Double realmGet$vatAmount() {
        return this.vatAmount;
    }

    @Override
    public Venue realmGet$venue() {
        return this.venue;
    }

    @Override
    public Integer realmGet$venueId() {
        return this.venueId;
    }

    @Override
    public String realmGet$venueImageUrl() {
        return this.venueImageUrl;
    }

    @Override
    public String realmGet$venueName() {
        return this.venueName;
    }

    @Override
    public Double realmGet$vipDiscountAmount() {
        return this.vipDiscountAmount;
    }

    @Override
    public Double realmGet$vipDiscountRate() {
        return this.vipDiscountRate;
    }

    /**
     * The realmSet$ methods assign their argument to the field as is, with no null checks,
     * rounding or range checks. Null and negative amounts are stored unchanged.
     */
    @Override
    public void realmSet$amount(Double amount) {
        this.amount = amount;
    }

    @Override
    public void realmSet$amountCharged(Double amountCharged) {
        this.amountCharged = amountCharged;
    }

    @Override
    public void realmSet$createdAt(Integer createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$creditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    @Override
    public void realmSet$creditCardId(Integer creditCardId) {
        this.creditCardId = creditCardId;
    }

    @Override
    public void realmSet$creditUsed(Double creditUsed) {
        this.creditUsed = creditUsed;
    }

    @Override
    public void realmSet$discountAmount(Double discountAmount) {
        this.discountAmount = discountAmount;
    }

    @Override
    public void realmSet$id(Integer id) {
        this.id = id;
    }

    @Override
    public void realmSet$overTip(Double overTip) {
        this.overTip = overTip;
    }

    @Override
    public void realmSet$payingFor(Integer payingFor) {
        this.payingFor = payingFor;
    }

    @Override
    public void realmSet$paymentType(Integer paymentType) {
        this.paymentType = paymentType;
    }

    @Override
    public void realmSet$principleAmount(Double principleAmount) {
        this.principleAmount = principleAmount;
    }

    @Override
    public void realmSet$subtotalAmount(Double subtotalAmount) {
        this.subtotalAmount = subtotalAmount;
    }

    /**
     * Storing a Tab here leaves tabId untouched, so the id and the link can disagree unless the
     * caller sets both.
     */
    @Override
    public void realmSet$tab(Tab tab) {
        this.tab = tab;
    }

    @Override
    public void realmSet$tabId(Integer tabId) {
        this.tabId = tabId;
    }

    @Override
    public void realmSet$taxAmount(Double taxAmount) {
        this.taxAmount = taxAmount;
    }

    @Override
    public void realmSet$tip(Double tip) {
        this.tip = tip;
    }

    @Override
    public void realmSet$totalCashbackEarned(Double totalCashbackEarned) {
        this.totalCashbackEarned = totalCashbackEarned;
    }

    /**
     * Setting the user link does not change userId, and setting userId does not change user.
     */
    @Override
    public void realmSet$user(User user) {
        this.user = user;
    }

    @Override
    public void realmSet$userId(Integer userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$vatAmount(Double vatAmount) {
        this.vatAmount = vatAmount;
    }

    /**
     * Assigns the Venue link only; venueId, venueName and venueImageUrl keep their earlier values.
     */
    @Override
    public void realmSet$venue(Venue venue) {
        this.venue = venue;
    }

    @Override
    public void realmSet$venueId(Integer venueId) {
        this.venueId = venueId;
    }

    @Override
    public void realmSet$venueImageUrl(String venueImageUrl) {
        this.venueImageUrl = venueImageUrl;
    }

    @Override
    public void realmSet$venueName(String venueName) {
        this.venueName = venueName;
    }

    @Override
    public void realmSet$vipDiscountAmount(Double vipDiscountAmount) {
        this.vipDiscountAmount = vipDiscountAmount;
    }

    /**
     * The rate is stored as given, with no check against vipDiscountAmount or any other amount.
     */
    @Override
    public void realmSet$vipDiscountRate(Double vipDiscountRate) {
        this.vipDiscountRate = vipDiscountRate;
    }
}
