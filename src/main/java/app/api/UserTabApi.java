/*
 * Sends one of five actions on a user-tab by id as a POST with no body: approve, deny, confirm,
 * reject or cancel. Each reply goes to TabParser's parse with the context, the same call TabApi
 * uses for tab replies. Parser JSON errors surface as ApiException.
 */
package app.api;

import android.content.Context;

import org.json.JSONException;

import app.sync.TabParser;

public class UserTabApi extends BaseApi {

    public UserTabApi(Context context) {
        super(context);
    }

    public void approveUserTab(int userTabId) throws ApiException {
        String userTabResponse = post("/user_tabs/" + userTabId + "/approve.json", null);
        parseUserTab(userTabResponse);
    }

    public void denyUserTab(int userTabId) throws ApiException {
        String userTabResponse = post("/user_tabs/" + userTabId + "/deny.json", null);
        parseUserTab(userTabResponse);
    }

    public void confirmUserTab(int userTabId) throws ApiException {
        String userTabResponse = post("/user_tabs/" + userTabId + "/confirm.json", null);
        parseUserTab(userTabResponse);
    }

    public void rejectUserTab(int userTabId) throws ApiException {
        String userTabResponse = post("/user_tabs/" + userTabId + "/reject.json", null);
        parseUserTab(userTabResponse);
    }

    public void cancelUserTab(int userTabId) throws ApiException {
        String userTabResponse = post("/user_tabs/" + userTabId + "/cancel.json", null);
        parseUserTab(userTabResponse);
    }

    /**
     * Every action ends here, so a change to how replies are parsed affects all five.
     */
    private void parseUserTab(String response) throws ApiException {
        try {
            TabParser tabParser = new TabParser();
            tabParser.parse(context, response);
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }
}
