/*
 * Draws a thin horizontal line that grows from the left, with a progress drawable at its tip, on
 * an accelerating curve over 1.3 seconds. setOrder decides whether the view shows and how far the
 * line runs, then resets the animation state. onDraw advances the animation by wall-clock time and
 * invalidates on every frame until updatePosition reports the end; after that it draws only the
 * finished line. The clock lineLastTime is set on the first animated frame, so timing starts from
 * the first draw, not from setOrder.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.Order;

public class OrderStatusLine extends View {

    /**
     * With factor 3.0 the curve is t^6, so at half the duration the tip has covered only about
     * 1.6% of its distance.
     */
    AccelerateInterpolator interpolator = new AccelerateInterpolator(3.0F);

    private short status;

    /**
     * This is in milliseconds and stored as a float so the elapsed-time division in onDraw gives a
     * fraction.
     */
    float duration = 1300;

    /**
     * This is the fraction of the view width the line may reach: 1 normally and 2/3 for status 5.
     */
    float dstWidthPercnt = 1.0F;

    int progressWidth;

    int progressHeight;

    float curWidth = 0;

    int lineHeight = 1;

    int lineColor;

    Drawable progressDrawable;

    boolean lineAnimateLoaded = false;

    boolean progressAnimateLoaded = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always the progress drawable's intrinsic height, whatever the parent asks;
        // the width follows View's default rules.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                progressHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public OrderStatusLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderStatusLine(Context context) {
        super(context);
        init();
    }

    public OrderStatusLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The line thickness is 1 raw pixel, not dp.
        lineHeight = 1;
        lineColor = getResources().getColor(R.color.order_status_line_white);
        progressDrawable = getResources().getDrawable(R.drawable.order_status_progress);
        progressWidth = progressDrawable.getIntrinsicWidth();
        progressHeight = progressDrawable.getIntrinsicHeight();
        progressDrawable.setBounds(0, 0, progressWidth, progressHeight);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // In edit mode nothing is drawn, so layout previews show this view blank.
        if (isInEditMode()) {
            return;
        }
        super.onDraw(canvas);
        if (progressAnimateLoaded) {
            drawLine(canvas, getWidth());
        } else {
            if (lineLastTime == 0) {
                lineLastTime = System.currentTimeMillis();
            }

            // For example, 650 ms after the first frame, percent is 0.5.
            float percent = (System.currentTimeMillis() - lineLastTime) / duration;
            float width = updatePosition(percent);
            drawLine(canvas, (int) width);

            drawProgress(canvas, width);

            invalidate();
        }
    }

    private void drawLine(Canvas canvas, int width) {
        // The line is clipped to the target width, so once the tip passes it, only the drawable
        // keeps moving.
        int dstWidth = (int) (getWidth() * dstWidthPercnt);
        if (width > dstWidth) {
            width = dstWidth;
        }
        int h = getHeight();
        // This centers the line vertically: in a 20 px high view, a 1 px line spans y 9.5 to 10.5.
        float round = (h - lineHeight) / 2f;
        RectF rect = new RectF(0, round, width, round + lineHeight);

        Paint p = new Paint();
        p.setColor(lineColor);
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        canvas.drawRect(rect, p);
    }

    private void drawProgress(Canvas canvas, float width) {
        canvas.save();
        // Translating by the width minus the drawable's width puts the drawable's right edge at
        // the tip.
        canvas.translate(width - progressWidth, 0);

        float dstWidth = dstWidthPercnt * getWidth();
        // Past the target width, the bounds shrink by the overshoot so the drawable's right edge
        // stays at dstWidth; the bounds stay shrunk until setOrder resets them.
        if (width > dstWidth) {
            progressDrawable.setBounds(0, 0, (int) (progressWidth - (width - dstWidth)),
                    progressDrawable.getIntrinsicHeight());
        }
        progressDrawable.draw(canvas);
        canvas.restore();
    }

    long lineLastTime = 0;

    private float updatePosition(float percentTime) {
        float dstWidth = getWidth() * dstWidthPercnt;
        // The end point is the target width plus the drawable width, so at the end the drawable
        // has shrunk to nothing. For example, with a 300 px view, dstWidthPercnt 1 and a 30 px
        // drawable, the tip ends at 330.
        float width = dstWidth + progressWidth - 0;
        // Once a full duration has passed, this flag switches onDraw to the static line, which
        // also ends the invalidate loop.
        if (percentTime >= 1) {
            progressAnimateLoaded = true;
            return width;
        } else {
            width = width * interpolator.getInterpolation(percentTime);
            width = 0 + width;
        }
        if (width > getWidth() * dstWidthPercnt) {
            lineAnimateLoaded = true;
        }
        return width;
    }


    public void setOrder(Order order) {
        // A null order leaves every field and the visibility unchanged.
        if (order != null) {
            // Statuses 1, 3 and 4 hide the view and mark the animation as finished, so any later
            // draw shows the static line without animating.
            if (order.getStatus() == 1 || order.getStatus() == 3 || order.getStatus() == 4) {
                this.setVisibility(View.GONE);
                lineColor = getResources().getColor(R.color.order_status_line_white);
                lineAnimateLoaded = true;
                progressAnimateLoaded = true;
                progressDrawable.setBounds(0, 0, progressWidth, progressDrawable.getIntrinsicHeight());
                dstWidthPercnt = 1.0F;
                return;
            } else {
                lineColor = getResources().getColor(R.color.order_status_line_white);
                this.setVisibility(View.VISIBLE);
            }

            // Status 5 stops the line at two thirds of the width; for example, 200 px in a 300 px
            // view.
            if (order.getStatus() == 5) {
                dstWidthPercnt = 2.0F / 3.0F;
            } else {
                dstWidthPercnt = 1.0F;
            }

            // Resetting the clock, both flags and the drawable bounds restarts the animation on
            // the next draw, which postInvalidate queues.
            lineLastTime = 0;
            lineAnimateLoaded = false;
            progressAnimateLoaded = false;
            progressDrawable.setBounds(0, 0, progressWidth, progressDrawable.getIntrinsicHeight());
            postInvalidate();
        }
    }

}
