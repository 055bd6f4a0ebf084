/*
 * Draws a row of page-indicator dots: total bitmaps, each ballWidth pixels wide, separated by
 * padding pixels, with the dot at curPos drawn using the other bitmap. navigate sets the count and
 * position and redraws, and onMeasure sizes the view to fit exactly that row. Bitmaps are decoded
 * at construction, recycled when the view leaves the window and decoded again from the stored
 * resource ids when it is attached.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.selvavik.hotel.utility.ViewUtility;
import com.jyinns.hotel.view.R;

public class NavigateView extends View {

    /**
     * Both constants are in dp and are converted to pixels once, in init.
     */
    private final static int PADDING = 4;// padding为4dp

    private final static int BALL_WIDTH = 8;

    /**
     * This is the number of dots. It stays 0 until navigate is called, so onDraw draws nothing
     * before then.
     */
    int total;

    int ballWidth;

    int padding;

    int curPos;

    Bitmap lightBitmap;

    Bitmap darkBitmap;

    int lightBitmapId = R.drawable.navigate_dark;

    int darkBitmapId = R.drawable.navigate_light;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. For example, with total 5, a 16 px ball and an 8 px gap,
        // the row is 5*16 + 4*8 = 112, so the measured size is 114 by 18; the extra 2 pixels are
        // added in each direction.
        int drawWidth = total * ballWidth + (total - 1) * padding;
        setMeasuredDimension(2 + drawWidth, 2 + ballWidth);
    }

    public NavigateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public NavigateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public NavigateView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        padding = ViewUtility.dip2pixel(getContext(), PADDING);
        ballWidth = ViewUtility.dip2pixel(getContext(), BALL_WIDTH);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, com.selvavik.hotel.view.R.styleable.NavigateView, 0, 0);
            // Attribute index 1 sets lightBitmapId and index 0 sets darkBitmapId, in the order of
            // the NavigateView styleable. The defaults apply when an attribute is missing.
            lightBitmapId = ta.getResourceId(1, R.drawable.navigate_dark);
            darkBitmapId = ta.getResourceId(0, R.drawable.navigate_light);
            lightBitmap = BitmapFactory.decodeResource(getContext().getResources(), lightBitmapId);
            darkBitmap = BitmapFactory.decodeResource(getContext().getResources(), darkBitmapId);
        } else {
            lightBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.navigate_dark);
            darkBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.navigate_light);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Decoding again here lets the view draw after a detach and reattach, because
        // onDetachedFromWindow recycles both bitmaps.
        if (lightBitmap == null || lightBitmap.isRecycled()) {
            lightBitmap = BitmapFactory.decodeResource(getContext().getResources(), lightBitmapId);
        }
        if (darkBitmap == null || darkBitmap.isRecycled()) {
            darkBitmap = BitmapFactory.decodeResource(getContext().getResources(), darkBitmapId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycling frees the pixel memory at once. Drawing a recycled bitmap would throw, which
        // is why onAttachedToWindow checks isRecycled before the view draws again.
        if (lightBitmap != null && !lightBitmap.isRecycled()) {
            lightBitmap.recycle();
        }
        if (darkBitmap != null && !darkBitmap.isRecycled()) {
            darkBitmap.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A single dot is not drawn: with total 1 or less the row stays blank.
        if(total > 1) {
            Rect srcRect = new Rect(0, 0, lightBitmap.getWidth(), lightBitmap.getHeight());
            Rect darkSrcRect = new Rect(0, 0, darkBitmap.getWidth(), darkBitmap.getHeight());
            for (int i = 0; i < total; i++) {
                // Dots start at x 0 and the top edge. For example, with a 16 px ball and an 8 px
                // gap, dot 2 spans x 48 to 64.
                int left = (padding + ballWidth) * i;
                Rect dstRect = new Rect(left, 0, left + ballWidth, ballWidth);
                if (i != curPos) {
                    canvas.drawBitmap(darkBitmap, srcRect, dstRect, null);
                } else {
                    canvas.drawBitmap(lightBitmap, darkSrcRect, dstRect, null);
                }
            }
        }
    }

    public void navigate(int total, int curPos) {
        this.total = total;
        // The position is clamped into 0..total-1. With total 4, a curPos of 7 becomes 3 and a
        // curPos of -2 becomes 0.
        this.curPos = Math.min(total - 1, Math.max(0, curPos));
        invalidate();
    }

    /**
     * 设置相邻两个球之间的间隔
     */
    public void setPadding(int padding) {
        // The value is in pixels, not dp. This one-argument method is separate from View's
        // four-argument setPadding and changes only the gap between dots.
        this.padding = padding;
        invalidate();
    }

}
