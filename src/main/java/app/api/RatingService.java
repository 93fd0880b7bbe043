/*
 * Posts a rating and passes the reply, together with the tab id, to DismissParser.
 */
package app.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;

import app.sync.DismissParser;

public class RatingService extends BaseApi {

    public RatingService(Context context) {
        super(context);
    }

    /**
     * Once the server has the rating, the tab is marked reviewed so the prompt is not shown again.
     */
    public void submitRating(HashMap<String, Object> params, int tabId) throws ApiException {
        // If sending fails, the ApiException leaves this method before any parsing, so the tab is
        // not marked reviewed.
        String response = post("/ratings.json", toQuery(params));
        try {
            new DismissParser().parseAndMarkReviewed(response, tabId);
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }
}
