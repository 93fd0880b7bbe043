/*
 * Wraps the tab endpoints. Each method builds a path from the tab id, sends a GET or POST, and
 * passes the reply to TabParser. Replies to creation, item confirmation, invitation redemption and
 * confirm-and-add go through parse. Replies tied to an existing tab id go through parseWithCode
 * along with that id. Parser JSON failures are rethrown as ApiException. createInvitation is the
 * only method that returns data instead of handing the reply to the parser.
 */
package app.api;

import android.content.Context;
import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

import app.sync.TabParser;

public class TabApi extends BaseApi {

    public TabApi(Context context) {
        super(context);
    }

    public void createTab(int venueId, Location location) throws ApiException {
        // Builds a form-encoded body. For example, venue 12 with no location gives
        // tab[venue_id]=12. With a location it becomes
        // tab[venue_id]=12&lat=<latitude>&long=<longitude>.
        String params = "tab[venue_id]=" + venueId;

        if (location != null) {
            params += "&lat=" + location.getLatitude() + "&long="
                    + location.getLongitude();
        }

        String tabResponse = post("/tabs.json", params);
        parseTab(tabResponse);
    }

    public void getTab(int tabId) throws ApiException {
        String response = get("/tabs/" + tabId + ".json", null);
        parseTabWithCodeResponse(tabId, response);
    }

    public void requestJoinTab(int tabId) throws ApiException {
        String response = post("/tabs/" + tabId + "/request_join.json", null);
        parseTabWithCodeResponse(tabId, response);
    }

    public void addUserToTab(int tabId, int userId) throws ApiException {
        String params = "user_id=" + userId;
        String tabResponse = post("/tabs/" + tabId + "/add_user.json", params);
        parseTabWithCodeResponse(tabId, tabResponse);
    }

    public void removeUserFromTab(int tabId, int userId) throws ApiException {
        String params = "user_id=" + userId;
        String tabResponse = post("/tabs/" + tabId + "/remove_user.json", params);
        parseTabWithCodeResponse(tabId, tabResponse);
    }

    public void abandonTab(int tabId) throws ApiException {
        String tabResponse = post("/tabs/" + tabId + "/abandon.json", null);
        parseTabWithCodeResponse(tabId, tabResponse);
    }

    public void confirmItems(int tabId, String items) throws ApiException {

        String params = "items=" + items;
        String tabResponse = post("/tabs/" + tabId + "/confirm_items.json", params);

        // Replies of zero or one character are not passed to the parser.
        if (tabResponse.length() > 1) {
            parseTab(tabResponse);
        }

    }

    public String createInvitation(int tabId) throws ApiException {
        String response = post("/tabs/" + tabId + "/create_invitation.json", null);

        // Stays empty if the reply is not JSON or lacks "secret", because the JSON error is
        // printed rather than thrown.
        String code = "";

        try {
            JSONObject obj = new JSONObject(response);
            code = obj.getString("secret");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return code;
    }

    public void redeemInvitation(int tabId, String code) throws ApiException {
        String params = "secret=" + code;
        String tabResponse = post("/tabs/" + tabId + "/redeem_invitation.json", params);
        parseTab(tabResponse);
    }

    public void joinTab(int tabId, String secretKey) throws ApiException {
        // Sends the same request as redeemInvitation, with the key sent as the secret parameter.
        redeemInvitation(tabId, secretKey);
    }

    /**
     * Links the current user to a tab they paid at, so that they can rate it.
     */
    public void claimTab(int tabId) throws ApiException {
        String tabResponse = post("/tabs/" + tabId + "/claim.json", null);
        parseTabWithCodeResponse(tabId, tabResponse);
    }

    public void confirmAndAddItems(int tabId) throws ApiException {
        String tabResponse = post("/tabs/" + tabId + "/confirm_and_add_items.json", null);
        parseTab(tabResponse);
    }

    private void parseTab(String response) throws ApiException {
        try {
            TabParser tabParser = new TabParser();
            tabParser.parse(context, response);
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    /**
     * Unlike parseTab, this gives the parser the tab id the request was made for.
     */
    private void parseTabWithCodeResponse(int id, String result) throws ApiException {
        try {
            TabParser tabsParser = new TabParser();
            tabsParser.parseWithCode(context, result, id);
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }
}
