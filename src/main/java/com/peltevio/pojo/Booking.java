package com.peltevio.pojo;

import cc.c_2;

import fr.b_2;
import fr.f_2;
import fr.o_2;
import fr.p_2;
import fr.s_2;

import fw.a_2;

import io.realm.RealmObject;
import io.realm.e_2;
import io.realm.internal.RealmObjectProxy;

public class Booking extends RealmObject
    implements e_2 {

    private Integer id;

    @c_2(a = "table_size")
    private Integer tableSize;

    @c_2(a = "date_time")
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
       // The stored value is multiplied by 1000 before use, as in every conversion in this class;
       // a null dateTime throws NullPointerException on unboxing.
       b_2 dateTime = new b_2(getDateTime()
            * 1000).b(f_2.a("Europe/London"));
       p_2 dateTimeInLondon = dateTime.e();
       return dateTimeInLondon.a("H:mm");
	}

    public String getFormattedDate() {
        b_2 dateTime = new b_2(getDateTime()
                * 1000).b(f_2.a("Europe/London"));

        fw.b_2 dateFormater = a_2.a("EEEE dd");
        fw.b_2 monthFormater = a_2.a("MMMM");
        // The suffix is joined with no separator, so it attaches directly to the first pattern's
        // text, followed by a space and the month text.
        return dateFormater.a(dateTime) +
            this.getLastDigitSuffix(dateTime.i()) +
            " " + monthFormater.a(dateTime)
            ;
    }

    /**
     * 1, 2 and 3 give st, nd and rd. 11, 12 and 13 stay "th" because only values of 20 or more are
     * cut to their last digit. For example, 22 becomes 2 and gives "nd", while 12 gives "th".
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
       b_2 now = b_2.a(f_2.a("Europe/London"));

       b_2 bookingDate = new b_2(getDateTime()
               * 1000).b(f_2.a("Europe/London"));

       long interval = new s_2(now, bookingDate).j().c();
       // The bound is inclusive, so an interval of exactly 15 still counts as within the window.
       return interval <= 15;
    }

    public boolean isInActive() {
        // isConfirmed runs first, so the window is only computed for confirmed bookings.
        return isConfirmed() && isWithinBookingWindow();
    }

    public o_2 toLocalDate() {
        o_2 bookingDate = new o_2(getDateTime()
                * 1000);

        return bookingDate;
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
