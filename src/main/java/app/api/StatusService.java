/*
 * Asks the server whether it is active and returns that flag.
 */
package app.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusService extends BaseApi {

    public StatusService(Context context) {
        super(context);
    }

    public boolean isActive() throws ApiException {
        String response = get("/status.json", null);
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("error")) {
                throw new ApiException(object.getString("error"));
            }
            // A reply without active, or with a value getBoolean cannot read as true or false,
            // throws JSONException and so ApiException.
            return object.getBoolean("active");
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }
}
