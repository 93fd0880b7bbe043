/*
 * Base for the org.json parsers. A subclass implements parseObject to store one JSON object, and
 * the public entry points check a top-level error key, then route one object, an array or a named
 * array field through it. errorMessage turns the error value, a string or an array, into one
 * message. The opt helpers read optional fields, mapping a missing or JSON null field to null, or
 * to false for booleans.
 */
package app.sync;

import android.content.Context;

import app.api.ApiException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseParser {

    /**
     * Every entry point below ends in calls to this method, once per object.
     */
    protected abstract void parseObject(JSONObject json) throws JSONException, ApiException;

    public void parse(Context c, String sJson) throws JSONException, ApiException {
        JSONObject json = new JSONObject(sJson);

        if (json.has("error")) {
            throw new ApiException(errorMessage(json));
        }

        parseObject(json);
    }

    public int parseId(String sJson) throws JSONException, ApiException {
        JSONObject json = new JSONObject(sJson);

        if (json.has("error")) {
            throw new ApiException(errorMessage(json));
        }

        parseObject(json);

        // The id is read only after parseObject has stored the object, so a response without id is
        // stored first and then throws JSONException.
        return json.getInt("id");
    }

    public void parseArray(JSONArray items) throws JSONException, ApiException {
        for (int i = 0; i < items.length(); i++) {
            // Elements are handled in order, and the storing subclasses commit each one on its
            // own, so an exception part-way through leaves the earlier elements stored.
            parseObject(items.getJSONObject(i));
        }
    }

    public int parseObjectId(JSONObject json) throws JSONException, ApiException {
        // Reading id before parseObject means an object without id throws before anything is
        // stored, unlike parseId.
        int id = json.getInt("id");
        parseObject(json);
        return id;
    }

    // default parse for unknown/generic array of objects
    public void parseArrayField(String json, String array) throws JSONException, ApiException {
        JSONObject list = new JSONObject(json);

        if (list.has("error")) {
            throw new ApiException(errorMessage(list));
        }

        JSONArray items = list.getJSONArray(array);
        parseArray(items);
    }

    protected String errorMessage(JSONObject json) throws JSONException {
        // error may be a message string or an array of strings
        StringBuilder message;
        JSONArray errors = json.optJSONArray("error");
        if (errors != null) {
            // build array into a comma separated list in a message string
            message = new StringBuilder();
            int len = errors.length();
            for (int j = 0; j < len; j++) {
                // Example: error ["a","b","c"] gives "a, b, c"; the separator is added only while
                // j+1 < len, so there is no trailing comma.
                message.append(errors.get(j));
                if (j + 1 < len) {
                    message.append(", ");
                }
            }
        } else {
            // Otherwise the error value is read as a string; getString throws JSONException if the
            // key is absent.
            message = new StringBuilder(json.getString("error"));
        }

        return message.toString();
    }

    protected String optString(String id, JSONObject json) throws JSONException {
        // An empty string also counts as absent: {"x":""} gives null, the same as a missing or
        // JSON null field.
        return json.has(id) && !json.isNull(id) && !json.getString(id).isEmpty()
                ? json.getString(id)
                : null;
    }

    protected Integer optInteger(String id, JSONObject json) throws JSONException {
        return json.has(id) && !json.isNull(id) ? json.getInt(id) : null;
    }

    protected Double optDouble(String id, JSONObject json) throws JSONException {
        return json.has(id) && !json.isNull(id) ? json.getDouble(id) : null;
    }

    protected Boolean optBoolean(String id, JSONObject json) throws JSONException {
        // Unlike the other helpers, this never returns null: a missing field and JSON null both
        // give false.
        return json.has(id)
                ? (!json.isNull(id) ? json.getBoolean(id) : false)
                : false;
    }

    protected Long optLong(String id, JSONObject json) throws JSONException {
        return json.has(id) && !json.isNull(id) ? json.getLong(id) : null;
    }
}
