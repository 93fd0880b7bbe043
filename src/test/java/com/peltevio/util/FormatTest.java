/*
 * Checks money and distance formatting under a chosen default locale. The JVM default locale is
 * saved when each test instance is made and restored after each test, so later tests see it
 * unchanged.
 */
package com.peltevio.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import org.junit.After;
import org.junit.Test;

public class FormatTest {

    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void poundsAndPercent() {
        Locale.setDefault(Locale.UK);
        assertEquals("£12.50", MoneyFormat.formatPounds().format(12.5));
        assertEquals("-£5.00", MoneyFormat.formatNegativePounds().format(5));
        assertEquals("50.0%", MoneyFormat.formatPercent(0.5));
    }

    @Test
    public void metricInTheUkOnly() {
        Locale.setDefault(Locale.UK);
        assertEquals("999m", DistanceFormat.formatDistance(999));
        assertEquals("1.5km", DistanceFormat.formatDistance(1500));
        assertEquals("12km", DistanceFormat.formatDistance(12345));
        Locale.setDefault(Locale.US);
        assertEquals("1.2mi", DistanceFormat.formatDistance(2000));
        // 805 m is about half a mile and is expected in the half-mile form. 100 m is about 328.08
        // ft, shown to one decimal; 2000 m is about 1.24 mi, shown as 1.2.
        assertEquals("½ mi", DistanceFormat.formatDistance(805));
        assertEquals("328.0ft", DistanceFormat.formatDistance(100));
    }
}
