/*
 * Folds text to COLLAPSED_LINES with an end ellipsis and switches between that and unlimited lines
 * on each click. setText folds again, and a click while folded unfolds only when the laid-out text
 * is really cut off.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Comment text shown folded to a few lines, ending in an ellipsis when longer; a tap unfolds the
 * whole text and a second tap folds it again. New text starts folded.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

	private static final int COLLAPSED_LINES = 4;

	/**
	 * True while the line limit is COLLAPSED_LINES; setText and onClick keep this flag and the
	 * limit in step.
	 */
	private boolean mCollapsed = true;

	public ExpandableTextView(Context context) {
		super(context);
		init();
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setEllipsize(TextUtils.TruncateAt.END);
		setMaxLines(COLLAPSED_LINES);
		setOnClickListener(this);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// New text starts folded.
		if (!mCollapsed) {
			// The limit is restored before super.setText, so the new text is laid out folded.
			mCollapsed = true;
			setMaxLines(COLLAPSED_LINES);
		}
		super.setText(text, type);
	}

	private boolean isTruncated() {
		Layout layout = getLayout();
		// Before the first layout there is no Layout, so a tap at that point counts as having
		// nothing to unfold.
		if (layout == null || layout.getLineCount() == 0) {
			return false;
		}
		// Cut off means either more lines than the folded count or an ellipsis on the last
		// laid-out line.
		return layout.getLineCount() > COLLAPSED_LINES
				|| layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
	}

	@Override
	public void onClick(View v) {
		// Text that fits in the folded lines has nothing to unfold.
		if (mCollapsed && !isTruncated()) {
			return;
		}
		mCollapsed = !mCollapsed;
		// Integer.MAX_VALUE lifts the line limit so the whole text shows.
		setMaxLines(mCollapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
	}
}
