/*
 * Checks that the cashback tutorial page, reached by jumping the pager straight to its fourth
 * page, shows its description with exactly one inline icon placed right after the words "Earn
 * credit".
 */
package com.peltevio.venues;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activity.CashbackTutorialFragment;
import com.peltevio.activity.Introduction;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CashbackTutorialTest extends VenuesTestBase {

    @Test
    public void theFourthTutorialPageShowsTheCashbackIconInItsText() {
        Introduction introduction = Robolectric.buildActivity(Introduction.class).setup().get();
        ((ViewPager) introduction.findViewById(R.id.tutorial_viewpager)).setCurrentItem(3, false);
        idle();

        TextView description = null;
        // The loop keeps the last CashbackTutorialFragment found among the attached fragments,
        // because the pager can keep neighbouring pages attached too.
        for (Fragment page : introduction.getSupportFragmentManager().getFragments()) {
            if (page instanceof CashbackTutorialFragment) {
                description = page.getView().findViewById(R.id.tut_desc);
            }
        }
        assertEquals("Earn credit every time you pay at a cashback venue.", description.getText().toString());
        ImageSpan[] icons = ((Spanned) description.getText()).getSpans(0, description.length(), ImageSpan.class);
        assertEquals(1, icons.length);
        // The span starts at offset 11, the length of "Earn credit", so the icon sits right after
        // that phrase.
        assertEquals("Earn credit".length(), ((Spanned) description.getText()).getSpanStart(icons[0]));
    }
}
