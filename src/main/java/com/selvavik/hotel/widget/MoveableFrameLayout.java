/*
 * A FrameLayout that slides its content vertically by animating its own scroll offset with a
 * Scroller. moveUp or moveDown jumps the offset to a start value, shows the view and starts the
 * animation. computeScroll advances the offset frame by frame and, once the Scroller is done,
 * calls the pending OnReach callback and clears it. A new move replaces any callback that has not
 * fired yet.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 可移动的容器，可通过 {@link #moveUp(int, int, OnReach)} or {@link #moveDown(int, int, OnReach)} 上下移动。
 * 
 */
public class MoveableFrameLayout extends FrameLayout {

    private static final String TAG = "MoveableContainer";

    Scroller mScroller = null;

    OnReach mOnReach;

    public MoveableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoveableFrameLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        // An OvershootInterpolator with tension 1.0 runs slightly past the end offset and then
        // settles back, unlike MoveableContainer's decelerating curve.
        mScroller = new Scroller(getContext(), new OvershootInterpolator(1.0F));
    }

    /**
     * The content moves opposite to the offset. With top 0 and height 200, moveDown goes from
     * offset 0 to -200 and shifts the content down 200 pixels, while moveUp goes to +200 and
     * shifts it up.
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
     * This overload uses a fixed 600 ms duration.
     */
    public void move(int startX, int startY, int dx, int dy) {
        mScroller.startScroll(startX, startY, dx, dy, 600);
        invalidate();
    }
    
    public void move(int startX, int startY, int dx, int dy, int duration) {
        mScroller.startScroll(startX, startY, dx, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each step moves the offset and invalidates, which schedules the next computeScroll. When
        // the Scroller reports that it is done, no invalidate follows and the loop ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        } else {
            // Clearing the callback stops it from firing again on later redraws.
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
