/*
 * Holds the settings for a small badge and draws it onto a canvas, relative to a given view's
 * size. The constructor builds a centred 10dp text paint and loads the background drawable through
 * the shared app context, so that context must exist before any instance is created. Fields such
 * as text, gravity and the offsets can change between draws, because drawAngle reads them on every
 * call. buildOption fills the common fields in one call.
 */
package com.selvavik.hotel.widget.anglewidget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ViewUtility;

/**
 * @doc 角标显示的属性封装类
 **/
public class AngleOption {
    public static final int GRAVITY_RIGHT_TOP = 1;//右上角
    public static final int GRAVITY_RIGHT_CENTER = 2;//右侧居中
    public static final int GRAVITY_CENTER = 3;//居中显示，一般是view宽度的中心下方

    public View baseView;//对于哪个view上加角标
    public String text = "1"; //角标文本，默认为1
    public int color = Color.RED;//角标的背景颜色，默认为红色

    public int textColor = Color.WHITE;//角标字体颜色，默认为白色

    /**
     * The default of 0 matches none of the constants, so drawAngle draws nothing until a gravity
     * is set.
     */
    public int gravity;//角标对齐方式

    public int verticalOffset;

    public int horizonOffset;

    //padding为角标与view右边缘的距离，默认为10dp
    public int padding = 0;
    private int textpadding = 0;

    private Drawable bgDrawable;

    Paint textPaint = new Paint();
    Paint circlePaint;


    public AngleOption() {
        textPaint.setTextAlign(Paint.Align.CENTER);
        // color and textColor are copied into the paints only here, so assigning those fields
        // later does not change what is drawn.
        textPaint.setColor(textColor);
        textPaint.setTextSize(ViewUtility.dip2pixel(InnmallAppContext.context, 10));

        circlePaint = new Paint();
        circlePaint.setColor(color);
        circlePaint.setStyle(Paint.Style.FILL);
        padding = ViewUtility.dip2pixel(InnmallAppContext.context, 10);
        textpadding = ViewUtility.dip2pixel(InnmallAppContext.context, 10);
        bgDrawable = InnmallAppContext.context.getResources().getDrawable(R.drawable.warn_bg);
    }

    /**
     * @param baseView 对于哪个view上加角标
     * @param canvas   绘制文本
     */
    public void drawAngle(View baseView, Canvas canvas) {
        // The larger of the text width and the font height (plus 8 px) decides whether the
        // background must grow past its intrinsic size.
        float fontWidth = textPaint.measureText(text);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent + 8.0F;
        float needDrawn = Math.max(fontWidth, fontHeight);

        int drawnWidth = bgDrawable.getIntrinsicWidth();
        int drawnHeight = bgDrawable.getIntrinsicHeight();
        // Example: text 30 px wide, font height 20 px, drawable 24 px wide and textpadding 20 px
        // gives a badge 70 by 60; when needDrawn fits, the intrinsic size is used.
        if (needDrawn > drawnWidth) {
            drawnWidth = (int) (needDrawn + textpadding * 2);
            drawnHeight = (int) (fontHeight + textpadding * 2);
        }
        switch (gravity) {
            case GRAVITY_RIGHT_TOP: {
                // The badge is centred on the view's top-right corner, so half of it lies outside
                // the view.
                int tmpX = (baseView.getWidth()) - drawnWidth / 2;
                int tmpY = 0 - drawnHeight / 2;

                canvas.save();
                bgDrawable.setBounds(0, 0, drawnWidth, drawnHeight);
                canvas.translate(tmpX, tmpY);
                bgDrawable.draw(canvas);

                // Align.CENTER centres the text horizontally, and the y value is the baseline
                // placed at half the badge height.
                canvas.drawText(text, drawnWidth / 2, drawnHeight / 2, textPaint);
                canvas.restore();
                break;
            }
            case GRAVITY_RIGHT_CENTER: {
                // The badge's right edge sits padding pixels in from the view's right edge, and
                // the badge is centred vertically.
                int cx = (baseView.getWidth()) - padding - drawnWidth;
                int cy = (baseView.getHeight() - drawnHeight) / 2;
                canvas.save();
                bgDrawable.setBounds(0, 0, drawnWidth, drawnHeight);
                canvas.translate(cx, cy);
                bgDrawable.draw(canvas);
                canvas.drawText(text, drawnWidth / 2, drawnHeight / 2, textPaint);
                canvas.restore();
                break;
            }
            case GRAVITY_CENTER: {
                // This case draws only the background at its intrinsic size, with no text. Its
                // left edge is at the view's horizontal centre plus horizonOffset, and its top is
                // at verticalOffset.
                int cx = baseView.getWidth() / 2 + horizonOffset;
                int cy = verticalOffset;
                canvas.save();
                canvas.translate(cx, cy);
                bgDrawable.setBounds(0, 0, bgDrawable.getIntrinsicWidth(), bgDrawable.getIntrinsicHeight());
                bgDrawable.draw(canvas);
                canvas.restore();
                break;
            }
        }
    }

    /**
     * The colours and padding keep the values set by the constructor.
     */
    public static AngleOption buildOption(View baseView, String text, int gravity, int horizonOffset, int verticalOffset) {
        AngleOption option = new AngleOption();
        option.baseView = baseView;
        option.text = text;
        option.gravity = gravity;
        option.horizonOffset = horizonOffset;
        option.verticalOffset = verticalOffset;
        return option;
    }

}
