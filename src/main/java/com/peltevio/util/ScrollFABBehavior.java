/*
 * CoordinatorLayout behavior that hides a floating action button while content scrolls toward its
 * end and shows it again when scrolling back. The framework calls the two overrides, which
 * delegate to public methods holding the logic. Returning true from the start check is what makes
 * the coordinator pass later scroll deltas to onNestedScroll.
 */
package com.peltevio.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class ScrollFABBehavior extends FloatingActionButton.Behavior {

    /**
     * CoordinatorLayout creates behaviors named in XML through this two-argument constructor, so
     * it must exist even though both arguments go unused.
     */
    public ScrollFABBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes) {
        return shouldStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    public boolean shouldStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepts any scroll whose axes are exactly vertical, and leaves every other case to the
        // base behavior.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    public void handleNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // The base implementation runs first, before the visibility changes.
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        //Hide FAB
        if (dyConsumed > 0) {
            // A positive dyConsumed means the content moved toward its end. The visibility check
            // avoids calling hide again on a button that is already hidden.
            if (child.getVisibility() == View.VISIBLE) {
                child.hide();
            }
        }

        //Show FAB
        else if (dyConsumed < 0) {

            // A negative dyConsumed means the content scrolled back, so the button is shown if it
            // is not already visible.
            if (child.getVisibility() != View.VISIBLE) {
                child.show();
            }
        }
    }


}
