/*
 * Sends booking requests and changes as form posts and passes each reply straight to
 * BookingParser; neither method reads the reply itself.
 */
package app.api;

import android.content.Context;

import java.util.HashMap;

import app.sync.BookingParser;

public class BookingApi extends BaseApi {

    public BookingApi(Context context) {
        super(context);
    }

    /**
     * Asks the venue for a table. Returns 200 once the booking the server sent back is stored; an
     * error object from the server is thrown by the parser.
     */
    public int requestBooking(HashMap<String, Object> params) throws ApiException {
        // The result is fixed at 200 whenever no exception escapes, so callers learn of failure
        // only through ApiException.
        String response = post("/bookings.json", toQuery(params));
        new BookingParser().parseBooking(response);
        return 200;
    }

    public void changeBooking(HashMap<String, Object> params) throws ApiException {
        String response = post("/bookings/confirm.json", toQuery(params));
        new BookingParser().parseBooking(response);
    }
}
