// Stands in for Branch's deep-link SDK (io.branch.sdk.android:library, io.branch.referral.Branch).
// Branch's servers can't be reached here, so a link carries its params in its own query string,
// and a session reads them back from the incoming link.
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static final String LINK_DOMAIN = "peltevio.app.link";

    private static Branch instance;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public static Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    /**
     * Hands the listener the params of the incoming link, with "+clicked_branch_link" true when
     * data is one of our links, and false (and no params) otherwise.
     */
    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        // Calls the listener before returning and ignores the activity, whereas Branch answers
        // later, once its server replies.
        JSONObject referringParams = new JSONObject();
        try {
            boolean clicked = data != null && LINK_DOMAIN.equals(data.getHost());
            if (clicked) {
                for (String name : data.getQueryParameterNames()) {
                    referringParams.put(name, data.getQueryParameter(name));
                }
            }
            referringParams.put("+clicked_branch_link", clicked);
        } catch (JSONException e) {
            callback.onInitFinished(null, new BranchError());
            return false;
        }
        callback.onInitFinished(referringParams, null);
        return true;
    }
}
