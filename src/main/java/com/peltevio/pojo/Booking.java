/*
 * Models a booking that is stored with Realm and read from JSON, where table_size and date_time
 * map onto camel-case fields. Public accessors go through the realmGet$ and realmSet$ methods.
 * Every derived method starts from dateTime, a count of seconds that it multiplies by 1000 to get
 * milliseconds. The time, date and window checks view that instant in Europe/London, while
 * toLocalDate uses the default zone.
 */
package com.peltevio.pojo;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import io.realm.RealmObject;
import io.realm.BookingRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Booking extends RealmObject
    implements BookingRealmProxyInterface {

    private Integer id;

    @SerializedName(value = "table_size")
    private Integer tableSize;

    /**
     * Seconds since the epoch, not milliseconds, since each reader multiplies by 1000. A null
     * value throws NullPointerException when it is unboxed.
     */
    @SerializedName(value = "date_time")
    private Long dateTime;

    private boolean confirmed;

    private Venue venue;

    public Booking() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Integer getId() {
        return realmGet$id();
    }

    public Integer getTableSize() {
        return realmGet$tableSize();
    }

    public Long getDateTime() {
        return realmGet$dateTime();
    }

    public boolean isConfirmed() {
        return realmGet$confirmed();
    }

    public void setConfirmed(boolean confirmed) {
        realmSet$confirmed(confirmed);
    }

    public Venue getVenue() {
        return realmGet$venue();
    }

    public void setVenue(Venue venue) {
        realmSet$venue(venue);
    }

    public String getFormattedTime() {
       // H:mm leaves the hour unpadded, so 09:05 London time gives 9:05 and 18:30 gives 18:30.
       DateTime dateTime = new DateTime(getDateTime()
            * 1000).withZone(DateTimeZone.forID("Europe/London"));
       LocalTime dateTimeInLondon = dateTime.toLocalTime();
       return dateTimeInLondon.toString("H:mm");
	}

    public String getFormattedDate() {
        DateTime dateTime = new DateTime(getDateTime()
                * 1000).withZone(DateTimeZone.forID("Europe/London"));

        DateTimeFormatter dateFormater = DateTimeFormat.forPattern("EEEE dd");
        DateTimeFormatter monthFormater = DateTimeFormat.forPattern("MMMM");
        // Joins the weekday and two-digit day, the ordinal suffix, a space and the month name, so
        // the 3rd of March prints as, for example, Monday 03rd March, with names in the default
        // locale.
        return dateFormater.print(dateTime) +
            this.getLastDigitSuffix(dateTime.getDayOfMonth()) +
            " " + monthFormater.print(dateTime)
            ;
    }

    /**
     * Only days from 20 upward are cut to their last digit, so 21 gives st, 22 gives nd, 23 gives
     * rd and 30 gives th. Days 11, 12 and 13 match no case and keep th, like every other day from
     * 4 to 20.
     */
    private String getLastDigitSuffix(int lastDigit) {
        String suffix = "th";

        if(lastDigit >= 20) {
            lastDigit = lastDigit % 10;
        }

        switch(lastDigit) {
            case 1:
                suffix = "st";
                break;
            case 2:
                suffix = "nd";
                break;
            case 3:
                suffix = "rd";
                break;
        }

        return suffix;
    }

    public boolean isWithinBookingWindow() {
       DateTime now = DateTime.now(DateTimeZone.forID("Europe/London"));

       DateTime bookingDate = new DateTime(getDateTime()
               * 1000).withZone(DateTimeZone.forID("Europe/London"));

       // Counts the minutes from now to the booking, truncated toward zero, and the count turns
       // negative once the booking has passed. A booking 10 minutes ahead gives true, one 20
       // minutes ahead gives false, and any past booking gives true.
       long interval = new Duration(now, bookingDate).toStandardMinutes().getMinutes();
       return interval <= 15;
    }

    public boolean isInActive() {
        return isConfirmed() && isWithinBookingWindow();
    }

    public LocalDate toLocalDate() {
        return new LocalDate(getDateTime()
                * 1000);
    }

    @Override
    public boolean realmGet$confirmed() {
        return confirmed;
    }

    @Override
    public Long realmGet$dateTime() {
        return dateTime;
    }

    @Override
    public Integer realmGet$id() {
        return id;
    }

    @Override
    public Integer realmGet$tableSize() {
        return tableSize;
    }

    @Override
    public Venue realmGet$venue() {
        return venue;
    }

    @Override
    public void realmSet$confirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    @Override
    public void realmSet$dateTime(Long dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public void realmSet$id(Integer id) {
        this.id = id;
    }

    @Override
    public void realmSet$tableSize(Integer tableSize) {
        this.tableSize = tableSize;
    }

    @Override
    public void realmSet$venue(Venue venue) {
        this.venue = venue;
    }
}
