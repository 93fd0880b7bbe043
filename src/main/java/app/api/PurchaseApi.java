/*
 * Posts a purchase to the server and turns the reply into a yes or no, or into an ApiException
 * when the server reports an error.
 */
package app.api;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseApi extends BaseApi {

    public PurchaseApi(Context context) {
        super(context);
    }

    /**
     * Hands the store's purchase token to the server, which checks it and grants the membership.
     */
    public boolean submitPurchase(HashMap<String, Object> params) throws ApiException {
        String response = post("/vip_purchases.json", toQuery(params));
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("error")) {
                throw new ApiException(object.getString("error"));
            }
            // optBoolean gives false when success is missing or not a boolean, so such a reply
            // reads as a refusal rather than an error.
            return object.optBoolean("success");
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }
}
