/*
 * Lays out tag views in rows that wrap; onMeasure and onLayout walk the children with the same
 * rule, so their positions must stay in step. setTags and setRatingTags replace all children with
 * one TagView per non-null item, storing the item as the view's tag so the click listener can read
 * it back. Spacing and padding are fixed at construction from dp values.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvavik.hotel.model.AdwordsItems;
import com.selvavik.hotel.model.RatingCommentInfo;

import java.util.ArrayList;

/**
 * Shows tags as rounded, checkable TextViews that wrap onto new lines. Each TagView carries its
 * item as its tag; a tap goes to the OnTagClickListener.
 */
public class TagGroup extends ViewGroup {

	private static final int COLOR_NORMAL_TEXT = 0xFF666666;
	private static final int COLOR_NORMAL_BORDER = 0xFFDDDDDD;
	private static final int COLOR_CHECKED = 0xFF1DB5B0;

	public interface OnTagClickListener {
		void onTagClick(View tag);
	}

	private final int horizontalSpacing;
	private final int verticalSpacing;
	private final int horizontalPadding;
	private final int verticalPadding;
	private OnTagClickListener mOnTagClickListener;

	/**
	 * One click listener for all tags, so the outer listener can change after tags exist.
	 */
	private final View.OnClickListener mInternalClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mOnTagClickListener != null) {
				mOnTagClickListener.onTagClick(v);
			}
		}
	};

	public TagGroup(Context context) {
		this(context, null);
	}

	public TagGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		horizontalSpacing = dp(8);
		verticalSpacing = dp(8);
		horizontalPadding = dp(12);
		verticalPadding = dp(5);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	/**
	 * Search history: one tag per item, showing its site name.
	 */
	public void setTags(ArrayList<AdwordsItems> items) {
		// Old tags are removed first; a null list leaves the group empty, and null items are
		// skipped.
		removeAllViews();
		if (items == null) {
			return;
		}
		for (AdwordsItems item : items) {
			if (item != null) {
				addTag(item.sitename, item);
			}
		}
	}

	/**
	 * Rating impressions: one unchecked tag per item, showing its content.
	 */
	public void setRatingTags(ArrayList<RatingCommentInfo.GradeItems.CommonImpress> items) {
		removeAllViews();
		if (items == null) {
			return;
		}
		for (RatingCommentInfo.GradeItems.CommonImpress item : items) {
			if (item != null) {
				addTag(item.content, item);
			}
		}
	}

	private void addTag(CharSequence text, Object item) {
		TagView tagView = new TagView(getContext());
		tagView.setText(text);
		// The item rides on the view, so onTagClick can recover it with getTag.
		tagView.setTag(item);
		tagView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		tagView.setOnClickListener(mInternalClick);
		addView(tagView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit, tags never wrap.
		int maxRight = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingRight();

		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int widest = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Each tag may be at most the content width, so one tag never reaches past the row.
			measureChild(child, MeasureSpec.makeMeasureSpec(Math.max(widthSize - getPaddingLeft() - getPaddingRight(), 0),
					widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
					heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A tag wraps only if its row already holds one and it would pass maxRight; e.g.
			// maxRight 300, x 250, width 80 gives 330 and wraps. The first tag of a row is always
			// placed.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			x += w;
			// widest is taken before spacing, so the trailing gap adds no width.
			widest = Math.max(widest, x);
			x += horizontalSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
		int height = y + rowHeight + getPaddingBottom();
		// Exact width is used as given; otherwise the widest row plus right padding, capped by an
		// at-most limit.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize : widest + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Same wrap rule as onMeasure, using the sizes measured there.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + horizontalSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}

	/**
	 * A tag: a rounded outline, filled while checked.
	 */
	public class TagView extends TextView {

		/**
		 * Read by onDraw; setChecked also sets the text colour and redraws.
		 */
		public boolean isChecked;

		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF mRect = new RectF();

		TagView(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setSingleLine(true);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			setTextColor(COLOR_NORMAL_TEXT);
			setClickable(true);
			mPaint.setStrokeWidth(dp(1));
			setWillNotDraw(false);
		}

		public void setChecked(boolean checked) {
			isChecked = checked;
			setTextColor(checked ? Color.WHITE : COLOR_NORMAL_TEXT);
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Insetting by half the stroke keeps the outline inside the view.
			float half = mPaint.getStrokeWidth() / 2;
			// A single-line TextView may be scrolled sideways; the outline stays on the view.
			mRect.set(half, half, getWidth() - half, getHeight() - half);
			mRect.offset(getScrollX(), getScrollY());
			// A radius of half the height makes the ends fully round.
			float radius = getHeight() / 2f;
			if (isChecked) {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(COLOR_CHECKED);
			} else {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(COLOR_NORMAL_BORDER);
			}
			// The shape is drawn before super.onDraw so the text sits on top of a filled tag.
			canvas.drawRoundRect(mRect, radius, radius, mPaint);
			super.onDraw(canvas);
		}
	}
}
