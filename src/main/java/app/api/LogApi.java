/*
 * Sends a sign-in error report as a form post, percent-encoding both fields so an & or = inside
 * the message cannot split the body.
 */
package app.api;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LogApi extends BaseApi {

    public LogApi(Context context) {
        super(context);
    }

    /**
     * Reports a sign-in failure to the server. The reply is not read.
     */
    public void logError(String source, String message) throws ApiException {
        try {
            post("/logs.json", "source=" + URLEncoder.encode(source, "UTF-8")
                    + "&message=" + URLEncoder.encode(message, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Java platforms always support UTF-8, so this branch exists only for the checked
            // exception.
            throw new ApiException(e);
        }
    }
}
