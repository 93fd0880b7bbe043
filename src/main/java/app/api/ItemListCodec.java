/*
 * Serves the payment screens: encode turns selected items into the id list a request carries,
 * fetchSummary reads the cost breakdown as a fixed-order list, createPayment posts the payment and
 * sync refreshes the stored history. Summary and payment replies pass through parseChecked first,
 * so a server error object is thrown with its code before any field is read.
 */
package app.api;

import android.content.Context;

import com.peltevio.pojo.TabItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.sync.PaymentParser;

/**
 * Payments on a tab: the selected items as sent to the server, the summary of what a payment
 * would cost, the payment itself and the user's payment history.
 */
public class ItemListCodec extends BaseApi {

    /**
     * The keys of a summary, in the order the summary list is read.
     */
    private static final String[] SUMMARY_KEYS = {"subtotal", "discount", "tax", "gratuity", "total",
            "cashback", "service_charge", "bill_id", "cake_credit", "additional_tip"};

    public ItemListCodec(Context context) {
        super(context);
    }

    /**
     * Item ids joined with commas, for example "12,15".
     */
    public static String encode(List<TabItem> items) {
        StringBuilder ids = new StringBuilder();
        for (TabItem item : items) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            // An empty list gives an empty string.
            ids.append(item.getId());
        }
        return ids.toString();
    }

    /**
     * A missing or null value in the summary comes back as null in its place.
     */
    public ArrayList<Number> fetchSummary(HashMap<String, Object> params) throws ApiException {
        String response = post("/payments/summary.json", toQuery(params));
        try {
            JSONObject summary = parseChecked(response);
            ArrayList<Number> values = new ArrayList<>();
            // The result always has ten entries in SUMMARY_KEYS order, so the total is at index 4;
            // e.g. {subtotal: 10, total: 12} gives [10.0, null, null, null, 12.0, null, null,
            // null, null, null].
            for (String key : SUMMARY_KEYS) {
                // isNull is true for both a missing key and JSON null; a value that cannot be read
                // as a number makes getDouble throw, which becomes ApiException.
                values.add(summary.isNull(key) ? null : (Number) summary.getDouble(key));
            }
            return values;
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    /**
     * Stores the payment the server made and returns its id.
     */
    public int createPayment(HashMap<String, Object> params) throws ApiException {
        String response = post("/payments.json", toQuery(params));
        try {
            // Runs first so an error reply is thrown with its error_code before the payment parser
            // sees it.
            parseChecked(response);
            return new PaymentParser().parseId(response);
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    public void sync() throws ApiException {
        // A plain GET with no query; the reply's payments array is handed to PaymentParser.
        String response = get("/payments.json", null);
        try {
            new PaymentParser().parseArrayField(response, "payments");
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    /**
     * An error keeps the server's error_code, which tells a paid item (40) from other refusals.
     */
    private JSONObject parseChecked(String response) throws JSONException, ApiException {
        JSONObject object = new JSONObject(response);
        if (object.has("error")) {
            throw new ApiException(object);
        }
        return object;
    }
}
