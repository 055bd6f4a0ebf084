/*
 * Draws a single loading drawable that keeps flipping around its vertical axis. Each onDraw works
 * out an angle from the time since the current half turn began, applies it through a Camera around
 * the view center, and schedules the next frame, so the animation runs by redrawing itself. The
 * view's size is the drawable's intrinsic size.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.jyinns.hotel.view.R;

public class LoadingView extends View {
    Camera camera = new Camera();
    Matrix matrix = new Matrix();
    boolean activity = false;
    long startTime = 0;
    /**
     * Milliseconds for one half turn from 0 to 180 degrees.
     */
    float duration = 600;
    int res;
    Drawable currentDrawable;
    int currentDrawPos;

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context) {
        super(context);
        init();
    }

    private void init() {
        res = R.drawable.loading_icon;
        currentDrawPos = 0;
        setCurrentDrawable(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(startTime==0){
            startTime = System.currentTimeMillis();
        }
        float ang = computeRotate(System.currentTimeMillis()-startTime);
        camera.save();
        camera.rotateY(ang);
        matrix.reset();
        camera.getMatrix(matrix);
        // Moving the origin to the center before the rotation and back after it makes the flip
        // turn around the view's middle, not its left edge.
        matrix.preTranslate(-getWidth()/2,-getHeight()/2);
        matrix.postTranslate(getWidth()/2,getHeight()/2);
        camera.restore();

        canvas.save();
        canvas.concat(matrix);
        currentDrawable.draw(canvas);

        canvas.restore();

        // After a full 180 degrees the clock restarts and the next frame waits 160 ms, which gives
        // a short pause between flips; otherwise frames come about every 60 ms.
        if(ang>=180){
            startTime = System.currentTimeMillis();
            postInvalidateDelayed(160);
        }else{
            postInvalidateDelayed(60);
        }

    }

    private float computeRotate(long spendTime){
        // Example: 300 ms elapsed gives 300 * 180 / 600 = 90 degrees; anything from 600 ms on is
        // clamped to 180.
        return Math.min(180,spendTime*180/duration);
    }

    private void setCurrentDrawable(int value){
        currentDrawPos = value;
        currentDrawable = getResources().getDrawable(res);
        currentDrawable.setBounds(0,0,currentDrawable.getIntrinsicWidth(),currentDrawable.getIntrinsicHeight());
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        activity = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        activity = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size ignores both measure specs and the view's padding, taking the drawable's bounds
        // as set in setCurrentDrawable.
        setMeasuredDimension(currentDrawable.getIntrinsicWidth(), currentDrawable.getIntrinsicHeight());
    }
}
