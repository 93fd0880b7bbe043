/*
 * Handles user account calls: sign-in by email, Facebook or Google, sign-up, profile and location
 * updates, device registration, nearby users, balance, password reset, staff referral lookups and
 * SMS verification. Most replies that carry a user go through handleAuthResponse, which passes
 * them to UserParser with the context. Nearby users instead go through a UserParser given the
 * request's location. Some calls add a version prefix such as "/v2" or "/v3" before the path.
 * isLoggedIn reads login state from a private preferences file and from AuthStore.
 */
package app.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.peltevio.util.ImageUploader;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.sync.UserParser;
import app.repository.AuthStore;
import app.repository.UserStore;

public class UserApi extends BaseApi {

    public UserApi(Context context) {
        super(context);
    }

    public void authenticate(String email, String password) throws ApiException {
        String params = null;
        try {
            // Both values are URL-encoded so that characters such as & or = in a password cannot
            // split the form body.
            params = "email=" + URLEncoder.encode(email, "UTF-8") + "&password="
                    + URLEncoder.encode(password, "UTF-8");

            // Sent with the three-argument request under the "/v2" prefix rather than through
            // post.
            String result = request("/v2", "/users/authenticate.json", params);
            handleAuthResponse(result);
        } catch (UnsupportedEncodingException e) {
            throw new ApiException(e);
        }

    }

    public void loginWithFacebook(HashMap<String, Object> params) throws ApiException {
        String result = post("/authentication/facebook.json", toQuery(params));
        handleAuthResponse(result);
    }

    public void loginWithFacebookToken(String fbToken) throws ApiException {
        String params = "token=" + fbToken;

        String result = get("/v2", "/authentication/facebook.json", params);
        // A null reply or an empty JSON object "{}" is not passed to the parser.
        if (result != null && !result.equals("{}")) {
            handleAuthResponse(result);
        }
    }

