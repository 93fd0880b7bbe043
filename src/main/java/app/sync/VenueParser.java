/*
 * Syncs venues and what they contain. parseVenues sets the reference location, checks error,
 * optionally deletes the stored venues whose ids the response lists, and then parses the venues
 * array. Each venue is mapped by Gson with its two tag lists excluded and set from their string
 * fields instead, and it gets a distance when a location is set. Its active_tabs then go to
 * TabParser, which prunes the venue's tabs, and its cashback entries go to CashbackParser.
 */
package app.sync;

import android.content.Context;
import android.location.Location;

import app.api.ApiException;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.peltevio.pojo.Venue;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenueParser extends ResponseParser {

    /**
     * Set by parseVenues and kept for later calls on the same parser; null means no distance is
     * computed.
     */
    private Location location;

    public void parseVenues(Context context, String sJson, final Location location, boolean cleanup) throws JSONException, ApiException {
        this.location = location;

        JSONObject json = new JSONObject(sJson);

        if (json.has("error")) {
            throw new ApiException(errorMessage(json));
        }

        if (cleanup) {
            // Runs before any venue is stored, so the deleted venues are written back right away
            // from the same response.
            removeStaleVenues(json);
        }

        JSONArray items = json.getJSONArray("venues");
        parseArray(items);
    }

    @Override
    public void parseArray(JSONArray items) throws JSONException, ApiException {
        super.parseArray(items);

        for (int i = 0; i < items.length(); i++) {
            JSONObject venue = items.getJSONObject(i);

            parseObject(venue);
            // active_tabs is required on every venue, or getJSONArray throws JSONException. This
            // TabParser keeps userId 0 because setUserId is not called.
            new TabParser().parseTabs(venue.getJSONArray("active_tabs"), venue.getInt("id"));

            if (venue.has("cashback")) {
                // A cashback ApiException is logged and skipped, and the loop goes on with the
                // remaining venues.
                try {
                    new CashbackParser().parseArray(venue.getJSONArray("cashback"));
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void removeStaleVenues(JSONObject json) throws JSONException {
        // remove all venues that will be insert or update to prevent stale data
        ArrayList<Integer> venueIds = venueIds(json);
        // No ids would leave the query without conditions, and it would match every venue.
        if (venueIds.isEmpty()) {
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        // The loop builds id = a OR id = b OR …, inserting or() between terms only, never before
        // the first. Example: ids 3 and 7 give equalTo(3).or().equalTo(7).
        RealmQuery<Venue> query = realm.where(Venue.class);
        int i = 0;
        for (int id : venueIds) {
            if (i != 0) {
                query = query.or();
            }
            query = query.equalTo("id", id);
            i++;
        }
        RealmResults<Venue> result = query.findAll();
        // The findAll results are deleted in their own transaction, separate from the later
        // upserts.
        realm.beginTransaction();
        result.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }


    private ArrayList<Integer> venueIds(JSONObject json) throws JSONException {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        JSONArray venues = json.getJSONArray("venues");
        for (int i = 0; i < venues.length(); i++) {
            ids.add(venues.getJSONObject(i).getInt("id"));
        }

        return ids;
    }

    @Override
    protected void parseObject(JSONObject json) throws JSONException, ApiException {
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            Gson gson = new GsonBuilder()
                    .setExclusionStrategies(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes f) {
                            // Gson does not map these two fields; they are set from the string
                            // fields further down.
                            return f.getName().equals("categoryTagList") || f.getName().equals("locationTagList");
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> clazz) {
                            return false;
                        }
                    })
                    .create();
            Venue venue = gson.fromJson(json.toString(), Venue.class);

            // distance from the given location
            if (this.location != null) {
                // latitude and longitude are required when a location is set; getDouble throws
                // JSONException otherwise.
                double lat = json.getDouble("latitude");
                double lng = json.getDouble("longitude");
                Location finLoc = new Location("Tabsy");
                finLoc.setLatitude(lat);
                finLoc.setLongitude(lng);
                // Same rounding as for users: metres from the reference point, rounded to an int.
                venue.setDistance(Math.round(location.distanceTo(finLoc)));
            }

            // optString gives null for a missing, null or empty tag string.
            venue.setCategoryTagList(optString("category_tag_list", json));
            venue.setLocationTagList(optString("location_tag_list", json));

            realm.copyToRealmOrUpdate(venue);

            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

}
