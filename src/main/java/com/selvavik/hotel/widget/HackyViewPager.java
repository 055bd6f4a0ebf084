/*
 * On the last page, a leftward drag of more than 15 dp from the last down point fires OnRightEdge
 * once and consumes that event. The down event is copied on ACTION_DOWN and compared with each
 * later event in onTouchEvent.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selvavik.hotel.utility.ViewUtility;

/**
 * ViewPager that ignores IllegalArgumentException thrown while intercepting
 * touch events, and reports a swipe past the last page.
 */
public class HackyViewPager extends ViewPager {

    /**
     * The listener is cleared after it fires, so it must be set again to catch another edge swipe.
     */
    public void setmOnRightEdge(OnRightEdge mOnRightEdge) {
        this.mOnRightEdge = mOnRightEdge;
    }

    OnRightEdge mOnRightEdge;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {

            e.printStackTrace();
            return false;
        }
    }

    /**
     * Kept as a copy made with MotionEvent.obtain, because the framework reuses the event objects
     * it delivers.
     */
    MotionEvent lastDownEvent;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getVisibility() == VISIBLE) {
            if (ev != null) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    lastDownEvent = MotionEvent.obtain(ev);
                } else if (lastDownEvent != null) {
                    if (getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1) {
                        // Distance is down X minus current X, which is positive for a leftward
                        // drag. At a density of 3, 15 dp is 45 px, so moving from 300 to 250
                        // triggers it.
                        if (lastDownEvent.getX() - ev.getX() > ViewUtility.dip2pixel(getContext(), 15)) {
                            if (mOnRightEdge != null) {
                                lastDownEvent = null;
                                mOnRightEdge.onRightEdge();
                                mOnRightEdge = null;
                                return true;
                            }
                        }
                    }
                }
            }
            return super.onTouchEvent(ev);
        }
        // An invisible pager consumes no touch events.
        return false;
    }

    public interface OnRightEdge {
        void onRightEdge();
    }
}
