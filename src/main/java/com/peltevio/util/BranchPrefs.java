/*
 * Keeps deep-link state in one private SharedPreferences file, builds Branch link objects for a
 * user, and classifies incoming link data by its "deeplink_type" value. Every save method opens
 * the file, writes its keys in one editor and calls apply, and every getter reads one key with a
 * fixed default (null, 0, -1 or false). Since each call fetches the preferences from the context,
 * instances share no state beyond the file itself, and a value saved through one instance is
 * visible through any other.
 */
package com.peltevio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.peltevio.pojo.User;

import org.json.JSONException;
import org.json.JSONObject;

import io.branch.indexing.BranchUniversalObject;

public class BranchPrefs {

    private Context context;

    public BranchPrefs(Context context) {
        this.context = context;
    }

    /**
     * The three values go through a single editor and one apply, so they are written together.
     * apply updates the in-memory copy at once and writes to disk in the background, so getters
     * called right after see the new values.
     */
    public void saveReferral(String referralCode, int tabId, String secretKey) {
        SharedPreferences prefs = context.getSharedPreferences("CakeBranchSettingsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("referral_code", referralCode);
        editor.putInt("tab_id", tabId);
        editor.putString("secret_key", secretKey);
        editor.apply();
    }

    public void saveVenueIdRedirect(int venueId) {
        SharedPreferences prefs = context.getSharedPreferences("CakeBranchSettingsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("venue_id_redirect_only", venueId);
        editor.apply();
    }

    public void savePaymentIdRedirect(int paymentId) {
        SharedPreferences prefs = context.getSharedPreferences("CakeBranchSettingsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("payment_id_receipt_redirect", paymentId);
        editor.apply();
    }

    public void saveGoToScreen(int screen) {
        SharedPreferences prefs = context.getSharedPreferences("CakeBranchSettingsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("go_to_screen", screen);
        editor.apply();
    }

    public void savePaymentRate(int paymentId) {
        SharedPreferences prefs = context.getSharedPreferences("CakeBranchSettingsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("payment_id_rate", paymentId);
        editor.apply();
    }

    /**
     * Returns null when no referral has been saved or after clearSettings.
     */
    public String getReferralCode() {
        SharedPreferences prefs = context.getSharedPreferences("CakeBranchSettingsFile", Context.MODE_PRIVATE);
        return prefs.getString("referral_code", null);
    }

    public int getTabId() {
        SharedPreferences prefs = context.getSharedPreferences("CakeBranchSettingsFile", Context.MODE_PRIVATE);
        return prefs.getInt("tab_id", 0);
    }

    public String getSecretKey() {
        SharedPreferences prefs = context.getSharedPreferences("CakeBranchSettingsFile", Context.MODE_PRIVATE);
        return prefs.getString("secret_key", null);
    }

    /**
     * clear removes every key in the file, not just the referral values: the venue, payment, rate
     * and go-to-screen entries are all wiped too.
     */
    public void clearSettings() {
        SharedPreferences prefs = context.getSharedPreferences("CakeBranchSettingsFile", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

    public int getVenueIdRedirect() {
        SharedPreferences prefs = context.getSharedPreferences("CakeBranchSettingsFile", Context.MODE_PRIVATE);
        return prefs.getInt("venue_id_redirect_only", 0);
    }

    public int getPaymentIdRedirect() {
        SharedPreferences prefs = context.getSharedPreferences("CakeBranchSettingsFile", Context.MODE_PRIVATE);
        return prefs.getInt("payment_id_receipt_redirect", 0);
    }

    public boolean isOpenTreatsWallet() {
        SharedPreferences prefs = context.getSharedPreferences("CakeBranchSettingsFile", Context.MODE_PRIVATE);
        return prefs.getBoolean("open_treats_wallet", false);
    }

    /**
     * The default is -1 rather than 0, so a saved screen value of 0 can still be told apart from
     * nothing saved.
     */
    public int getGoToScreen() {
        SharedPreferences prefs = context.getSharedPreferences("CakeBranchSettingsFile", Context.MODE_PRIVATE);
        return prefs.getInt("go_to_screen", -1);
    }

    public String getTreatCode() {
        SharedPreferences prefs = context.getSharedPreferences("CakeBranchSettingsFile", Context.MODE_PRIVATE);
        return prefs.getString("treat_code", null);
    }

    public int getPaymentRate() {
        SharedPreferences prefs = context.getSharedPreferences("CakeBranchSettingsFile", Context.MODE_PRIVATE);
        return prefs.getInt("payment_id_rate", 0);
    }

    /**
     * The canonical identifier is the user id as text, so user 42 gives "42". String.valueOf("0")
     * is simply "0", the type that marks a plain referral link.
     */
    public BranchUniversalObject buildBaseParams(User user) {
        return new BranchUniversalObject()
                .setCanonicalIdentifier(String.valueOf(user.getId()))
                .addContentMetadata("deeplink_type", String.valueOf("0"))
                .addContentMetadata("referral_code", user.getReferralCode());
    }

    /**
     * Marks the link as type "1" and carries the tab id as text along with the secret key, which
     * is the value isType1Link matches on.
     */
    public BranchUniversalObject buildTabParams(User user, int tabId, String secretKey) {
        return new BranchUniversalObject()
                .setCanonicalIdentifier(String.valueOf(user.getId()))
                .addContentMetadata("deeplink_type", String.valueOf("1"))
                .addContentMetadata("referral_code", user.getReferralCode())
                .addContentMetadata("tab_id", String.valueOf(tabId))
                .addContentMetadata("secret_key", secretKey);
    }



    /**
     * The checks short-circuit: with no "+clicked_branch_link" key the method returns false
     * without touching "deeplink_type". If the link flag is true but "deeplink_type" is missing,
     * getString throws JSONException, and getBoolean throws if the flag cannot be read as a
     * boolean.
     */
    public boolean isType1Link(JSONObject data) throws JSONException {
        return data.has("+clicked_branch_link") && data.getBoolean("+clicked_branch_link") && data.getString("deeplink_type").equals("1");
    }

    /**
     * Same test as isType1Link, against the type "3".
     */
    public boolean isType3Link(JSONObject data) throws JSONException {
        return data.has("+clicked_branch_link") && data.getBoolean("+clicked_branch_link") && data.getString("deeplink_type").equals("3");
    }

    public boolean isType4Link(JSONObject data) throws JSONException {
        return data.has("+clicked_branch_link") && data.getBoolean("+clicked_branch_link") && data.getString("deeplink_type").equals("4");
    }

    /**
     * Same test again, against the type "8". The other variants differ only in the type string.
     */
    public boolean isType8Link(JSONObject data) throws JSONException {
        return data.has("+clicked_branch_link") && data.getBoolean("+clicked_branch_link") && data.getString("deeplink_type").equals("8");
    }

    public boolean isType9Link(JSONObject data) throws JSONException {
        return data.has("+clicked_branch_link") && data.getBoolean("+clicked_branch_link") && data.getString("deeplink_type").equals("9");
    }
}
