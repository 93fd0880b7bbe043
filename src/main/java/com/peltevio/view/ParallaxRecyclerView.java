/*
 * Refreshes the parallax of every attached child on each scroll, then passes scroll events on to
 * an optional caller-supplied listener. The overridden setOnScrollListener keeps the parallax
 * listener as the one registered with RecyclerView and stores any other listener for forwarding.
 * Every child's view holder must be a ParallaxViewHolder, since onScrolled casts to it.
 */
package com.peltevio.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class ParallaxRecyclerView extends RecyclerView {


    /**
     * Field initializers run once the super constructor returns, so this is set before
     * attachScrollListener runs in each constructor.
     */
    private OnScrollListener parallaxScrollListener = new OnScrollListener() {


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only attached children are refreshed; holders that scroll in later are refreshed on
            // the next scroll event.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                ((ParallaxViewHolder) recyclerView.getChildViewHolder(child)).refreshParallax();
            }
            if (userScrollListener != null) {
                userScrollListener.onScrolled(recyclerView, dx, dy);
            }
        }
    };

    /**
     * Null until a caller sets one; a later call replaces it, since only one is kept.
     */
    private OnScrollListener userScrollListener;

    public ParallaxRecyclerView(Context context) {
        super(context);
        attachScrollListener();
    }

    private void attachScrollListener() {
        setOnScrollListener(parallaxScrollListener);
    }

    // Only the parallax listener is registered; any other listener is called through it.
    @Override
    public void setOnScrollListener(OnScrollListener o) {
        if (o != parallaxScrollListener) {
            this.userScrollListener = o;
        } else {
            super.setOnScrollListener(o);
        }
    }

    public ParallaxRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachScrollListener();
    }

    public ParallaxRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attachScrollListener();

    }
}
