/*
 * Keeps the server flavor in a private preferences file, where it reads as production until one of
 * the setters writes it. The venue radius and referral figures are fixed constants, not stored
 * values. Every call opens the preferences again through the held context.
 */
package com.peltevio.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings: the server flavor chosen on the tutorial's switch, the radius within which a
 * venue counts as nearby, and the referral amounts shown in the copy.
 */
public class CakeSettings {

    private static final String PREFS = "CakeSettingsFile";
    private static final String FLAVOR = "flavor";
    private static final String FLAVOR_PRODUCTION = "production";
    private static final String FLAVOR_PREPROD = "preprod";

    /**
     * Metres.
     */
    private static final int VENUE_NEARBY_RADIUS = 500;
    private static final int REFERRAL_CASHBACK_PERCENTAGE = 10;
    private static final String REFERRER_CREDIT = "5.00";

    private Context context;

    public CakeSettings(Context context) {
        this.context = context;
    }

    public String getFlavor() {
        // Reads production when nothing has been written yet, which includes after the app's data
        // has been cleared.
        return prefs().getString(FLAVOR, FLAVOR_PRODUCTION);
    }

    public void setProductionFlavor() {
        // apply writes to disk in the background, so reads see the new flavor at once while the
        // file may not be saved yet.
        prefs().edit().putString(FLAVOR, FLAVOR_PRODUCTION).apply();
    }

    public void setPreprodFlavor() {
        prefs().edit().putString(FLAVOR, FLAVOR_PREPROD).apply();
    }

    public int getVenueNearbyRadius() {
        return VENUE_NEARBY_RADIUS;
    }

    public int getReferralCashbackPercentage() {
        return REFERRAL_CASHBACK_PERCENTAGE;
    }

    /**
     * The credit the person who shared a code gets, in pounds.
     */
    public String getReferrerCredit() {
        return REFERRER_CREDIT;
    }

    public String getReferrerQueryCredit() {
        // Returns the same constant as getReferrerCredit.
        return REFERRER_CREDIT;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
