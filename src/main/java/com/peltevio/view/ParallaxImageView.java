/*
 * refreshParallax turns the row's position into a vertical shift and invalidates. onDraw then
 * draws the image scaled 1.2 times about the view's centre and moved by that shift. With no
 * listener, or while the listener returns null, the shift keeps its last value.
 */
package com.peltevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image drawn a little larger than its view and shifted against the list's scroll, so it moves
 * slower than its row. The listener tells where the row is in the list.
 */
public class ParallaxImageView extends ImageView {

    public interface ParallaxListener {
        /**
         * Item height, item top, list height, list top; null while the item is detached.
         */
        int[] getPositionValues();
    }

    private static final float SCALE = 1.2f;

    private ParallaxListener listener;
    private float shift;

    public ParallaxImageView(Context context) {
        super(context);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ParallaxListener listener) {
        this.listener = listener;
    }

    /**
     * Shifts the image by up to the margin its scale leaves: down as the row enters at the bottom of
     * the list, up as it leaves at the top.
     */
    public void refreshParallax() {
        int[] values = listener == null ? null : listener.getPositionValues();
        if (values == null) {
            return;
        }
        int travel = values[2] + values[0];
        // passed runs from 0, when the row's bottom is at the list top, to 1, when its top is at
        // the list bottom. For example, an item of 200 in a list of 1000 with its top 400 below
        // the list top gives 600 / 1200 = 0.5, so no shift. A travel of 0 counts as centred, which
        // avoids dividing by zero.
        float passed = travel == 0 ? 0.5f : (values[1] - values[3] + values[0]) / (float) travel;
        // For a 300 px view, (passed - 0.5) * 300 * 0.2 runs from -30 to 30, the 0.1 of its height
        // that the scale leaves spare above and below.
        shift = (passed - 0.5f) * getHeight() * (SCALE - 1f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(SCALE, SCALE, getWidth() / 2f, getHeight() / 2f);
        // A translate after the scale is in scaled units, so dividing by SCALE makes the on-screen
        // move equal shift.
        canvas.translate(0, shift / SCALE);
        super.onDraw(canvas);
        canvas.restore();
    }
}
