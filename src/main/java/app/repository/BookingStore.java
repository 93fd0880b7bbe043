/*
 * Looks up one booking by id and returns a detached copy, or null when none matches. Both branches
 * close the Realm instance before returning.
 */
package app.repository;

import com.peltevio.pojo.Booking;

import io.realm.Realm;

public class BookingStore {

    public Booking findById(int bookingId) {
        Realm realm = Realm.getDefaultInstance();
        Booking booking = realm.where(Booking.class).equalTo("id", bookingId).findFirst();
        Booking realmBooking = null;
        if (booking != null) {
            realmBooking = realm.copyFromRealm(booking);
            realm.close();
        } else {
            realm.close();
        }

        return realmBooking;
    }

}
