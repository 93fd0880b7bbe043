/*
 * Adds, defaults and deletes saved cards on the server. Replies to add and set-default go to
 * CreditCardParser, while delete checks its reply here; JSON that cannot be parsed is rethrown as
 * ApiException.
 */
package app.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.sync.CreditCardParser;

public class CardApi extends BaseApi {

    public CardApi(Context context) {
        super(context);
    }

    /**
     * Saves the card a Braintree nonce stands for, stores it and returns its id.
     */
    public int addCard(String nonce) throws ApiException {
        String response = post("/credit_cards.json", "payment_method_nonce=" + nonce);
        try {
            return new CreditCardParser().parseId(response);
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    /**
     * The server answers with every card, so the stored default flags follow its choice.
     */
    public void setDefault(int cardId) throws ApiException {
        // No body is needed because the card id is in the path.
        String response = post("/credit_cards/" + cardId + "/set_default.json", null);
        try {
            new CreditCardParser().parseArrayField(response, "credit_cards");
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    /**
     * Only the server's copy is removed here; the caller deletes the stored card afterwards.
     */
    public void delete(int cardId) throws ApiException {
        String response = post("/credit_cards/" + cardId + "/delete.json", null);
        try {
            // A reply that is not a JSON object, such as an empty body, throws JSONException and
            // so ApiException.
            JSONObject object = new JSONObject(response);
            if (object.has("error")) {
                // Only the message is kept, so the ApiException code stays 0 even when the server
                // sent an error_code.
                throw new ApiException(object.getString("error"));
            }
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }
}
