/*
 * Stores users from responses. When a token key is present, parse first handles the login data:
 * the token goes to AuthStore, credit cards to CreditCardParser, the active tab to TabParser after
 * all user-tab rows are cleared, and active user tabs to UserTabParser. The base parse then checks
 * error and stores the user itself. parseObject fully maps the object with an email through Gson
 * and flags it as me; for other users it copies profile fields onto the stored or new record. If a
 * location was set, each user with coordinates gets a rounded distance in metres to it.
 */
package app.sync;

import android.content.Context;
import android.location.Location;

import app.api.ApiException;
import app.repository.AuthStore;
import app.repository.UserStore;
import app.repository.UserTabStore;

import com.google.gson.GsonBuilder;

import com.peltevio.pojo.User;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserParser extends ResponseParser {
    /**
     * Optional reference point for distances; while it is null, no distance is computed.
     */
    private Location location;

    public void setLocation(Location location) {
        this.location = location;
    }

    public void parseUsers(String json) throws JSONException, ApiException {
        parseArrayField(json, "users");
    }

    @Override
    public void parse(Context c, String sJson) throws JSONException, ApiException {
        JSONObject json = new JSONObject(sJson);

        // The token data is stored before super.parse checks for an error key, so a body with both
        // token and error keeps the token and cards and still throws.
        if (json.has("token")) {
            parseTokenData(json);
        }

        super.parse(c, sJson);
    }

    private void parseTokenData(JSONObject json) throws JSONException {
        saveToken(json.getString("token"));
        // credit_cards is required whenever token is present; getJSONArray throws JSONException
        // without it, after the token has been saved.
        parseCreditCards(json.getJSONArray("credit_cards"));

        if (json.has("active_tab")) {
            UserTabStore store = new UserTabStore();
            // deleteAll runs before the active tab is parsed, and the response's top-level id is
            // passed as the user id for links without tab_id.
            store.deleteAll();
            parseActiveTab(json.getJSONObject("active_tab"), json.getInt("id"));
        }

        if (json.has("active_user_tabs")) {
            parseActiveUserTabs(json.getJSONArray("active_user_tabs"));
        }
    }

    private void saveToken(String token) {
        AuthStore auth = new AuthStore();
        auth.setToken(token);
    }

    private void parseCreditCards(JSONArray items) throws JSONException {
        try {
            new CreditCardParser().parseArray(items);
        } catch (ApiException e) {
            e.printStackTrace();
        }

    }

    private void parseActiveTab(JSONObject tab, int userId) throws JSONException {
        try {
            // An empty object {} means there is no active tab, so it is skipped.
            if (tab.length() > 0) {
                TabParser parser = new TabParser();
                parser.setUserId(userId);
                parser.parseObjectId(tab);
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    private void parseActiveUserTabs(JSONArray tabs) throws JSONException {
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject tab = tabs.getJSONObject(i);
            if (tab.length() > 0) {
                // 0 is passed as the own user id; it is only used for entries without tab_id.
                new UserTabParser().parseUserTab(tab, 0);
            }
        }
    }

    @Override
    protected void parseObject(JSONObject json) throws JSONException, ApiException {
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            UserStore store = new UserStore();
            // findOrCreateUser runs inside the transaction. Its result is replaced outright for
            // the signed-in user and edited in place for others.
            User user = store.findOrCreateUser(realm, json.getInt("id"));

            if (json.has("email")) { // currently logged in user
                // Gson builds a new object from the whole JSON, so fields absent from the response
                // keep Java defaults and overwrite the stored values on upsert.
                user = new GsonBuilder()
                        .serializeNulls()
                        .create()
                        .fromJson(json.toString(), User.class);
                user.setMe(true);
            } else {
                if (user.getId() == null) {
                    user.setId(optInteger("id", json));
                }
                user.setFirstName(optString("first_name", json));
                user.setLastName(optString("last_name", json));
                user.setImageUrl(optString("image_url", json));
                // optBoolean turns a missing or null vip into false, while the string fields
                // become null when missing, null or empty.
                user.setVip(optBoolean("vip", json));
                user.setCountryCode(optString("country_code", json));
            }

            // location fields are only used when all of them are set
            if (!json.isNull("latest_latitude") && !json.isNull("latest_longitude") && !json.isNull("coordinates_set_at")) {
                // The raw doubles feed the distance; the setters receive the same values boxed by
                // the opt helpers.
                double lat = json.getDouble("latest_latitude");
                double lng = json.getDouble("latest_longitude");
                user.setLatestLatitude(optDouble("latest_latitude", json));
                user.setLatestLongitude(optDouble("latest_longitude", json));
                user.setCoordinatesSetAt(optLong("coordinates_set_at", json));

                if (this.location != null) {
                    Location userLocation = new Location("Brightdine");
                    userLocation.setLatitude(lat);
                    userLocation.setLongitude(lng);
                    // distanceTo gives metres as a float, and Math.round turns it into an int: for
                    // example, 1234.6 m becomes 1235.
                    user.setDistance(Math.round(this.location.distanceTo(userLocation)));
                }
            }

            realm.copyToRealmOrUpdate(user);
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }
}
