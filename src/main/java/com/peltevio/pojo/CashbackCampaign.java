/*
 * Holds a cashback campaign tied to a venue id, persisted through Realm and parsed from JSON with
 * the public key constants as serialized names. Start and end are seconds since the epoch. The
 * display helpers multiply them by 1000 and view them in Europe/London to build a start label and
 * a time range. A further helper builds an amount string whose format depends on cashbackType.
 * Every public accessor goes through the realmGet$ and realmSet$ methods.
 */
package com.peltevio.pojo;

import com.google.gson.annotations.SerializedName;

import com.peltevio.util.MoneyFormat;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Interval;
import org.joda.time.LocalTime;

import io.realm.RealmObject;
import io.realm.CashbackCampaignRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class CashbackCampaign extends RealmObject implements CashbackCampaignRealmProxyInterface {

    public final static String VENUE_ID = "venue_id";
    public final static String START_AT = "start_at";
    public final static String END_AT = "end_at";
    public final static String CASHBACK_TYPE = "cashback_type";
    public final static String AMOUNT = "amount";
    public final static String MIN_SPEND = "min_spend";

    private Integer id;

    @SerializedName(value = VENUE_ID)
    private Integer venueId;

    @SerializedName(value = START_AT)
    private Long startAt;

    @SerializedName(value = END_AT)
    private Long endAt;

    @SerializedName(value = CASHBACK_TYPE)
    private String cashbackType;

    @SerializedName(value = MIN_SPEND)
    private Double minimumSpend;

    private Double amount;

    public CashbackCampaign() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Integer getId() {
        return realmGet$id();
    }

    public void setId(Integer id) {
        this.realmSet$id(id);
    }

    public Long getStartAt() {
        return realmGet$startAt();
    }

    public void setStartAt(Long startAt) {
        this.realmSet$startAt(startAt);
    }

    public Long getEndAt() {
        return realmGet$endAt();
    }

    public void setEndAt(Long endAt) {
        this.realmSet$endAt(endAt);
    }

    public String getCashbackType() {
        return realmGet$cashbackType();
    }

    public void setCashbackType(String cashbackType) {
        this.realmSet$cashbackType(cashbackType);
    }

    public Double getMinimumSpend() {
        return realmGet$minimumSpend();
    }

    public void setMinimumSpend(Double minimumSpend) {
        this.realmSet$minimumSpend(minimumSpend);
    }

    public Double getAmount() {
        return realmGet$amount();
    }

    public void setAmount(Double amount) {
        this.realmSet$amount(amount);
    }

    public Integer getVenueId() {
        return realmGet$venueId();
    }

    public void setVenueId(Integer venueId) {
        this.realmSet$venueId(venueId);
    }

    /**
     * Checks in a fixed order. A campaign that has started and not yet ended gives Now. One that
     * starts within today gives Today. Any other gives the start weekday in the default locale.
     * For a campaign running from 18:00 to 22:00 today, noon gives Today, 19:00 gives Now and
     * 23:00 gives Today again, while a campaign starting next Saturday gives Saturday.
     */
    public String getStartDay() {
        DateTime startTime = new DateTime(getStartAt()
                * 1000).withZone(DateTimeZone.forID("Europe/London"));
        DateTime endTime = new DateTime(getEndAt()
                * 1000).withZone(DateTimeZone.forID("Europe/London"));

        // The day starts at midnight in the default time zone and is only then viewed in London,
        // which keeps the same instant. The interval then spans one day, including its start and
        // excluding its end.
        Interval today = new Interval(
                DateTime.now().withTimeAtStartOfDay()
                .withZone(DateTimeZone.forID("Europe/London")), Days.ONE);


        if(startTime.isBeforeNow() && endTime.isAfterNow()) {
            return "Now";
        }

        if(today.contains(startTime.toInstant())) {
            return "Today";
        }

        return startTime.dayOfWeek().getAsText();
    }

    /**
     * Shows zero-padded clock times only, so a campaign from 09:00 to 17:30 gives 09:00 - 17:30,
     * and one crossing midnight gives, for example, 22:00 - 02:00 with no date.
     */
    public String getCampaignDuration() {
        DateTime start = new DateTime(realmGet$startAt()
                * 1000).withZone(DateTimeZone.forID("Europe/London"));

        DateTime end = new DateTime(realmGet$endAt()
                * 1000).withZone(DateTimeZone.forID("Europe/London"));

        LocalTime startTime = start.toLocalTime();
        LocalTime endTime = end.toLocalTime();

        return startTime.toString("HH:mm") + " - " + endTime.toString("HH:mm");
    }

    /**
     * The match on percentage is exact and case sensitive, and a null type throws
     * NullPointerException. An amount of 10.0 prints as 10.0% because the Double is concatenated
     * as it is. Any other type goes to MoneyFormat.formatPounds().
     */
    public String getAmountBasedOnType() {
        if (getCashbackType().equals("percentage")) {
            return getAmount() + "%";
        }

        return MoneyFormat.formatPounds().format(getAmount());
    }

    @Override
    public Double realmGet$amount() {
        return amount;
    }

    @Override
    public String realmGet$cashbackType() {
        return cashbackType;
    }

    @Override
    public Long realmGet$endAt() {
        return endAt;
    }

    @Override
    public Integer realmGet$id() {
        return id;
    }

    @Override
    public Double realmGet$minimumSpend() {
        return minimumSpend;
    }

    @Override
    public Long realmGet$startAt() {
        return startAt;
    }

    @Override
    public Integer realmGet$venueId() {
        return venueId;
    }

    @Override
    public void realmSet$amount(Double amount) {
        this.amount = amount;
    }

    @Override
    public void realmSet$cashbackType(String cashbackType) {
        this.cashbackType = cashbackType;
    }

    @Override
    public void realmSet$endAt(Long endAt) {
        this.endAt = endAt;
    }

    @Override
    public void realmSet$id(Integer id) {
        this.id = id;
    }

    @Override
    public void realmSet$minimumSpend(Double minimumSpend) {
        this.minimumSpend = minimumSpend;
    }

    @Override
    public void realmSet$startAt(Long startAt) {
        this.startAt = startAt;
    }

    @Override
    public void realmSet$venueId(Integer venueId) {
        this.venueId = venueId;
    }
}
