/*
 * Draws a progress ring with centred text. setProgress clamps the value and setPrefixText stores
 * the text, and each asks for a redraw. onDraw fits a square inside the padding, paints the full
 * background ring, lays the clockwise progress arc over it, and shrinks the text when it is wider
 * than the inside of the ring. Both ring paints share one stroke width, which onDraw also uses for
 * the inset and for the room left for text.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring filled clockwise from the top by progress out of 100, with the prefix text (the score)
 * in its middle.
 */
public class DonutProgress extends View {

	/**
	 * Full scale of the ring: setProgress clamps to 0..MAX, and onDraw sweeps 360 * progress / MAX
	 * degrees.
	 */
	private static final int MAX = 100;
	private static final int COLOR_FINISHED = 0xFFFF5835;
	private static final int COLOR_UNFINISHED = 0xFFEEEEEE;
	private static final int COLOR_TEXT = 0xFFFF5835;

	private final Paint mFinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mUnfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	private int mProgress;
	private String mPrefixText = "";

	public DonutProgress(Context context) {
		this(context, null);
	}

	public DonutProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DonutProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Stroke width of 4dp, shared by both ring paints; onDraw reads it back for the inset and
		// for the room left for text.
		float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		mFinishedPaint.setStyle(Paint.Style.STROKE);
		mFinishedPaint.setStrokeWidth(stroke);
		mFinishedPaint.setStrokeCap(Paint.Cap.ROUND);
		mFinishedPaint.setColor(COLOR_FINISHED);
		mUnfinishedPaint.setStyle(Paint.Style.STROKE);
		mUnfinishedPaint.setStrokeWidth(stroke);
		mUnfinishedPaint.setColor(COLOR_UNFINISHED);
		mTextPaint.setColor(COLOR_TEXT);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
	}

	public void setProgress(int progress) {
		// Clamped to 0..MAX, so 150 draws a full ring and -5 draws an empty one.
		mProgress = Math.max(0, Math.min(progress, MAX));
		invalidate();
	}

	public void setPrefixText(String prefixText) {
		mPrefixText = prefixText == null ? "" : prefixText;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 80dp is only the wanted size: resolveSize keeps it under wrap_content, caps it under
		// AT_MOST and ignores it for an exact size.
		int def = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
		setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A stroke is centred on its path, so insetting by half its width keeps the whole ring
		// inside the square.
		float inset = mFinishedPaint.getStrokeWidth() / 2;
		// The ring uses a square of the smaller content side, centred along the other side: in a
		// 200x120 content area it is 120 wide and starts 40 in from the left padding.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		mRect.set(left + inset, top + inset, left + size - inset, top + size - inset);

		canvas.drawArc(mRect, 0, 360, false, mUnfinishedPaint);
		// At 0 the arc is skipped; otherwise -90 degrees starts it at the top, and a progress of
		// 25 sweeps 90 degrees clockwise.
		if (mProgress > 0) {
			canvas.drawArc(mRect, -90, 360f * mProgress / MAX, false, mFinishedPaint);
		}

		// The text is sized down so that a longer prefix such as "无评分" still fits the ring.
		float maxWidth = size - mFinishedPaint.getStrokeWidth() * 4;
		// The size is reset on every draw because an earlier draw may have shrunk it.
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		mTextPaint.setTextSize(textSize);
		float width = mTextPaint.measureText(mPrefixText);
		// width > 0 keeps empty text from dividing by zero; a 90px wide text with 60px of room is
		// drawn at two thirds of 18sp.
		if (width > maxWidth && width > 0) {
			mTextPaint.setTextSize(textSize * maxWidth / width);
		}
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Ascent is negative, so subtracting the mean of ascent and descent puts the middle of the
		// glyphs on the ring's centre.
		float baseline = mRect.centerY() - (fm.ascent + fm.descent) / 2;
		canvas.drawText(mPrefixText, mRect.centerX(), baseline, mTextPaint);
	}
}
