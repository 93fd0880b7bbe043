// Stands in for the Facebook SDK's GraphRequest for "me". There is no Graph API here: the answer
// comes on the main looper from the current Profile, for the current access token only, and is
// an error otherwise.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Profile profile = Profile.getCurrentProfile();
            if (profile == null || accessToken != AccessToken.getCurrentAccessToken()) {
                callback.onCompleted(null, new GraphResponse(new FacebookRequestError("No profile for this access token")));
                return;
            }
            JSONObject user = new JSONObject();
            try {
                // The fields are fixed here, while the real "me" request returns only id and name
                // unless fields are asked for.
                user.put("id", profile.id).put("first_name", profile.firstName).put("last_name", profile.lastName);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            callback.onCompleted(user, new GraphResponse(null));
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
