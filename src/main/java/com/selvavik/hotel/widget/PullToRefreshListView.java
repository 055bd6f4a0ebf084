/*
 * Adds a header above the rows that slides down as the finger drags while row 0 is showing,
 * revealed by changing its top padding. onTouchEvent moves a small state machine from done to
 * pull, release and refreshing. changeHeaderViewByState records each state and sets the header's
 * text, spinner and padding to match. firstItemIndex, kept by onScroll, decides whether a drag may
 * start, and onRefreshComplete is the only way out of refreshing.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-down header. Pulling the first row down past the header height and letting
 * go starts a refresh and calls OnRefreshListener; the header stays shown until
 * onRefreshComplete. The owner forwards its scroll callbacks to onScroll and onScrollStateChanged
 * so the list knows whether its first row is showing.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Header states; after construction only changeHeaderViewByState writes state.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 2;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private LinearLayout headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;
	/**
	 * Header content height in pixels, 60dp, e.g. 120 at density 2; also the pull distance that
	 * arms a refresh.
	 */
	private int headContentHeight;

	private int state = STATE_DONE;
	/**
	 * Adapter position of the first visible row as last reported to onScroll; the header is
	 * position 0.
	 */
	private int firstItemIndex;
	/**
	 * Set once a drag's starting Y is taken; cleared on up or cancel so the next gesture records
	 * afresh.
	 */
	private boolean isRecored;
	private int startY;

	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headContentHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		// Spinner is a third of the header height, with half that as a gap before the text.
		int progressSize = headContentHeight / 3;

		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setGravity(Gravity.CENTER);
		headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		// The header's own height is fixed by an inner box; the top padding slides it in and out.
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		headView.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				headContentHeight));

		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(progressSize, progressSize);
		plp.rightMargin = progressSize / 2;
		content.addView(progressBar, plp);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		tipsTextview = new TextView(context);
		tipsTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tipsTextview.setTextColor(Color.GRAY);
		tipsTextview.setText("下拉刷新");
		texts.addView(tipsTextview);
		lastUpdatedTextView = new TextView(context);
		lastUpdatedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		lastUpdatedTextView.setTextColor(Color.GRAY);
		lastUpdatedTextView.setVisibility(View.GONE);
		texts.addView(lastUpdatedTextView);
		content.addView(texts);

		// A top padding of minus the content height hides the header fully; this is its resting
		// position.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as not selectable, so it does not act as a clickable row.
		addHeaderView(headView, null, false);
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A start point is only taken while the header row is first, so a drag lower in
				// the list never pulls the header.
				if (firstItemIndex == 0 && !isRecored) {
					startY = (int) event.getY();
					isRecored = true;
				}
				break;

			case MotionEvent.ACTION_MOVE: {
				int tempY = (int) event.getY();
				// If the drag began below the top, the start is taken on the first move after the
				// list reaches row 0, and the pull is measured from there.
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (state != STATE_REFRESHING && isRecored) {
					// Half the finger travel becomes header travel; e.g. a 240 px drag gives
					// pulled 120, which at density 2 equals headContentHeight and arms a release.
					int pulled = (tempY - startY) / RATIO;
					if (state == STATE_RELEASE_TO_REFRESH) {
						// Keeps the list pinned at row 0 while the header moves.
						setSelection(0);
						if (pulled < headContentHeight && pulled > 0) {
							changeHeaderViewByState(STATE_PULL_TO_REFRESH);
						} else if (pulled <= 0) {
							changeHeaderViewByState(STATE_DONE);
						}
					} else if (state == STATE_PULL_TO_REFRESH) {
						setSelection(0);
						if (pulled >= headContentHeight) {
							changeHeaderViewByState(STATE_RELEASE_TO_REFRESH);
						} else if (pulled <= 0) {
							changeHeaderViewByState(STATE_DONE);
						}
					} else if (state == STATE_DONE) {
						if (pulled > 0) {
							changeHeaderViewByState(STATE_PULL_TO_REFRESH);
						}
					}
					if (state == STATE_PULL_TO_REFRESH || state == STATE_RELEASE_TO_REFRESH) {
						// Padding of pulled minus height reveals pulled pixels of header: pulled
						// 40 with height 120 gives padding -80.
						headView.setPadding(0, pulled - headContentHeight, 0, 0);
						// The list itself must not scroll while the header is being pulled.
						return true;
					}
				}
				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state != STATE_REFRESHING) {
					// Letting go before the threshold snaps the header back; past it the header
					// locks open and the listener runs.
					if (state == STATE_PULL_TO_REFRESH) {
						changeHeaderViewByState(STATE_DONE);
					} else if (state == STATE_RELEASE_TO_REFRESH) {
						changeHeaderViewByState(STATE_REFRESHING);
						onRefresh();
					}
				}
				isRecored = false;
				break;
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState(int newState) {
		state = newState;
		switch (state) {
			case STATE_RELEASE_TO_REFRESH:
				progressBar.setVisibility(View.GONE);
				tipsTextview.setText("松开刷新");
				break;
			case STATE_PULL_TO_REFRESH:
				progressBar.setVisibility(View.GONE);
				tipsTextview.setText("下拉刷新");
				break;
			case STATE_REFRESHING:
				// Zero padding shows the whole header while refreshing.
				headView.setPadding(0, 0, 0, 0);
				progressBar.setVisibility(View.VISIBLE);
				tipsTextview.setText("正在刷新...");
				break;
			case STATE_DONE:
			default:
				headView.setPadding(0, -headContentHeight, 0, 0);
				progressBar.setVisibility(View.GONE);
				tipsTextview.setText("下拉刷新");
				break;
		}
	}

	/**
	 * With no listener the header stays in refreshing until onRefreshComplete is called.
	 */
	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * Hides the header and shows lastUpdated under the pull hint next time.
	 */
	public void onRefreshComplete(String lastUpdated) {
		lastUpdatedTextView.setText(lastUpdated);
		lastUpdatedTextView.setVisibility(View.VISIBLE);
		changeHeaderViewByState(STATE_DONE);
	}
}
