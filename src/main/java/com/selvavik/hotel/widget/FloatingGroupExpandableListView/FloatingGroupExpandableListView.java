/*
 * Keeps a bound copy of the first visible group's header drawn over the top edge of the list.
 * Every dispatchDraw first runs updateFloatingGroup, which finds that group, gets its header view
 * from the adapter and measures it. It also works out how far the next group's header pushes the
 * copy up, and marks the real header row so drawChild skips it; the copy is drawn after the rows.
 * dispatchTouchEvent uses the same position and offset to claim taps on the copy and turn them
 * into a click on that group.
 */
package com.selvavik.hotel.widget.FloatingGroupExpandableListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the header of the group at the top of the list drawn over the
 * list (the floating group). When the next group's header scrolls up to it, the floating header is
 * pushed up with it. A tap on the floating header counts as a click on that group.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

	public interface OnScrollFloatingGroupListener {
		/**
		 * @param floatingGroupView the header drawn at the top
		 * @param scrollY           how far it is pushed up by the next group's header
		 */
		void onScrollFloatingGroupListener(View floatingGroupView, int scrollY);
	}

	/**
	 * Kept from setAdapter; while it is null no group floats.
	 */
	private ExpandableListAdapter mAdapter;
	private OnScrollFloatingGroupListener mOnScrollFloatingGroupListener;

	private View mFloatingGroupView;
	/**
	 * -1 means no group floats; dispatchDraw and the touch code test it before using the view.
	 */
	private int mFloatingGroupPosition = -1;
	/**
	 * Flat list position of the group's header row, used to click that row and to find it among
	 * the children.
	 */
	private int mFloatingGroupFlatPosition = -1;
	/**
	 * Pixels the copy is shifted up by the next group's header; 0 when it is not pushed.
	 */
	private int mFloatingGroupScrollY;
	/** The list row of the floating group, which is not drawn while the copy floats over it. */
	private View mHiddenGroupRow;

	private boolean mTouchOnFloatingGroup;
	/**
	 * Last group and offset sent to the listener; starting at -1 makes sure the first floating
	 * group is reported.
	 */
	private int mLastReportedGroup = -1;
	private int mLastReportedScrollY = -1;

	public FloatingGroupExpandableListView(Context context) {
		super(context);
	}

	public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter;
		// Dropping the old view keeps it from being passed to the new adapter as a convertView.
		mFloatingGroupView = null;
		mFloatingGroupPosition = -1;
	}

	public void setOnScrollFloatingGroupListener(OnScrollFloatingGroupListener listener) {
		mOnScrollFloatingGroupListener = listener;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Runs before the rows are drawn, so drawChild sees the current hidden row.
		updateFloatingGroup();
		super.dispatchDraw(canvas);
		if (mFloatingGroupPosition >= 0 && mFloatingGroupView != null) {
			canvas.save();
			// Clipping to the padded area stops a pushed-up copy from drawing over the top
			// padding.
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
			// The copy was laid out at 0,0; this moves it to the top-left of the content and up by
			// the push, for example 18px up when pushed 18px.
			canvas.translate(getPaddingLeft(), getPaddingTop() - mFloatingGroupScrollY);
			mFloatingGroupView.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Returning false leaves the real header row undrawn, so it does not show beside or behind
		// the copy.
		if (child == mHiddenGroupRow) {
			return false;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	/**
	 * Finds the group of the first visible row, binds its header view and works out how far the
	 * next group's header pushes it up.
	 */
	private void updateFloatingGroup() {
		mHiddenGroupRow = null;
		int firstPosition = getFirstVisiblePosition();
		// The list's header views come before any group, so nothing floats while one of them is
		// the first visible row.
		if (mAdapter == null || getChildCount() == 0 || firstPosition < getHeaderViewsCount()) {
			mFloatingGroupPosition = -1;
			return;
		}
		long packed = getExpandableListPosition(firstPosition);
		int group = getPackedPositionGroup(packed);
		// A NULL type means the first row belongs to no group, such as a footer view.
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL || group < 0
				|| group >= mAdapter.getGroupCount()) {
			mFloatingGroupPosition = -1;
			return;
		}

		// The current view is passed back for reuse only when the same group still floats; a new
		// group gets null.
		mFloatingGroupView = mAdapter.getGroupView(group, isGroupExpanded(group),
				group == mFloatingGroupPosition ? mFloatingGroupView : null, this);
		if (mFloatingGroupView.getLayoutParams() == null) {
			// the header is never added to the list, so it gets the params that the list gives its rows
			mFloatingGroupView.setLayoutParams(generateDefaultLayoutParams());
		}
		mFloatingGroupPosition = group;
		mFloatingGroupFlatPosition = getFlatListPosition(getPackedPositionForGroup(group));
		measureAndLayoutFloatingView();

		int floatingHeight = mFloatingGroupView.getHeight();
		int scrollY = 0;
		// Example: a 48px header with the next header's top 30px below the padding gives scrollY
		// 18; once the next header is at 48 or lower, the push is 0.
		if (group + 1 < mAdapter.getGroupCount()) {
			int nextFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
			int index = nextFlat - firstPosition;
			// If the next group's header is not among the visible rows, the copy is not pushed.
			if (index >= 0 && index < getChildCount()) {
				int nextTop = getChildAt(index).getTop() - getPaddingTop();
				if (nextTop < floatingHeight) {
					scrollY = floatingHeight - nextTop;
				}
			}
		}
		mFloatingGroupScrollY = scrollY;

		int rowIndex = mFloatingGroupFlatPosition - firstPosition;
		// When the first visible row is a child, the group's own header row has scrolled out and
		// no row is hidden.
		if (rowIndex >= 0 && rowIndex < getChildCount()) {
			mHiddenGroupRow = getChildAt(rowIndex);
		}

		// The listener hears only changes of group or offset, not every frame.
		if (mOnScrollFloatingGroupListener != null
				&& (group != mLastReportedGroup || scrollY != mLastReportedScrollY)) {
			mLastReportedGroup = group;
			mLastReportedScrollY = scrollY;
			mOnScrollFloatingGroupListener.onScrollFloatingGroupListener(mFloatingGroupView, scrollY);
		}
	}

	private void measureAndLayoutFloatingView() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// The width is exactly the content width; Math.max avoids a negative size before the list
		// has been laid out.
		int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY);
		ViewGroup.LayoutParams lp = mFloatingGroupView.getLayoutParams();
		int heightSpec;
		// A fixed height in the layout params is used exactly; otherwise the view picks its own
		// height.
		if (lp != null && lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		mFloatingGroupView.measure(widthSpec, heightSpec);
		mFloatingGroupView.layout(0, 0, mFloatingGroupView.getMeasuredWidth(),
				mFloatingGroupView.getMeasuredHeight());
	}

	private boolean isOnFloatingGroup(MotionEvent ev) {
		if (mFloatingGroupPosition < 0 || mFloatingGroupView == null) {
			return false;
		}
		// The top can be above the padding when the copy is pushed: with paddingTop 0, a push of
		// 18 and a height of 48, the copy answers y from 0 up to 30.
		float top = getPaddingTop() - mFloatingGroupScrollY;
		float bottom = top + mFloatingGroupView.getHeight();
		return ev.getY() >= Math.max(top, getPaddingTop()) && ev.getY() < bottom;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// Whether a gesture belongs to the copy is decided on DOWN and kept until UP, CANCEL
			// or a move off the copy.
			mTouchOnFloatingGroup = isOnFloatingGroup(ev);
		}
		if (mTouchOnFloatingGroup) {
			// The rows under the floating header must not get this tap.
			if (action == MotionEvent.ACTION_UP) {
				mTouchOnFloatingGroup = false;
				// Lifting the finger outside the copy's area gives no click.
				if (isOnFloatingGroup(ev)) {
					playSoundEffect(android.view.SoundEffectConstants.CLICK);
					// Goes through the list's own item click handling with the header row's flat
					// position and the group id, as a tap on that row would.
					performItemClick(mFloatingGroupView, mFloatingGroupFlatPosition,
							mAdapter.getGroupId(mFloatingGroupPosition));
					// Redraws so the copy is bound again with the group's new expanded state.
					invalidate();
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				mTouchOnFloatingGroup = false;
			} else if (action == MotionEvent.ACTION_MOVE && !isOnFloatingGroup(ev)) {
				// Moving off the header turns the touch into an ordinary list scroll.
				mTouchOnFloatingGroup = false;
				// The list never saw the DOWN, so a DOWN at the current point is sent first and
				// the move then starts a normal scroll from there.
				MotionEvent down = MotionEvent.obtain(ev);
				down.setAction(MotionEvent.ACTION_DOWN);
				super.dispatchTouchEvent(down);
				down.recycle();
				return super.dispatchTouchEvent(ev);
			}
			// Every other event of a gesture on the copy is consumed, so the rows under it get
			// nothing.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
