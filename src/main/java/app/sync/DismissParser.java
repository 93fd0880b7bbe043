/*
 * Handles the reply to dismissing a tab. If the body has an error key, its string becomes an
 * ApiException; otherwise the given tab id is marked reviewed in TabStore, and the body's other
 * content is not read.
 */
package app.sync;

import app.api.ApiException;
import app.repository.TabStore;

import org.json.JSONException;
import org.json.JSONObject;

public class DismissParser extends ResponseParser {

    public void parseAndMarkReviewed(String json, int tabId) throws JSONException, ApiException {
        JSONObject body = new JSONObject(json);

        if (body.has("error")) {
            throw new ApiException(body.getString("error"));
        }

        TabStore tabStore = new TabStore();
        tabStore.markReviewed(tabId);
    }

    @Override
    protected void parseObject(JSONObject json) throws JSONException, ApiException {
    }
}
