/*
 * Blocks page changes by swipe and by key events unless setPagingBehaviour(true) has been called;
 * paging is off by default. Each override short-circuits, so while disabled the ViewPager handling
 * is skipped and the event is reported as not handled.
 */
package com.peltevio.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class NonSwipingViewPager extends ViewPager {

    private boolean pagingEnabled = false;

    public NonSwipingViewPager(Context context) {
        super(context);
    }

    public NonSwipingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onTouchEvent(event);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        return this.pagingEnabled && super.onInterceptTouchEvent(event);

    }

    public void setPagingBehaviour(boolean pagingBehaviour) {
        pagingEnabled = pagingBehaviour;
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {

        return this.pagingEnabled && super.executeKeyEvent(event);
    }
}
