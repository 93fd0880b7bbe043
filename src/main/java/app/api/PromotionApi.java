/*
 * Posts a promo code and reduces the JSON reply to one string: either the server's error text, or
 * "true" or "false" taken from the user_referral flag.
 */
package app.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionApi extends BaseApi {

    public PromotionApi(Context context) {
        super(context);
    }

    public String applyPromoCode(String code) throws ApiException {
        String response = post("/user_promotions.json", "code=" + code);
        String promoResponse = parsePromoCode(response);
        return promoResponse;
    }

    private String parsePromoCode(String response) throws ApiException {
        try {
            JSONObject object = new JSONObject(response);

            // An "error" key is checked before user_referral. A reply with neither key yields
            // "false", which callers cannot tell apart from a false flag.
            if (object.has("error")) {
                return object.getString("error");
            } else if (object.has("user_referral")) {
                return object.getBoolean("user_referral") ? "true" : "false";
            }
            return "false";

        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }
}
