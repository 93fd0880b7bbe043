/*
 * Stores the link between a user and a tab, from two JSON shapes. When tab_id is present, the
 * object carries the tab, user, owner name and venue; otherwise the object is a tab, its id is the
 * tab id, and the caller's ownUserId is the user. Both shapes require user_tab_id, which is
 * returned for the caller's id list. parseObject does nothing, so the class is used only through
 * parseUserTab.
 */
package app.sync;

import app.api.ApiException;
import app.repository.UserTabStore;

import com.peltevio.pojo.UserTab;
import com.peltevio.pojo.Venue;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

class UserTabParser extends ResponseParser {

    @Override
    protected void parseObject(JSONObject json) throws JSONException, ApiException {
    }

    int parseUserTab(JSONObject json, int ownUserId) throws JSONException {
        Realm realm = Realm.getDefaultInstance();

        UserTab userTab;
        if (json.has("tab_id")) {
            // user_tab_id is required: getInt throws JSONException when it is missing.
            userTab = new UserTabStore().findOrCreateUserTab(realm, json.getInt("user_tab_id"), optInteger("tab_id", json));
        } else {
            userTab = new UserTabStore().findOrCreateUserTab(realm, json.getInt("user_tab_id"), optInteger("id", json));
        }

        try {
            realm.beginTransaction();

            if (userTab.getId() == null) {
                userTab.setId(optInteger("user_tab_id", json));
            }
            userTab.setStatus(optInteger("user_status", json));
            if (json.has("tab_id")) {
                userTab.setTabId(optInteger("tab_id", json));
                userTab.setUserId(optInteger("id", json));
                userTab.setTabOwnersName(optString("tab_owners_name", json));
                // The venue is looked up inside the transaction; a missing id or an unknown venue
                // leaves it null.
                userTab.setVenue(findVenue(realm, optInteger("venue_id", json)));
            } else {
                userTab.setTabId(optInteger("id", json));
                userTab.setUserId(ownUserId);
            }

            realm.copyToRealmOrUpdate(userTab);

            realm.commitTransaction();
        } finally {
            realm.close();
        }

        // user_tab_id was already required above, so this Integer is not null when it is unboxed
        // to int.
        return optInteger("user_tab_id", json);
    }

    private Venue findVenue(Realm realm, Integer id) {
        return id != null ? realm.where(Venue.class)
                .equalTo("id", id)
                .findFirst() : null;
    }
}
