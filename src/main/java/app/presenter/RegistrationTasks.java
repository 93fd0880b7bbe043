/*
 * Runs three background flows against the user API: sign-up, sending a phone number for an SMS
 * code, and checking that code. Each public method saves its callback in a field of this object
 * and then starts a new AsyncTask. That task's onPostExecute reads the field when the work ends.
 * Because there is one field per flow, starting the same flow again before the first one finishes
 * replaces the callback, and both results then go to the newer callback.
 */
package app.presenter;

import app.api.ApiException;
import app.api.UserApi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import app.callback.SendCallback;
import app.callback.ResultCallback;
import app.callback.TabCallback;

import com.apptimize.Apptimize;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

/**
 * Presenter for user registration.
 * Handles email signup, social signup, phone verification, and code verification.
 */
public class RegistrationTasks {

    /**
     * Submits a sign-up request to the API.
     *
     * @param ctx      the context
     * @param bundle   form fields
     * @param callback callback to report the result
     */
    public void signUp(Context ctx, Bundle bundle, ResultCallback callback) {
        signUpCallback = callback;
        new SignUpTask(ctx).execute(bundle);
    }

    /**
     * Sends a phone number for verification.
     *
     * @param ctx      the context
     * @param number   the phone number
     * @param dial     the dial code
     * @param callback callback to report the result
     */
    public void sendPhoneNumber(Context ctx, String number, String dial, SendCallback callback) {
        phoneCallback = callback;
        new PhoneNumberTask(ctx).execute(number, dial);
    }

    /**
     * Verifies the SMS verification code.
     *
     * @param ctx      the context
     * @param code     the verification code
     * @param number   the phone number
     * @param dial     the dial code
     * @param callback callback to report the result
     */
    public void verifyCode(Context ctx, String code, String number, String dial, final TabCallback callback) {
        // The task gets its arguments as (code, dial, number), which is not the order of this
        // method's parameters; VerifyCodeTask.verify reads them by these positions.
        verifyCallback = callback;
        new VerifyCodeTask(ctx).execute(code, dial, number);
    }

    /**
     * Each of these fields is read in the matching task's onPostExecute on the main thread, not
     * when the task starts.
     */
    private TabCallback verifyCallback;
    private ResultCallback signUpCallback;
    private SendCallback phoneCallback;

    /**
     * AsyncTask that submits a sign-up request to the API.
     */
    private class SignUpTask extends AsyncTask<Bundle, Void, Boolean> {

        /**
         * Set only in the catch branch of signUp, so it is non-null whenever signUp returns false.
         */
        private ApiException error;
        private Context ctx;

        SignUpTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Boolean doInBackground(Bundle... params) {
            return signUp(params);
        }

        protected Boolean signUp(Bundle[] params) {
            Bundle b = params[0];

            try {
                // The presence of the "first" key selects the email path, even if its value is
                // null; a bundle without it is treated as a social sign-up.
                if (b.containsKey("first")) {
                    emailSignUp(b);
                } else {
                    socialSignUp(b);
                }
                return true;
            } catch (ApiException e) {
                error = e;
                return false;
            }
        }

        private void emailSignUp(Bundle b) throws ApiException {
            String phoneNumber = b.getString("phone_number");
            String dialCode = b.getString("dial_code");
            new UserApi(ctx).signUp(buildSignUpParams(b, phoneNumber, dialCode));
        }

        private void socialSignUp(Bundle b) throws ApiException {
            UserApi api = new UserApi(ctx);

            String token = b.getString("token");
            String phoneNumber = b.getString("phone_number");
            String dialCode = b.getString("dial_code");
            boolean marketing = b.getBoolean("accepts_marketing");

            // getBoolean defaults to false, so a bundle without "is_facebook" goes to the Google
            // login.
            if (b.getBoolean("is_facebook")) {
                api.loginWithFacebook(buildSocialParams(token, marketing, phoneNumber, dialCode));
            } else {
                api.loginWithGoogle(buildSocialParams(token, marketing, phoneNumber, dialCode));
            }
        }

