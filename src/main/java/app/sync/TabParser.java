/*
 * Syncs tabs into Realm together with the records nested in them. parseObjectId is the hub: the
 * base version stores the tab through parseObject, then the tab's users, user-tab link, payments,
 * items and owner go to UserTabParser, PaymentParser, TabItemParser and UserParser. The collected
 * user-tab and item ids are passed to the stores' ...Except methods for that tab. The userId set
 * beforehand is handed to UserTabParser for links that carry no tab_id. parse and parseWithCode
 * check error_code instead of error, and parseTabs also passes the listed tab ids to TabStore for
 * the venue.
 */
package app.sync;

import android.content.Context;

import app.api.ApiException;
import app.repository.TabItemStore;
import app.repository.TabStore;
import app.repository.UserTabStore;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.peltevio.pojo.Tab;
import com.peltevio.pojo.Venue;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabParser extends ResponseParser {
    private Context context;
    /**
     * Stays 0 until setUserId is called, and UserTabParser then records that 0 as the user of
     * links without tab_id.
     */
    private int userId;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public void parse(Context c, String sJson) throws JSONException, ApiException {
        JSONObject json = new JSONObject(sJson);
        context = c;

        // errorMessage reads the error key, so a response with error_code must also carry error,
        // or getString throws JSONException.
        if (json.has("error_code")) {
            throw new ApiException(json.getInt("error_code"), errorMessage(json));
        }

        parseObjectId(json);
    }
    public void parseWithCode(Context c, String sJson, int tabId) throws JSONException, ApiException {
        JSONObject json = new JSONObject(sJson);
        context = c;

        // Code 36 is checked first because the user-tab rows for this tab are deleted before the
        // exception is thrown; any other code only throws.
        if (json.has("error_code") && json.getInt("error_code") == 36) {
            UserTabStore store = new UserTabStore();
            store.deleteByTab(tabId);

            throw new ApiException(json.getInt("error_code"), errorMessage(json));
        }

        if (json.has("error_code")) {
            throw new ApiException(json.getInt("error_code"), errorMessage(json));
        }

        parseObjectId(json);
    }

    @Override
    public void parseArray(JSONArray items) throws JSONException, ApiException {
        for (int i = 0; i < items.length(); i++) {
            // Each element is stored with its nested records through parseObjectId rather than the
            // base parseObject.
            parseObjectId(items.getJSONObject(i));
            if (items.getJSONObject(i).has("user_tab_id")) {
                parseUserTab(items.getJSONObject(i));
            }
        }
    }

    void parseTabs(JSONArray items, int venueId) throws JSONException, ApiException {
        // Collects the id of every parsed tab for the call to deleteTabsExcept below.
        ArrayList<Integer> tabIds = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            parseObjectId(items.getJSONObject(i));
            tabIds.add(items.getJSONObject(i).getInt("id"));
            if (items.getJSONObject(i).has("user_tab_id")) {
                parseUserTab(items.getJSONObject(i));
            }
        }

        // When the array is empty, deleteTabsExcept is not called, and the venue's stored tabs
        // stay as they are.
        if(tabIds.size() > 0) {
            TabStore tabStore = new TabStore();
            tabStore.deleteTabsExcept(tabIds, venueId);
        }
    }

    @Override
    public int parseObjectId(JSONObject json) throws JSONException, ApiException {
        // The base method reads id first, so a tab without id throws before anything is stored. It
        // then stores the tab itself, and the nested records below are handled after it.
        int id = super.parseObjectId(json);

        if (json.has("users")) {
            // Each user entry is stored both as a user and as a user-tab link, and the ids of
            // those links go to deleteUserTabsExcept together with this tab's id.
            parseUsers(json.getJSONArray("users"), id);
        }
        if (json.has("user_tab_id")) {
            parseUserTab(json);
        }
        if (json.has("payments")) {
            parsePayments(json.getJSONArray("payments"));
        }
        if (json.has("items")) {
            parseItems(json.getJSONArray("items"), id);
        }
        // owner is known to exist here because parseObject already read its id; it is stored as a
        // user, and any ApiException is only logged.
        parseOwner(json.getJSONObject("owner"));

        return id;
    }

    private void parseUsers(JSONArray items, int tabId) throws JSONException {
        ArrayList<Integer> userTabIds = new ArrayList<>();

        for (int i = 0; i < items.length(); i++) {
            JSONObject user = items.getJSONObject(i);
            // Each member is stored as a user before its user-tab link; parseUserTab requires
            // user_tab_id on every entry.
            parseOwner(user);
            int userTabId = parseUserTab(user);
            userTabIds.add(userTabId);
        }

        new UserTabStore().deleteUserTabsExcept(tabId, userTabIds);
    }

    private int parseUserTab(JSONObject json) throws JSONException {
        // Uses a fresh UserTabParser per call; userId is the fallback user for entries without
        // tab_id.
        return new UserTabParser().parseUserTab(json, this.userId);
    }

    private void parsePayments(JSONArray items) throws JSONException {
        try {
            // ApiException is caught and logged, so the tab sync continues past it; JSONException
            // still propagates.
            new PaymentParser().parseArray(items);
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    private void parseItems(JSONArray items, int tabId) throws JSONException, ApiException {
        ArrayList<Integer> tabItemIds = new ArrayList<>();

        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            int tabItemId = new TabItemParser().parseObjectId(item);
            tabItemIds.add(tabItemId);
        }

        // Runs only after every item has been stored; the collected item ids and the tab id go to
        // deleteItemsExcept.
        new TabItemStore().deleteItemsExcept(tabId, tabItemIds);
    }

    private void parseOwner(JSONObject user) throws JSONException {
        try {
            // Calls UserParser.parseObject directly, so neither the error-key check nor the token
            // handling of parse applies to the owner object.
            new UserParser().parseObject(user);
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void parseObject(JSONObject json) throws JSONException, ApiException {
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            // shouldSkipField of the anonymous ExclusionStrategy returns true only for a field named
            // "reviewed". The class-level one always returns false.
            Gson gson = new GsonBuilder().serializeNulls()
                    .setExclusionStrategies(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes field) {
                            return field.getName().equals("reviewed");
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> clazz) {
                            return false;
                        }
                    })
                    .create();
            // reviewed is not read from the response; it is carried over from the stored tab, and
            // a tab with no stored review state is not reviewed

            Tab preexisting = new TabStore().findOrCreate(realm, optInteger("id", json));
            Tab previous = null;
            if (preexisting.isValid()) {
                previous = realm.copyFromRealm(preexisting);
            }

            Tab tab = gson.fromJson(json.toString(), Tab.class);
            if (previous != null && previous.isReviewed() != null) {
                tab.setReviewed(preexisting.isReviewed());
            } else {
                tab.setReviewed(false);
            }

            // owner must be present: getJSONObject throws JSONException before the commit, so the
            // tab is not stored. A JSON null owner id gives a null ownerId.
            tab.setOwnerId(optInteger("id", json.getJSONObject("owner")));
            // venue_id is unboxed into findVenue's int parameter, so a missing or JSON null
            // venue_id throws NullPointerException before the commit.
            tab.setVenue(findVenue(realm, optInteger("venue_id", json)));

            realm.copyToRealmOrUpdate(tab);

            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

    /**
     * Returns null when no venue with the id is stored, which leaves the tab without a venue link.
     */
    private Venue findVenue(Realm realm, int id) {
        return realm.where(Venue.class)
                .equalTo("id", id)
                .findFirst();
    }
}
