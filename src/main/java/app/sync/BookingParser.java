/*
 * Turns a booking response into a Booking stored in Realm and hands back a copy detached from
 * Realm. Gson setup and error reading come from JsonResponseBase: an error object becomes an
 * ApiException carrying its title, message and error strings. Otherwise the booking object is
 * mapped, linked to the already stored Venue found by venue_id, upserted, and copied back out of
 * Realm, so the caller can use it after the Realm is closed.
 */
package app.sync;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.api.ApiException;

import com.peltevio.pojo.Booking;
import com.peltevio.pojo.Venue;

import io.realm.Realm;

import java.util.HashMap;

public class BookingParser extends JsonResponseBase {
    public Booking parseBooking(String json) throws ApiException {

        Realm realm = Realm.getDefaultInstance();
        Gson gson = newGson();
        JsonObject response = parseJson(json);

        if(response.has("error")) {
            HashMap<String, String> errors = parseError(response);
            throw new ApiException(errors.get("title"), errors.get("message"), errors.get("error"));
        }

        JsonObject bookingObject = response.getAsJsonObject("booking");

        Booking booking = gson.fromJson(bookingObject, Booking.class);
        // findFirst yields null when no venue with that id is stored, so the booking is then saved
        // without a venue link; venue_id itself must be present or get throws
        // NullPointerException.
        Venue venue = findVenue(realm, bookingObject.get("venue_id").getAsInt());

        booking.setVenue(venue);

        realm.beginTransaction();
        Booking unmanagedBooking = realm.copyToRealmOrUpdate(booking);
        realm.commitTransaction();
        Booking managedBooking = realm.copyFromRealm(unmanagedBooking);
        realm.close();

        return managedBooking;
    }

    private Venue findVenue(Realm realm, int id) {
        return realm.where(Venue.class)
                .equalTo("id", id)
                .findFirst();
    }
}