        private HashMap<String, Object> buildSignUpParams(Bundle b, String phoneNumber, String dialCode) throws ApiException {
            HashMap<String, Object> params = new HashMap<>();
            try {
                params.put("user[first_name]", b.getString("first"));
                params.put("user[last_name]", b.getString("last"));
                params.put("user[email]", URLEncoder.encode(b.getString("email"), "UTF-8"));
                params.put("user[password]", URLEncoder.encode(b.getString("password"), "UTF-8"));
                params.put("user[referrer_code]", "");
                // The country comes from the device's default locale, such as "GB" for en_GB, and
                // not from the form.
                params.put("user[country_code]", Locale.getDefault().getCountry());
                params.put("user[accepts_marketing]", b.getBoolean("accepts_marketing"));

                // The mobile fields are added only when this Apptimize feature flag is on.
                // Otherwise the email sign-up sends no phone data, even if the bundle holds it.
                if (Apptimize.isFeatureFlagOn("phone_verification_flag")) {
                    params.put("user[mobile]", URLEncoder.encode(phoneNumber, "UTF-8"));
                    params.put("user[mobile_country_code]", URLEncoder.encode(dialCode, "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new ApiException(e);
            }

            return params;
        }

        /**
         * Unlike buildSignUpParams, this always includes the mobile fields and uses unprefixed
         * keys for token, country, referral and marketing.
         */
        private HashMap<String, Object> buildSocialParams(String token, boolean marketing, String phone, String code) throws ApiException {
            HashMap<String, Object> params = new HashMap<>();
            try {
                params.put("token", token);
                params.put("country_code", Locale.getDefault().getCountry());
                params.put("referral_code", "");
                params.put("accepts_marketing", marketing);
                // URL-encoding turns a dial code such as "+44" into "%2B44".
                params.put("user[mobile]", URLEncoder.encode(phone, "UTF-8"));
                params.put("user[mobile_country_code]", URLEncoder.encode(code, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new ApiException(e);
            }

            return params;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                // The Apptimize event is recorded only on success and before the callback runs.
                Apptimize.track("Registration Complete");
                signUpCallback.onSuccess();
            } else {
                signUpCallback.onError(error);
            }
        }
    }

    /**
     * AsyncTask that sends a phone number for SMS verification.
     */
    private class PhoneNumberTask extends AsyncTask<String, Void, Boolean> {

        private ApiException error;
        /**
         * Kept in fields, though the result only needs the boolean; onPostExecute passes nothing
         * but the error to the callback.
         */
        private String dialCode;
        private String phoneNumber;
        private Context ctx;

        PhoneNumberTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return sendPhone(params);
        }

        protected Boolean sendPhone(String[] params) {
            try {
                phoneNumber = params[0];
                dialCode = params[1];
                // The API's boolean is the result, so a false reply without an exception reaches
                // onSendError with error null.
                return new UserApi(ctx).requestSmsVerification(buildPhoneParams(phoneNumber, dialCode));
            } catch (ApiException e) {
                error = e;
            }
            return false;
        }

        /**
         * The values are put in as given, without the URL-encoding that buildVerifyParams applies.
         */
        private HashMap<String, Object> buildPhoneParams(String number, String code) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("phone_number", number);
            params.put("mobile_country_code", code);
            return params;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success) {
                phoneCallback.onSent();
            } else {
                phoneCallback.onSendError(error);
            }
        }
    }

    /**
     * AsyncTask that verifies the SMS code.
     */
    private class VerifyCodeTask extends AsyncTask<String, Void, Boolean> {

        private Context ctx;
        private ApiException error;

        VerifyCodeTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return verify(params);
        }

        /**
         * params[1] is the dial code and params[2] the number, matching the order that verifyCode
         * passes.
         */
        protected Boolean verify(String[] params) {
            try {
                String code = params[0];
                String dial = params[1];
                String number = params[2];

                HashMap<String, Object> map = buildVerifyParams(code, dial, number);
                // A false reply with no exception leaves error null, so onError then receives
                // null.
                return new UserApi(ctx).verifySmsCode(map);
            } catch (ApiException e) {
                error = e;
                return false;
            }
        }

        private HashMap<String, Object> buildVerifyParams(String code, String dial, String number) throws ApiException {
            HashMap<String, Object> map = new HashMap<>();
            try {
                map.put("verification_code", URLEncoder.encode(code, "UTF-8"));
                map.put("phone_number", URLEncoder.encode(number, "UTF-8"));
                map.put("mobile_country_code", URLEncoder.encode(dial, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // The UnsupportedEncodingException is wrapped so that verify's single ApiException
                // catch turns it into a false result.
                throw new ApiException(e);
            }
            return map;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success) {
                verifyCallback.onSuccess();
            } else {
                verifyCallback.onError(error);
            }
        }
    }
}
