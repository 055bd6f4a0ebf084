/*
 * A LinearLayout that slides its content vertically by animating its own scroll offset with a
 * Scroller on a decelerating curve. moveUp or moveDown jumps the offset to a start value, makes
 * the view visible and starts the animation. computeScroll then steps the offset on each frame.
 * When the Scroller finishes, it calls the stored OnReach callback and clears it. Only one
 * callback is held, so a new move replaces one that is still pending.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 可移动的容器，可通过 {@link #moveUp(int, int, OnReach)} or {@link #moveDown(int, int, OnReach)} 上下移动。
 * 
 */
public class MoveableContainer extends LinearLayout {

    private static final String TAG = "MoveableContainer";

    Scroller mScroller = null;

    OnReach mOnReach;

    public MoveableContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoveableContainer(Context context) {
        super(context);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext(), new DecelerateInterpolator());
    }

    /**
     * Scroll offsets run opposite to the movement of the content. With top 0 and height 300, the
     * offset goes from 0 to -300, which shifts the content 300 pixels down.
     */
    public void moveDown(final int top, final int height, OnReach onReach) {
        mOnReach = onReach;
        final int currentX = getLeft();
        scrollTo(0, top);
        setVisibility(VISIBLE);
        move(0, top, 0, -height);
    }

    public void moveUp(final int top, final int height, OnReach onReach) {
        mOnReach = onReach;
        final int currentX = getLeft();
        scrollTo(0, top);
        setVisibility(VISIBLE);
        move(0, top, 0, height);
    }

    public void moveLeft(int right, OnReach onReach) {

    }

    public void moveRight(int right, OnReach onReach) {

    }

    /**
     * The default duration is 600 milliseconds.
     */
    public void move(int startX, int startY, int dx, int dy) {
        move(startX, startY, dx, dy, 600);
    }

    public void move(int startX, int startY, int dx, int dy, int duration) {
        mScroller.startScroll(startX, startY, dx, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // The frame loop continues only through the invalidate call below, so it stops once
        // computeScrollOffset reports that the animation has ended.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        } else {
            // The callback is cleared after it runs because computeScroll keeps being called on
            // later draws; without this it would fire on every redraw.
            if (mOnReach != null) {
                mOnReach.onReach();
                mOnReach = null;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public interface OnReach {
        public void onReach();
    }
}
