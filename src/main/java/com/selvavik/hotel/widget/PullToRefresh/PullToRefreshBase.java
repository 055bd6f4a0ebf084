/*
 * Wraps a scrollable view between two loading bars and turns an overscroll drag into a refresh.
 * init stacks the header, the content and the footer, and hides the bars with negative padding.
 * onInterceptTouchEvent and onTouchEvent start a drag once the finger passes the touch slop toward
 * an end the content has reached. pullEvent then scrolls this container by half the finger travel
 * and moves the state from pulling to release. Lifting the finger either starts a refresh or
 * animates back; a refresh ignores touches until onRefreshComplete resets it. A negative scrollY
 * shows the header and a positive one shows the footer.
 */
package com.selvavik.hotel.widget.PullToRefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Vertical container around a scrollable view (the refreshable view). A pull down at the top of
 * the content, or, in Mode.BOTH, a pull up at its end, past the height of the loading bar starts
 * a refresh and calls the OnRefreshListener. The loading bar stays shown until
 * onRefreshComplete is called.
 *
 * The bars above and below the content are hidden by negative padding and shown by scrolling this
 * container.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** 不可下拉 */
		DISABLED,
		/** 只能在顶部下拉刷新，默认 */
		PULL_FROM_START,
		/** 顶部下拉、底部上拉都可以 */
		BOTH;

		/**
		 * Together with isReadyForPullStart and isReadyForPullEnd, these decide which end a drag
		 * may pull.
		 */
		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * RESET: bars hidden; PULLING: a bar partly out; RELEASE_TO_REFRESH: a bar fully out, so
	 * letting go starts a refresh; REFRESHING: waiting for onRefreshComplete.
	 */
	static final int STATE_RESET = 0;
	static final int STATE_PULLING = 1;
	static final int STATE_RELEASE_TO_REFRESH = 2;
	static final int STATE_REFRESHING = 3;

	/**
	 * The container moves by the finger travel divided by FRICTION, so 240px of finger travel
	 * shows 120px.
	 */
	static final float FRICTION = 2.0f;
	/**
	 * Milliseconds for every animated scroll in smoothScrollTo.
	 */
	static final int SCROLL_DURATION = 200;

	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	/**
	 * Pixel height of each bar; it is also the pull distance needed to refresh and the scroll
	 * offset kept while refreshing.
	 */
	private int mBarHeight;

	private Mode mMode = Mode.PULL_FROM_START;
	/** Which end the current pull or refresh came from. */
	private boolean mPullFromStart = true;
	private int mState = STATE_RESET;
	private boolean mOverScrollEnabled = true;
	private OnRefreshListener<T> mOnRefreshListener;

	private int mTouchSlop;
	/**
	 * Y at DOWN; the pull distance is measured from here.
	 */
	private float mInitialY;
	/**
	 * Y of the last move taken into account; before a drag starts it stays at the DOWN point, so
	 * the slop test measures the total travel.
	 */
	private float mLastY;
	private boolean mIsBeingDragged;
	private ValueAnimator mScrollAnimator;
	/**
	 * Set only while init adds its own three children, so addView sends them to this layout
	 * instead of to the refreshable view.
	 */
	private boolean mAddingInternal;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());

		mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开立即刷新", "正在刷新...");
		mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开立即加载", "正在加载...");
		// createRefreshableView runs during this constructor, before a subclass's field
		// initialisers, so it cannot rely on them.
		mRefreshableView = createRefreshableView(context, attrs);

		mAddingInternal = true;
		super.addView(mHeaderLayout, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mBarHeight));
		// Height 0 with weight 1 gives the refreshable view all the height the bars leave.
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(mFooterLayout, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mBarHeight));
		mAddingInternal = false;

		// The bars sit just outside the visible area; the refreshable view gets the full height.
		setPadding(0, -mBarHeight, 0, -mBarHeight);
	}

	/**
	 * Creates the scrollable view this container wraps.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the content is scrolled to its very top, so a downward drag pulls the header.
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * True when the content is scrolled to its very end, so an upward drag pulls the footer.
	 */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * Children declared inside this view in a layout go into the refreshable view.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Before init has created the refreshable view, or while init adds its own children,
		// children belong to this layout.
		if (mAddingInternal || mRefreshableView == null) {
			super.addView(child, index, params);
		} else if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			// A layout child of a refreshable view that is not a ViewGroup has nowhere to go.
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup");
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			// A running refresh keeps its bar; otherwise the bars snap back without animation.
			if (mState != STATE_REFRESHING) {
				resetState(false);
			}
		}
	}

	/**
	 * With false, no pull gesture starts a refresh any more.
	 */
	public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
		mOverScrollEnabled = enabled;
	}

	/**
	 * Text shown in the top bar while refreshing.
	 */
	public void setRefreshingLabel(String label) {
		// Only the header's text changes, and it shows from the next refresh on.
		mHeaderLayout.setRefreshingLabel(label);
	}

	public final boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	/**
	 * Shows the top bar in its refreshing state, as if the user had pulled and released.
	 */
	public final void setRefreshing() {
		setRefreshing(true, true);
	}

	/**
	 * Shows the top bar in its refreshing state.
	 *
	 * @param smooth       animate the bar in; otherwise it appears at once
	 * @param callListener also call the OnRefreshListener
	 */
	public final void setRefreshing(boolean smooth, boolean callListener) {
		// A second call while refreshing does nothing, so the listener is not called twice.
		if (isRefreshing()) {
			return;
		}
		// A refresh started in code always uses the header.
		mPullFromStart = true;
		startRefreshing(smooth, callListener);
	}

	public final void onRefreshComplete() {
		onRefreshComplete(true);
	}

	/**
	 * Hides the loading bar. A successful refresh updates the time shown under the pull hint.
	 */
	public final void onRefreshComplete(boolean success) {
		// The time is set only for a refresh that was running; the reset below happens either way.
		if (success && mState == STATE_REFRESHING) {
			// Month-day hour:minute in the device's default time zone.
			String time = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
			mHeaderLayout.setLastUpdated("最后更新：" + time);
		}
		resetState(true);
	}

	private void startRefreshing(boolean smooth, boolean callListener) {
		mState = STATE_REFRESHING;
		// mPullFromStart picks the bar and the scroll side for this refresh.
		LoadingLayout bar = mPullFromStart ? mHeaderLayout : mFooterLayout;
		bar.refreshing();
		// -mBarHeight shows the header exactly, and +mBarHeight shows the footer.
		int target = mPullFromStart ? -mBarHeight : mBarHeight;
		if (smooth) {
			smoothScrollTo(target);
		} else {
			// Any running animation is stopped first, or its next frame would move the view again.
			stopScrollAnimation();
			scrollTo(0, target);
		}
		if (callListener && mOnRefreshListener != null) {
			// The listener runs synchronously, after the bar is in its refreshing state and its
			// scroll has started.
			mOnRefreshListener.onRefresh(this);
		}
	}

	private void resetState(boolean smooth) {
		mState = STATE_RESET;
		// Clearing the drag flag makes the next gesture do its own slop test.
		mIsBeingDragged = false;
		mHeaderLayout.reset();
		mFooterLayout.reset();
		if (smooth) {
			smoothScrollTo(0);
		} else {
			stopScrollAnimation();
			scrollTo(0, 0);
		}
	}

	private boolean isPullToRefreshEnabled() {
		// Pulling needs a mode other than DISABLED, overscroll enabled and a listener; without a
		// listener no drag starts.
		return mMode != Mode.DISABLED && mOverScrollEnabled && mOnRefreshListener != null;
	}

	private boolean isReadyForPull() {
		return (mMode.permitsPullFromStart() && isReadyForPullStart())
				|| (mMode.permitsPullFromEnd() && isReadyForPullEnd());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, every touch goes to the children.
		if (!isPullToRefreshEnabled() || isRefreshing()) {
			return false;
		}
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			// A lift or a cancel ends any drag here; releasing a drag that is under way is handled
			// in onTouchEvent.
			mIsBeingDragged = false;
			return false;
		}
		// Once a drag has started, the rest of the gesture is taken from the children.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = mLastY = event.getY();
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (isReadyForPull()) {
					float y = event.getY();
					float diff = y - mLastY;
					// Example: with a slop of 24px, a 30px move down while the content is at its
					// top starts a pull from the start.
					if (Math.abs(diff) > mTouchSlop) {
						// The direction picks the end, and that end must still be allowed by the
						// mode and reached by the content.
						if (diff >= 1f && mMode.permitsPullFromStart() && isReadyForPullStart()) {
							// mInitialY stays at the DOWN point, so the pull distance includes the
							// slop.
							mLastY = y;
							mIsBeingDragged = true;
							mPullFromStart = true;
						} else if (diff <= -1f && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
							mLastY = y;
							mIsBeingDragged = true;
							mPullFromStart = false;
						}
					}
				}
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled() || isRefreshing()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Reached only when no child took the touch, e.g. an empty list.
				if (isReadyForPull()) {
					mInitialY = mLastY = event.getY();
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				// A drag that begins here, rather than through interception, passes the same slop
				// and end tests.
				if (!mIsBeingDragged) {
					float diff = event.getY() - mLastY;
					if (Math.abs(diff) > mTouchSlop) {
						if (diff > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
							mIsBeingDragged = true;
							mPullFromStart = true;
						} else if (diff < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
							mIsBeingDragged = true;
							mPullFromStart = false;
						}
					}
				}
				if (mIsBeingDragged) {
					mLastY = event.getY();
					// pullEvent reads the mLastY just stored.
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					// Only a bar pulled fully out starts a refresh; CANCEL counts the same as UP
					// here.
					if (mState == STATE_RELEASE_TO_REFRESH) {
						startRefreshing(true, true);
					} else {
						resetState(true);
					}
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * Moves the content by half the finger distance and flips the bar text once the bar is fully
	 * out.
	 */
	private void pullEvent() {
		int distance;
		stopScrollAnimation();
		if (mPullFromStart) {
			// Clamping at 0 stops a finger moved back past its start from showing the other bar;
			// 250px of travel moves the container 125px, which is still PULLING with 180px bars.
			distance = Math.round(Math.max(mLastY - mInitialY, 0) / FRICTION);
			scrollTo(0, -distance);
		} else {
			distance = Math.round(Math.max(mInitialY - mLastY, 0) / FRICTION);
			// A positive scroll moves the content up and brings the footer in from below.
			scrollTo(0, distance);
		}
		LoadingLayout bar = mPullFromStart ? mHeaderLayout : mFooterLayout;
		// A bar counts as fully out once the distance reaches mBarHeight.
		if (distance >= mBarHeight) {
			// The text changes only when the state changes, not on every move.
			if (mState != STATE_RELEASE_TO_REFRESH) {
				mState = STATE_RELEASE_TO_REFRESH;
				bar.releaseToRefresh();
			}
		} else if (mState != STATE_PULLING) {
			mState = STATE_PULLING;
			bar.pullToRefresh();
		}
	}

	private void stopScrollAnimation() {
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
			mScrollAnimator = null;
		}
	}

	private void smoothScrollTo(int y) {
		stopScrollAnimation();
		int from = getScrollY();
		// Already at the target, so no animator is created and mScrollAnimator stays null.
		if (from == y) {
			return;
		}
		mScrollAnimator = ValueAnimator.ofInt(from, y);
		mScrollAnimator.setDuration(SCROLL_DURATION);
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame scrolls to the animated value; stopScrollAnimation cancels the
				// remaining frames.
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.start();
	}

	/**
	 * The bar shown above or below the content: a spinner, the state text and the last update
	 * time.
	 */
	static class LoadingLayout extends LinearLayout {
		final ProgressBar progress;
		final TextView label;
		final TextView subLabel;
		final String pullLabel;
		final String releaseLabel;
		/**
		 * Not final, because setRefreshingLabel can replace it.
		 */
		String refreshingLabel;

		LoadingLayout(Context context, String pullLabel, String releaseLabel, String refreshingLabel) {
			super(context);
			this.pullLabel = pullLabel;
			this.releaseLabel = releaseLabel;
			this.refreshingLabel = refreshingLabel;
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);

			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
					getResources().getDisplayMetrics());
			progress = new ProgressBar(context);
			progress.setIndeterminate(true);
			// INVISIBLE rather than GONE keeps the spinner's space, so the text does not shift
			// when the spinner appears.
			progress.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			// Gap between the spinner and the text of half the spinner size.
			lp.rightMargin = size / 2;
			addView(progress, lp);

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			label = new TextView(context);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			label.setTextColor(Color.GRAY);
			label.setText(pullLabel);
			texts.addView(label);
			subLabel = new TextView(context);
			subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			subLabel.setTextColor(Color.GRAY);
			// Hidden until setLastUpdated first gives it text.
			subLabel.setVisibility(View.GONE);
			texts.addView(subLabel);
			addView(texts);
		}

		void setRefreshingLabel(String label) {
			// Only stored; refreshing() shows it.
			refreshingLabel = label;
		}

		void setLastUpdated(String text) {
			subLabel.setText(text);
			subLabel.setVisibility(View.VISIBLE);
		}

		void pullToRefresh() {
			label.setText(pullLabel);
		}

		void releaseToRefresh() {
			label.setText(releaseLabel);
		}

		void refreshing() {
			label.setText(refreshingLabel);
			progress.setVisibility(View.VISIBLE);
		}

		void reset() {
			// The last-update line is left as it is.
			label.setText(pullLabel);
			progress.setVisibility(View.INVISIBLE);
		}
	}
}
