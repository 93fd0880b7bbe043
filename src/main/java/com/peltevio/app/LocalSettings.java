/*
 * Stores two booleans in their own private preferences file, apart from CakeSettings, so
 * clearLocalSettings leaves the flavor alone. Both read false when missing, so the new terms show
 * by default and the overlay reads as not shown.
 */
package com.peltevio.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags for this install's user: whether the new terms and the VIP overlay have been shown.
 * Cleared on logout.
 */
public class LocalSettings {

    private static final String PREFS = "CakeLocalSettings";
    private static final String NEW_TERMS_SHOWN = "new_terms_shown";
    private static final String VIP_OVERLAY = "vip_overlay";

    private Context context;

    public LocalSettings(Context context) {
        this.context = context;
    }

    public boolean shouldShowNewTerms() {
        return !prefs().getBoolean(NEW_TERMS_SHOWN, false);
    }

    public void setNewTermsShown() {
        prefs().edit().putBoolean(NEW_TERMS_SHOWN, true).apply();
    }

    public boolean isVipOverlay() {
        return prefs().getBoolean(VIP_OVERLAY, false);
    }

    public void setVipOverlay(boolean shown) {
        prefs().edit().putBoolean(VIP_OVERLAY, shown).apply();
    }

    /**
     * Removes every key in this file, so shouldShowNewTerms is true again afterwards.
     */
    public void clearLocalSettings() {
        prefs().edit().clear().apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
