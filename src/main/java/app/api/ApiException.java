/*
 * Carries every failure of a server call as one checked type, built either around a cause such as
 * an IOException or JSONException, or around a message with an optional numeric code.
 */
package app.api;

import org.json.JSONObject;

/**
 * A failed server call. code carries the server's error_code, or 0 when it sent none.
 */
public class ApiException extends Exception {

    /**
     * Only the int-and-message and JSON constructors set this; every other constructor leaves it
     * at 0.
     */
    public int code;

    public ApiException(Throwable cause) {
        super(cause);
    }

    public ApiException(String message) {
        super(message);
    }

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(JSONObject json) {
        // optString falls back to the whole object as text when there is no error key, and optInt
        // gives 0 for a missing error_code.
        super(json.optString("error", json.toString()));
        this.code = json.optInt("error_code");
    }

    /**
     * The message is what the user is shown; title and error are the other parts of the error
     * object.
     */
    public ApiException(String title, String message, String error) {
        super(message);
    }
}
