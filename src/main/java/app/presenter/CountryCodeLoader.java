package app.presenter;

import app.api.ApiException;
import app.api.UserApi;

import android.content.Context;
import android.os.AsyncTask;

import app.callback.PairCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads country codes and dial codes from the bundled JSON asset.
 * Also handles phone number verification requests.
 */
public class CountryCodeLoader {

    private PairCallback phoneCheckCallback;

    /**
     * Reads the whole asset as UTF-8 and returns null on any IOException.
     */
    private String readCountryCodes(Context ctx) {
        String json;
        StringWriter writer;

        try {
            writer = new StringWriter();
            InputStream inputStream = ctx.getAssets().open("country_codes.json");
            InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(isr);

            try {
                // Copies one char at a time until read() returns -1 at end of stream.
                int c = reader.read();
                while (c != -1) {
                    writer.write(c);
                    c = reader.read();
                }
                json = writer.toString();
            } finally {
                // Runs whether or not reading failed, so the asset stream is released either way.
                writer.close();
                inputStream.close();
                reader.close();
                isr.close();
            }
        } catch (IOException e) {
            json = null;
        }

        return json;
    }

    /**
     * Returns a list of country names from the JSON asset.
     *
     * @param ctx the context
     * @return list of country names, or null on error
     */
    public ArrayList<String> loadCountryNames(Context ctx) {
        ArrayList<String> list = new ArrayList<>();

        try {
            // Each call rereads and reparses the asset. Names and dial codes line up by index only
            // because both lists follow the same array order.
            JSONArray arr = new JSONArray(readCountryCodes(ctx));

            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // A single entry without "name" throws JSONException and the whole result becomes
                // null.
                list.add(obj.getString("name"));
            }
        } catch (JSONException e) {
            list = null;
        }

        return list;
    }

    /**
     * Returns a list of dial codes from the JSON asset.
     *
     * @param ctx the context
     * @return list of dial codes, or null on error
     */
    public ArrayList<String> loadDialCodes(Context ctx) {
        ArrayList<String> list = new ArrayList<>();

        try {
            JSONArray arr = new JSONArray(readCountryCodes(ctx));

            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // A single entry without "dial_code" makes the whole result null.
                list.add(obj.getString("dial_code"));
            }
        } catch (JSONException e) {
            list = null;
        }

        return list;
    }

    /**
     * Requests phone verification and reports the result.
     *
     * @param ctx      the context
     * @param phone    the phone number
     * @param dial     the dial code
     * @param callback callback to report the result
     */
    public void checkPhone(Context ctx, String phone, String dial, PairCallback callback) {
        phoneCheckCallback = callback;
        new PhoneCheckTask(ctx).execute(phone, dial);
    }

    /**
     * Removes plus signs from a dial code and trims it.
     *
     * @param code the dial code
     * @return the dial code without plus signs
     */
    public String stripPlus(String code) {
        // Removes every '+', not only a leading one, then trims, so "+44 " becomes "44".
        return code.replace("+", "").trim();
    }

    /**
     * AsyncTask that sends phone verification request to the API.
     */
    private class PhoneCheckTask extends AsyncTask<String, Void, Boolean> {

        private Context ctx;
        private ApiException error;
        private String phone;
        private String dial;

        private PhoneCheckTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return requestVerification(params);
        }

        protected Boolean requestVerification(String[] params) {
            try {
                phone = params[0];
                dial = params[1];

                HashMap<String, Object> map = buildPhoneParams(phone, dial);
                // A false reply without an exception reaches onError with error still null.
                return new UserApi(ctx).requestSmsVerification(map);
            } catch (ApiException e) {
                error = e;
            }
            return false;
        }

        private HashMap<String, Object> buildPhoneParams(String phone, String dial) throws ApiException {
            HashMap<String, Object> map = new HashMap<>();
            try {
                map.put("phone_number", URLEncoder.encode(phone, "UTF-8"));
                map.put("mobile_country_code", URLEncoder.encode(dial, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new ApiException(e);
            }
            return map;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // phone and dial were set in doInBackground. AsyncTask makes those writes visible
            // here.
            if (success) {
                phoneCheckCallback.onSuccess(phone, dial);
            } else {
                phoneCheckCallback.onError(error);
            }
        }
    }
}
