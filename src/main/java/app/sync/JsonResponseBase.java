/*
 * Gives the Gson-based parsers shared helpers: a Gson that writes nulls, a parser from a string to
 * a JsonObject, and a reader that copies the title, message and error strings of a response's
 * error object into a map.
 */
package app.sync;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

public abstract class JsonResponseBase {
    Gson newGson() {
        return new GsonBuilder()
                .serializeNulls()
                .create();
    }

    HashMap<String, String> parseError(JsonObject response) {
        HashMap<String, String> errors = new HashMap<>();

        JsonObject error = response.getAsJsonObject("error");
        // All three keys must be present: get returns null for a missing one, and getAsString then
        // throws NullPointerException.
        errors.put("title", error.get("title").getAsString());
        errors.put("message", error.get("message").getAsString());
        errors.put("error", error.get("error").getAsString());

        return errors;
    }

    JsonObject parseJson(String json) {
        // getAsJsonObject throws IllegalStateException when the top-level value is not an object,
        // such as an array.
        return new JsonParser().parse(json).getAsJsonObject();
    }
}
