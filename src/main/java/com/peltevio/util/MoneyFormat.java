/*
 * Static helpers that format a fraction as a percentage and build DecimalFormat objects for
 * amounts in pounds.
 */
package com.peltevio.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MoneyFormat {

    public static String formatPercent(double d) {
        // Uses the default double-to-text conversion, so 0.15 gives "15.0%".
        return 100 * d + "%";
    }

    public static DecimalFormat formatPounds() {
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
        // The quoted prefix is literal, and amounts always show two decimals. The separators
        // follow the default locale, since the format starts from NumberFormat.getInstance().
        format.applyPattern("'£'0.00");
        return format;
    }

    public static DecimalFormat formatNegativePounds() {
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
        // The "-£" prefix is literal text, so the caller passes the amount as a positive value.
        format.applyPattern("'-£'0.00");
        return format;
    }
}
