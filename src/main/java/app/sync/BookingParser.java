package app.sync;

import cb.f_2;
import cb.o_2;

import app.api.ApiException;

import com.peltevio.pojo.Booking;
import com.peltevio.pojo.Venue;

import io.realm.u_2;

import java.util.HashMap;

/**
 * Reads a booking response and attaches the stored venue matching the booking's venue_id.
 */
public class BookingParser extends JsonResponseBase {
    public Booking parseBooking(String json) throws ApiException {

        u_2 realm = u_2.n();
        f_2 gson = newGson();
        o_2 response = parseJson(json);

        // parseError needs "error" to be an object with title, message and error members. The
        // exception is built from all three.
        if(response.a("error")) {
            HashMap<String, String> errors = parseError(response);
            throw new ApiException(errors.get("title"), errors.get("message"), errors.get("error"));
        }

        o_2 bookingObject = response.c("booking");

        Booking booking = gson.a(bookingObject, Booking.class);
        Venue venue = findVenue(realm, bookingObject.b("venue_id").e());

        booking.setVenue(venue);

        realm.b();
        Booking unmanagedBooking = realm.b(booking);
        realm.c();
        Booking managedBooking = realm.d(unmanagedBooking);
        realm.close();

        return managedBooking;
    }

    private Venue findVenue(u_2 realm, int id) {
        return realm.b(Venue.class)
                .a("id", id)
                .f();
    }
}
