package com.zalbevo.smartlock.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, so that a page's own horizontal gestures reach it.
 */
public class MCIViewPager extends ViewPager {
    /**
     * Swiping is on by default.
     */
    private boolean mCanScroll = true;

    public MCIViewPager(Context context) {
        super(context);
    }

    public MCIViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is off, touches are neither intercepted nor handled here. They go to the
        // page's children, and no swipe starts.
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onTouchEvent(ev);
    }
}
