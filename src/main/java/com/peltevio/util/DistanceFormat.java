/*
 * Formats a distance given in whole meters as short text: metric when the default locale equals
 * Locale.UK, and miles or feet for any other locale.
 */
package com.peltevio.util;

import java.util.Locale;

public class DistanceFormat {

    public static String formatDistance(int meters) {

        return isUkLocale() ? formatMetric(meters) : formatImperial(meters);
    }

    private static boolean isUkLocale() {
        Locale locale = Locale.getDefault();
        return locale.equals(Locale.UK);
    }

    private static String formatMetric(int meters) {
        String distance;
        // Below 1000 meters the text shows plain meters, up to 9999 it shows one truncated decimal
        // (2570 gives "2.5km"), and from 10000 up it shows whole kilometers, truncated (12345
        // gives "12km").
        if (meters < 1000) {
            distance = meters + "m";
        } else if (meters < 10000) {
            float km = meters / 1000f;
            distance = formatDecimal(km, 1) + "km";
        } else {
            float km = meters / 1000f;
            distance = (int)km + "km";
        }
        return distance;
    }

    /**
     * Truncates rather than rounds. For example, 2.57 with 1 place gives base 10, whole 2 and
     * fractional 25 % 10 = 5, so the result is "2.5".
     */
    private static String formatDecimal(float value, int places) {
        int base = (int)Math.pow(10, places);
        int whole = (int)value;
        int fractional = (int)java.lang.Math.abs(base * value) % base;
        return whole + "." + fractional;
    }

    private static String formatImperial(int meters) {

        // For example, 3218 m times 0.0006213712 is about 1.9996, which truncates to "1.9mi". Only
        // distances from 800 to 810 m give the fixed "½ mi".
        return meters > 1608 ? formatDecimal(meters * 0.0006213712f, 1) + "mi" : (meters >= 800 && meters <= 810 ? "½ mi" : formatDecimal(meters * 3.2808f, 0) + "ft");
    }
}