    public String checkEmailStatus(String email) throws ApiException {
        try {
            String params = "email=" + URLEncoder.encode(email, "UTF-8");
            String result = post("/authentication/valid_email.json", params);

            JSONObject object = new JSONObject(result);
            boolean isValid = object.getBoolean("valid");
            boolean isTaken = object.getBoolean("taken");

            String response = "";

            // Taken is checked before validity. Valid and taken gives "taken", and so does invalid
            // and taken. Valid and free gives "validnottaken", and invalid and free gives
            // "notvalid". All four cases are covered, so the empty default is never returned.
            if (isValid && isTaken) {
                response = "taken";
            } else if (!isTaken && isValid) {
                response = "validnottaken";
            } else if (isTaken) {
                response = "taken";
            } else if (!isValid) {
                response = "notvalid";
            }

            return response;

        } catch (UnsupportedEncodingException e) {
            throw new ApiException(e);
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    public void loginWithGoogle(HashMap<String, Object> params) throws ApiException {
        String result = post("/authentication/google.json", toQuery(params));
        handleAuthResponse(result);
    }

    public void loginWithGoogleToken(String googleToken) throws ApiException {
        try {
            String params = "token="
                    + URLEncoder.encode(googleToken, "UTF-8");

            // Unlike loginWithFacebookToken, this request has no "/v2" prefix and the token is
            // URL-encoded.
            String result = get("/authentication/google.json", params);
            if (result != null && !result.equals("{}")) {
                handleAuthResponse(result);
            }
        } catch (UnsupportedEncodingException e) {
            throw new ApiException(e);
        }
    }

    public void signUp(HashMap<String, Object> params) throws ApiException {
        String response = post("/users.json", toQuery(params));
        handleAuthResponse(response);
    }


    public String uploadImage(InputStream is) throws ApiException {
        // Works in two steps. It first asks the server for an upload URL and pushes the stream
        // there with ImageUploader. It then returns download_url from the same reply.
        String responseImageUploadUrl = get("/users/me/image_upload_url.json", null);
        String fileUrl = "";

        try {
            JSONObject responseImageUpload = new JSONObject(responseImageUploadUrl);
            fileUrl = responseImageUpload.getString("upload_url");
            ImageUploader.uploadImage(is, fileUrl);
            fileUrl = responseImageUpload.getString("download_url");
        } catch (Exception e) {
            throw new ApiException(e);
        }
        return fileUrl;
    }

    public void updateProfile(HashMap<String, Object> params) throws ApiException {
        String response = post("/v2", "/users/me.json", toQuery(params));
         handleAuthResponse(response);
    }

    public void updateMyLocation(android.location.Location location)
            throws ApiException {
        // The request is sent even when logged out, but its reply is only parsed when isLoggedIn
        // holds. A null location gives a null query.
        String response = get("/v2", "/users/me.json",
                locationParams(location));

        if (isLoggedIn()) {
            handleAuthResponse(response);
        }
    }

    public void fetchUser() throws ApiException {
        String response = get("/v2", "/users/me.json", null);
        handleAuthResponse(response);
    }

    public void updateDeviceLocation(int id, android.location.Location location) throws ApiException {
        post("/users/" + id + "/update_device_location.json",
                locationParams(location));
    }



    public void registerDevice(String androidDevice)
            throws ApiException {
        try {
            String params = "android_device="
                    + URLEncoder.encode(androidDevice, "UTF-8");
            String response = get("/v2", "/users/me.json", params);
            handleAuthResponse(response);
        } catch (UnsupportedEncodingException e) {
            throw new ApiException(e);
        }
    }


    public void loadNearbyUsers(android.location.Location location)
            throws ApiException {
        String response = get("/users/me/nearby.json",
                locationParams(location));

        saveNearbyUsers(response, location);
    }

    public void requestPasswordReset(String email) throws ApiException {
        String response = "";
        try {
            // Any exception from encoding or posting is wrapped as ApiException.
            response  = post("/users/forgotten_password.json", "email="+ URLEncoder.encode(email, "UTF-8"));
        } catch (Exception e) {
            throw new ApiException(e);
        }

        try {
            JSONObject json = new JSONObject(response);
            // A reply holding "error_code" is turned into an ApiException built from the whole
            // JSON object.
            if (json.has("error_code")) {
                throw new ApiException(json);
            }
        } catch (JSONException e) {

            throw new ApiException(e);
        }
    }


    /**
     * JSONException is not wrapped here, so callers must handle it themselves.
     */
    public String getIntercomToken() throws ApiException, JSONException {
        String response = get("/users/intercom_user_authentication.json", null);
        JSONObject json = new JSONObject(response);
        return json.getString("intercom_token");
    }

    public void updateReferralCode(HashMap<String, Object> params) throws ApiException {
        String response = post("/users/update_referral_code.json", toQuery(params));
        handleAuthResponse(response);
    }

    public void refreshBalance() throws ApiException {
        String response = get("/user_balance.json", null);

        // The raw balance reply is given to UserStore as is, without parsing here.
        UserStore userStore = new UserStore();
        userStore.updateBalance(response);
    }

    public void acceptTerms() throws ApiException {
        post("/users/accept_terms_and_conditions.json", null);
    }

    public String lookUpStaffCode(String referralCode) throws ApiException {
        String response = get("/v3", "/users/referral_code.json", "referral_code=" + referralCode);
        return parseStaffCodeResponse(response);
    }

    /**
     * Returns null for a null location, so the request carries no query. Otherwise it gives
     * something like lat=51.5&long=-0.12.
     */
    private String locationParams(android.location.Location location) {
        String locationParams = null;
        if (location != null) {
            locationParams = "lat=" + location.getLatitude() + "&long="
                    + location.getLongitude();
        }

        return locationParams;
    }

    public boolean isLoggedIn() {
        final SharedPreferences pref_access = context.getSharedPreferences("spleat", Context.MODE_PRIVATE);
        String tokenString = pref_access.getString("token", null);
        // True if either source holds a token, with the preferences file checked first.
        return tokenString != null || (new AuthStore().getToken() != null);
    }

    private void saveNearbyUsers(String result, android.location.Location location) throws ApiException {
        try {
            UserParser userParser = new UserParser();
            // The request's location is set on the parser before parseUsers runs.
            userParser.setLocation(location);
            userParser.parseUsers(result);
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    private void handleAuthResponse(String authResponse) throws ApiException {
        try {
            UserParser usersParser = new UserParser();
            usersParser.parse(context, authResponse);
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    private String parseStaffCodeResponse(String response) throws ApiException {
        try {

            JSONObject object = new JSONObject(response);

            String error = null;

            // Returns the server's error text, or null on success. For example, a reply with id
            // and first_name stores both in the default preferences under "id" and
            // "staff_first_name", then returns null. A reply with neither key also returns null
            // and stores nothing.
            if (object.has("error")) {
                error = object.getString("error");
            } else if (object.has("id")) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("id", object.getInt("id"));
                editor.putString("staff_first_name", object.getString("first_name"));
                editor.apply();
            }

            return error;

        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    public boolean requestSmsVerification(HashMap<String, Object> params) throws ApiException {
        // requestSmsVerification and verifySmsCode share parseSuccess, so both report failure
        // either as false or as ApiException.
        String response = request("/v3", "/users/sms_verification.json", toQuery(params));
        return parseSuccess(response);
    }

    public boolean verifySmsCode(HashMap<String, Object> params) throws ApiException {
        String response = request("/v3", "/users/sms_verification/verify.json", toQuery(params));
        return parseSuccess(response);
    }

    private boolean parseSuccess(String response) throws ApiException {
        try {

            JSONObject object = new JSONObject(response);

            // An "error" key becomes an ApiException carrying its text. Otherwise the method
            // returns true only when "success" equals the string "true". A missing "success" key
            // throws.
            if (object.has("error")) {
                throw new ApiException(object.getString("error"));
            }

            return object.getString("success").equals("true");

        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }
}
