/*
 * Loads venues and venue-related values. Both venue loads end in handleVenues, which hands JSON
 * shaped as {"venues":[...]} to VenueParser with the location and an updateAll flag. The flag is
 * true for the full list and false for a single venue. Two lookups, the card-form client token and
 * a venue count by phone, each read one field from the reply and turn an "error" key into
 * ApiException.
 */
package app.api;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sync.VenueParser;
import app.repository.CashbackCampaignStore;

public class VenueApi extends BaseApi {

    public VenueApi(Context context) {
        super(context);
    }

    public void loadVenues(android.location.Location location) throws ApiException {
        String response = get("/v2", "/venues.json", null);

        // Cashback campaigns are cleared before the full list is parsed, but only when a reply
        // arrived. A null reply leaves them in place and still reaches the parser.
        if (response != null) {
            CashbackCampaignStore store = new CashbackCampaignStore();
            store.deleteAll();
        }

        handleVenues(response, location, true);
    }

    public void loadVenue(android.location.Location location, int venueId) throws ApiException {
        String response = get("/venues/" + venueId + ".json", null);
        parseVenue(response, location);
    }

    /**
     * Wraps one venue as {"venues":[venue]} so the list parser can handle it. JSON errors become
     * ApiException.
     */
    private void parseVenue(String result, android.location.Location location) throws ApiException {
        try {
            JSONObject venueObject = new JSONObject(result);
            JSONArray venues = new JSONArray();
            venues.put(venueObject);
            JSONObject venuesObject = new JSONObject();
            venuesObject.put("venues", venues);
            handleVenues(venuesObject.toString(), location, false);
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    /**
     * The client token the card form needs before it can take card details.
     */
    public String getToken() throws ApiException {
        String response = get("/payment_methods/client_token.json", null);
        try {
            JSONObject object = new JSONObject(response);
            // An error reply is reported by its message rather than as a JSON error.
            if (object.has("error")) {
                throw new ApiException(object.getString("error"));
            }
            return object.getString("client_token");
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    /**
     * How many venues have this phone number.
     */
    public Integer lookupVenueCount(String phone) throws ApiException {
        try {
            // The phone number is URL-encoded, so a leading + reaches the server as %2B.
            String response = get("/venues/count.json", "phone=" + URLEncoder.encode(phone, "UTF-8"));
            JSONObject object = new JSONObject(response);
            if (object.has("error")) {
                throw new ApiException(object.getString("error"));
            }
            // Boxed from getInt. A missing or non-numeric "count" throws and becomes ApiException.
            return object.getInt("count");
        } catch (UnsupportedEncodingException e) {
            throw new ApiException(e);
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    private void handleVenues(String result, android.location.Location location, boolean updateAll) throws ApiException {
        try {
            VenueParser venueParser = new VenueParser();
            // updateAll is passed through unchanged, and VenueParser alone decides what it does.
            venueParser.parseVenues(context, result, location, updateAll);
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }


}
