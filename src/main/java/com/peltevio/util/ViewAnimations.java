/*
 * Static helpers that flip an arrow view by 180 degrees and animate a view's layout height between
 * two pixel values.
 */
package com.peltevio.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.RotateAnimation;

public class ViewAnimations {

    public static void rotateArrow(View view, boolean down) {
        // The pivot is in pixels relative to the view, so the view must already be laid out. With
        // a width of 0 the pivot falls at the top-left corner.
        int pivotX = view.getWidth() / 2;
        int pivotY = view.getHeight() / 2;
        RotateAnimation rotate;
        if (down) {
            // Turning down runs from 180 back to 0 without fillAfter, ending at the view's normal
            // pose. Turning up uses fillAfter to keep the 180-degree drawing after the animation
            // ends. Either way only the drawing changes, not the view's rotation property.
            rotate = new RotateAnimation(180, 0, pivotX, pivotY);
        } else {
            rotate = new RotateAnimation(0, 180, pivotX, pivotY);
            rotate.setFillAfter(true);
        }
        rotate.setDuration(400);
        view.startAnimation(rotate);
    }

    public static void animateHeight(final View view, int from, int to, int duration) {
        // On every frame the animated integer is written into the layout params, and requestLayout
        // applies it. The view must have layout params, or the update fails.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.start();
    }

    public static void animateHeightAndShow(final View view, int from, int to, int duration, final boolean show) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
                // When show is true, the view is made visible on the first frame. When it is
                // false, the visibility is never changed.
                if (show) view.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }
}
