/*
 * Behaves as a LinearLayout but draws inside a rounded rectangle with 5dp corner radii. Each pass
 * clips to that shape, fills it light grey, draws the children, then strokes a 1dp grey border
 * over them.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selvavik.hotel.utility.ViewUtility;

public class RoundRectFrame extends LinearLayout {

    public RoundRectFrame(Context context) {
        super(context);
        init();
    }

    public RoundRectFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }
    /**
     * setLayerType exists only from API 11; a software layer keeps the non-rectangular clipPath
     * used in dispatchDraw effective on hardware-accelerated windows.
     */
    private void init(){
        if(Build.VERSION.SDK_INT >= 11){
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
        canvas.save();

        Path path = new Path();
        int width = this.getWidth();
        int height = this.getHeight();
        int minSize = Math.min(width, height);

        path.addRoundRect(new RectF(0,0,width,height),ViewUtility.dip2pixel(this.getContext(),5),ViewUtility.dip2pixel(this.getContext(),5),Path.Direction.CW);
            canvas.clipPath(path);
        Paint paint = new Paint();
        paint.setColor(0xfff1f1f1);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawPath(path,paint);

        // Children are drawn after the fill and before the stroke, so the border stays on top of
        // any child content along the edges.
        super.dispatchDraw(canvas);
        paint.setColor(0xffababab);
        paint.setStrokeWidth(ViewUtility.dip2pixel(this.getContext(),1));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawPath(path,paint);

        canvas.restore();
        } catch (Exception e) {

            // If any drawing step throws, the children are drawn plainly, without the rounded
            // shape or border.
            super.dispatchDraw(canvas);
        }
    }
}
