/*
 * Shows a hotel's comment list with an overall score ring, four per-category score bars and pages
 * of user and crawled comments, and lets the user start a new photo comment. A GetCommentsTask
 * fetches one page for hotelHid at page index lvCommentIndex. Its finish listener turns the result
 * into a Message: what holds the item count and arg1 holds the load action. The Handler from
 * getLvHandler applies that message as an initial fill, a full rebuild or an append, then stores
 * the paging state in the list view's tag. Scrolling requests the next page only when that tag
 * says more data exists; pull-to-refresh or a CommentCommitEvent resets the index to 0. Posting a
 * comment opens a bottom sheet that leads to the camera or album, and the chosen image path goes
 * to CommentPicEditActivity.
 */
package com.selvavik.hotel.view.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selvavik.hotel.app.photo.PhotoAlbumSelectionActivity;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.CommentCommitEvent;
import com.selvavik.hotel.model.CommentCrawler;
import com.selvavik.hotel.model.CommentInfo;
import com.selvavik.hotel.model.CommentSummar;
import com.selvavik.hotel.model.CommentTag;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.DonutProgress;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.PullToRefreshListView;
import com.selvavik.hotel.widget.RemoteImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CommentActivity extends InnBaseActivity {

	private TextView lvComments_foot_more;
	private ProgressBar lvComments_foot_progress;
	/**
	 * Footer row appended to the list. Its position is compared with the last visible position to
	 * decide when to load the next page, and its text reports the paging state.
	 */
	private View lvComments_footer;
	/**
	 * Root adapter with the user-comment section first and the crawled-comment section after it.
	 * refreshComments replaces it with a new instance, and the handler reads this field directly,
	 * so it sees the current instance.
	 */
	private MergeAdapter mAdapter;
	/**
	 * Built once in initUI; every task result reaches the list through this handler on the main
	 * thread.
	 */
	private Handler lvCommentHandler;
	private CommentInfo mCommentInfo;

	/**
	 * Zero-based page index sent to the server. It is incremented only after a successful response
	 * and reset to 0 on refresh, so a failed page is requested again with the same index.
	 */
	private int lvCommentIndex = 0;

	@ViewInject(id = R.id.comment_list_view)
	PullToRefreshListView comment_list_view;

	@ViewInject(id = R.id.inn_score_circle_progressbar)
	DonutProgress inn_score_circle_progressbar;

	/**
	 * Null when the latest full load had no user comments; the scroll-append branch in the handler
	 * uses this to decide where new rows go.
	 */
	private CommemtsAdapter commemtsAdapter;
	private CommemtsCrawlerAdapter commemtsCrawlerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Falls back to the field's own value, which is false on a new instance.
		commentAble = getIntent().getBooleanExtra("commentAble", commentAble);
		// order is static, so this assignment is visible to every instance until finish clears it.
		order = (Order) getIntent().getSerializableExtra("order");

		if (null != order) {
			// Without an order, hotelHid stays null and is still passed to the task.
			hotelHid = order.getHid();
		}

		// initUI must run first, because it creates the handler that the task's result is posted
		// to.
		initUI();
		commitActionTask(LISTVIEW_ACTION_INIT);

		// Registration lets onEventMainThread receive CommentCommitEvent on the main thread.
		EventBus.getDefault().register(this);

	}

	private void initUI() {
		setContentView(R.layout.comment_activity);
		setTitle("评论列表");
		setLeftClick(null);
		if (commentAble) {
			titlebar.rightTv().text("发表评论").click(new CommentClick());
		}

		mAdapter = new MergeAdapter();

		// Inflated without a parent so it can be attached as a list footer in
		// initCommentsListHandler.
		lvComments_footer = getLayoutInflater().inflate(R.layout.layout_pulllistview_footer, null);
		lvComments_foot_more = (TextView) lvComments_footer.findViewById(R.id.listview_foot_more);
		lvComments_foot_progress = (ProgressBar) lvComments_footer.findViewById(R.id.listview_foot_progress);
		// Needs the footer views inflated above, and must run before any adapter is set.
		initCommentsListHandler();
		lvCommentHandler = getLvHandler(comment_list_view, mAdapter, lvComments_foot_more, lvComments_foot_progress, PAGE_SIZE);

	}

	/**
	 * After a comment is committed, hides the post button and reloads from page 0 as a refresh, so
	 * the old rows are replaced.
	 */
	public void onEventMainThread(CommentCommitEvent event) {
		titlebar.rightTv().visibile(View.GONE);
		lvCommentIndex = 0;
		commitActionTask(LISTVIEW_ACTION_REFRESH);
	}

	/**
	 * mLoadAction is also read when the task finishes. If a second call happens before the first
	 * task completes, the first result is applied with the newer action.
	 */
	private void commitActionTask(int state) {
		mLoadAction = state;
		startCommentsTask();
	}

	/**
	 * Each row holds the title, progress bar and score view ids for one category. Row order must
	 * match the order of entries in the usedtags string.
	 */
	private int[][] usedTags = { { R.id.txt_service_title, R.id.txt_service_progress, R.id.txt_service_score }, { R.id.txt_place_title, R.id.txt_place_progress, R.id.txt_place_score },
			{ R.id.txt_health_tile, R.id.txt_health_progress, R.id.txt_health_score }, { R.id.txt_facility_title, R.id.txt_facility_progress, R.id.txt_facility_score }, };

	/**
	 * Expects usedtags as exactly four comma-separated "name:score" pairs; for example
	 * "A:4.5,B:4,C:3.5,D:5" sets the first bar to 4.5/5*100 = 90. Any other count leaves the views
	 * as they were. A malformed entry is swallowed by the catch, after earlier rows may already
	 * have been filled.
	 */
	private void addCommentUsedTags(final CommentInfo mCommentInfo) {
		final String usedtags = mCommentInfo.getUsedtags();
		if (!TextUtils.isEmpty(usedtags)) {
			// runOnUiThread runs the block immediately when already on the main thread, as it is
			// when called from the handler.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					try {
						String[] us = usedtags.split(",");

						if (null != us && us.length == usedTags.length) {
							for (int i = 0; i < us.length; i++) {
								String[] u = us[i].split(":");
								((TextView) findViewById(usedTags[i][0])).setText(u[0] + ":");
								((ProgressBar) findViewById(usedTags[i][1])).setProgress((int) (Float.valueOf(u[1]) / Float.valueOf(5.0f) * 100));
								((TextView) findViewById(usedTags[i][2])).setText(u[1]);// 评分
							}
						}
					} catch (Exception e) {

					}
				}
			});
		}
	}

	/**
	 * Drops both section adapters and starts a fresh MergeAdapter, so refreshed data replaces the
	 * old rows instead of being appended to them.
	 */
	private void refreshComments(CommentInfo refreshComments) {
		mAdapter = new MergeAdapter();
		commemtsAdapter = null;
		commemtsCrawlerAdapter = null;
		initCommentsData(refreshComments);
	}

	/**
	 * 初始化评论列表
	 */
	private void initCommentsData(CommentInfo commentInfo) {

		addCommentUsedTags(commentInfo);

		String socre = commentInfo.getSorce();

		// The score is read as a value out of 5; for example "4.2" gives (int)(4.2/5*100) = 84 on
		// the ring, with the text itself shown as the prefix.
		if (!TextUtils.isEmpty(socre)) {

			inn_score_circle_progressbar.setProgress(0);

			inn_score_circle_progressbar.setPrefixText(socre);

			int currentProgress = (int) (Float.valueOf(socre) / Float.valueOf(5.0f) * 100);

			inn_score_circle_progressbar.setProgress(currentProgress);
		} else {
			inn_score_circle_progressbar.setPrefixText("无评分");
			inn_score_circle_progressbar.setProgress(0);
		}
		
		// A null or empty list adds no section, leaving that section's adapter field null.
		List<CommentSummar> summars = commentInfo.getSummars();
		if (null != summars && summars.size() > 0) {
			commemtsAdapter = new CommemtsAdapter(summars);
			mAdapter.addAdapter(commemtsAdapter);
		}
		List<CommentCrawler> crawlers = commentInfo.getCrawlers();
		if (null != crawlers && crawlers.size() > 0) {
			commemtsCrawlerAdapter = new CommemtsCrawlerAdapter(crawlers);
			mAdapter.addAdapter(commemtsCrawlerAdapter);
		}
		// Needed after refreshComments because the list still holds the previous MergeAdapter
		// until this call.
		comment_list_view.setAdapter(mAdapter);
	}

	private void initCommentsListHandler() {
		// ListView before API 19 only accepts footers added before setAdapter; this runs from
		// initUI, ahead of any data load.
		comment_list_view.addFooterView(lvComments_footer);
		comment_list_view.setOnScrollListener(new AbsListView.OnScrollListener() {

			// 停止滚动时若底部视图可见，则执行加载更多的网络任务
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards each callback to the list itself so its own scroll handling still runs.
				comment_list_view.onScrollStateChanged(view, scrollState);
				// Nothing to page while no rows are loaded.
				if (mAdapter.isEmpty()) {
					return;
				}
				boolean loadMore = false;
				try {
					// True when the footer is the last visible row; an exception here is treated
					// as not at the bottom.
					if (view.getPositionForView(lvComments_footer) == view.getLastVisiblePosition()) {
						loadMore = true;
					}
				} catch (Exception e) {
				}

				// The tag holds the paging state set by the handler. Untagged counts as 0, which
				// matches no state, so paging starts only after a full page has set
				// LISTVIEW_DATA_MORE.
				int state = (comment_list_view.getTag() == null) ? 0 : (Integer) comment_list_view.getTag();
				if (loadMore && state == LISTVIEW_DATA_MORE) {
					// Marking LOADING before starting the task stops later scroll stops from
					// sending duplicate requests until the handler sets a new state.
					comment_list_view.setTag(LISTVIEW_DATA_LOADING);
					lvComments_foot_more.setText("加载中");
					lvComments_foot_progress.setVisibility(View.VISIBLE);
					commitActionTask(LISTVIEW_ACTION_SCROLL);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				comment_list_view.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

		});

		comment_list_view.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts paging from the first page.
				lvCommentIndex = 0;
				commitActionTask(LISTVIEW_ACTION_REFRESH);
			}
		});
	}

	/**
	 * 根据加载结果更新列表及底部的提示文字
	 */
	@SuppressLint({ "HandlerLeak", "ResourceAsColor" })
	private Handler getLvHandler(final PullToRefreshListView lv, final MergeAdapter adapter, final TextView more, final ProgressBar progress, final int pageSize) {
		// Message contract from sendLvCommentsDataMessage: what is the page's item count or -1 on
		// failure, arg1 is the load action and obj is the CommentInfo.
		return new Handler() {
			@SuppressLint("SimpleDateFormat")
			public void handleMessage(Message msg) {
				// An empty page (what 0) still replaces or appends, and then marks the list as
				// full.
				if (msg.what >= 0) {
					CommentInfo iniBene = (CommentInfo) msg.obj;
					switch (msg.arg1) {
					case LISTVIEW_ACTION_INIT:
						initCommentsData(iniBene);
						break;

					case LISTVIEW_ACTION_REFRESH:
						refreshComments(iniBene);
						break;

					// Appending: if a user-comment adapter exists, new user comments go into it,
					// and crawled ones extend the crawler adapter or create one at the end.
					// Without a user-comment adapter, only crawled comments are appended, and only
					// to an existing crawler adapter.
					case LISTVIEW_ACTION_SCROLL:
						if (null != commemtsAdapter) {
							List<CommentSummar> summars = iniBene.getSummars();
							if (null != summars && summars.size() > 0) {
								commemtsAdapter.addSummars(summars);
							}
							List<CommentCrawler> crawlers = iniBene.getCrawlers();
							if (null != crawlers && crawlers.size() > 0) {
								if (null != commemtsCrawlerAdapter) {
									commemtsCrawlerAdapter.addCrawlers(crawlers);
								} else {
									commemtsCrawlerAdapter = new CommemtsCrawlerAdapter(crawlers);
									mAdapter.addAdapter(commemtsCrawlerAdapter);
									mAdapter.notifyDataSetChanged();
								}
							}
						} else {
							if (null != commemtsCrawlerAdapter) {
								List<CommentCrawler> crawlers = iniBene.getCrawlers();
								if (null != crawlers && crawlers.size() > 0) {
									commemtsCrawlerAdapter.addCrawlers(crawlers);
								}
							}
						}
						break;
					}

					// Page fullness drives paging. With PAGE_SIZE 20, a count of exactly 20 leaves
					// more to load, while 12 marks the end. The count adds both kinds of comment
					// together, and a sum above 20 changes neither the tag nor the footer text.
					if (msg.what < pageSize) {
						lv.setTag(LISTVIEW_DATA_FULL);
						mAdapter.notifyDataSetChanged();
						more.setText("已加载全部");
					} else if (msg.what == pageSize) {
						lv.setTag(LISTVIEW_DATA_MORE);
						mAdapter.notifyDataSetChanged();
						more.setText("加载更多");
					}

				}

				else if (msg.what == -1) {
					lv.setTag(LISTVIEW_DATA_MORE);
					more.setText("加载数据出错");
				}

				// An empty list overrides any state set above.
				if (mAdapter.getCount() == 0) {
					lv.setTag(LISTVIEW_DATA_EMPTY);
					more.setText("暂无数据");
				}
				// 隐藏加载图
				progress.setVisibility(View.GONE);
				// Only refresh and error messages close the pull-to-refresh header; initial and
				// scroll loads leave it alone.
				if (msg.arg1 == LISTVIEW_ACTION_REFRESH) {
					lv.onRefreshComplete("最近更新：" + new Date().toLocaleString());
					lv.setSelection(0);// 使用默认最顶端。
				} else if (msg.arg1 == LISTVIEW_ACTION_NOTICE_ERROR) {
					lv.onRefreshComplete("更新失败，请检查网络");
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * Counts crawled plus user comments into what. A null result, or an exception while counting,
	 * becomes -1, with the exception stored as obj.
	 */
	private void sendLvCommentsDataMessage(Handler handler, int arg, CommentInfo obj) {
		Message msg = new Message();
		try {
			if (null != obj) {
				int what = 0;
				if (null != obj.getCrawlers()) {
					what += obj.getCrawlers().size();
				}
				if (null != obj.getSummars()) {
					what += obj.getSummars().size();
				}
				msg.what = what;
				msg.obj = obj;
			} else {
				msg.what = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = -1;
			msg.obj = e;
		}
		msg.arg1 = arg;
		// Queued to the handler's looper, which is the main thread because the handler was created
		// in onCreate.
		handler.sendMessage(msg);
	}

	private void startCommentsTask() {

		// The third constructor argument is the page index, which GetCommentsTask stores as
		// pagesize.
		GetCommentsTask getCommentsTask = new GetCommentsTask(CommentActivity.this, hotelHid, lvCommentIndex);
		getCommentsTask.setShowDialog(false);
		TaskManager.getInstance().executeTask(getCommentsTask);
		getCommentsTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<CommentInfo>() {
			@Override
			public void onTaskFinish(CommentInfo result, InnmallTask task, Exception exception) {
				mNetBaseContainer.dismissErrorView();
				// Success requires a non-null result with stat 1; anything else takes the error
				// branch.
				if (result != null && result.getStat() == 1) {

					mCommentInfo = result;
					switch (mLoadAction) {
					case LISTVIEW_ACTION_INIT:
						sendLvCommentsDataMessage(lvCommentHandler, LISTVIEW_ACTION_INIT, mCommentInfo);
						break;
					case LISTVIEW_ACTION_REFRESH:
						sendLvCommentsDataMessage(lvCommentHandler, LISTVIEW_ACTION_REFRESH, mCommentInfo);
						break;
					case LISTVIEW_ACTION_SCROLL:
						sendLvCommentsDataMessage(lvCommentHandler, LISTVIEW_ACTION_SCROLL, mCommentInfo);
						break;
					}

					// Advances the page only on success; scrolling and retry both read this index.
					lvCommentIndex++;

				} else {
					showLoadSuccess();
					// The null result becomes what -1, and NOTICE_ERROR makes the handler close
					// the refresh header with an error text.
					sendLvCommentsDataMessage(lvCommentHandler, LISTVIEW_ACTION_NOTICE_ERROR, null);
					MyToast.makeText(getSelfContext(), "获取评论失败~", MyToast.LENGTH_LONG).show();

				}
			}
		});
	}

	/**
	 * 评论数据的适配器
	 * 
	 */
	class CommemtsAdapter extends BaseAdapter {
		/**
		 * This is the list object from the first response, so later pages are appended into that
		 * same list.
		 */
		private List<CommentSummar> summars;

		CommemtsAdapter(List<CommentSummar> summars) {
			this.summars = summars;
		}

		@Override
		public int getCount() {
			if (null != summars && summars.size() > 0) {
				return summars.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null, and getView then leaves the recycled row's
			// previous contents.
			if (null != summars && position < summars.size()) {
				return summars.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.comment_item, null);
				holder = new ViewHolder();

				holder.username_tv = (TextView) convertView.findViewById(R.id.username_tv);
				holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
				holder.header_img = (RemoteImageView) convertView.findViewById(R.id.header_img);
				holder.pic_view = (CustomTagShowingImageView) convertView.findViewById(R.id.pic_view);
				holder.pic_view.setImageLoaded(true);
				holder.pic_view.setShowTags(true);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Object obj = getItem(position);
			if (null != obj) {
				CommentSummar summar = (CommentSummar) obj;

				holder.username_tv.setText(summar.getNickname());

				if (!TextUtils.isEmpty(summar.getHeadimgurl()) && comment_list_view != null) {
					holder.header_img.setImageUrl(summar.getHeadimgurl(), position, comment_list_view);
				} else {
					holder.header_img.setImageResource(R.drawable.hotel_list_default_img);
				}
				// Only the first tag's card_id is used as the picture URL; every tag becomes an
				// overlay marker.
				List<CommentTag> tags = summar.getTags();
				if (null != tags && tags.size() > 0) {
					CommentTag commentTag = tags.get(0);
					if (null != commentTag && !TextUtils.isEmpty(commentTag.card_id) && comment_list_view != null) {
						holder.pic_view.setImageUrl(commentTag.card_id, position, comment_list_view);
					} else {
						holder.pic_view.setImageResource(R.drawable.hotel_list_default_img);
					}
					// Markers are built once per view. After that the view's tag is non-null and
					// this block is skipped, including when the row is reused for another comment.
					if (null == holder.pic_view.getTag()) {
						// Measures at full device width with unconstrained height, so marker
						// offsets can use a measured size before layout.
						int wMadeMeasureSpec = View.MeasureSpec.makeMeasureSpec(Constants.DEVICE_WIDTH, View.MeasureSpec.EXACTLY);
						int hMadeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
						holder.pic_view.measure(wMadeMeasureSpec, hMadeMeasureSpec);

						Iterator<CommentTag> it = tags.iterator();
						while (it.hasNext()) {
							CommentTag tag = it.next();
							CustomTagImageView.Tag iTag = new CustomTagImageView.Tag();
							if (!TextUtils.isEmpty(tag.x_percent) && !TextUtils.isEmpty(tag.y_percent)) {
								Rect position_rate = new Rect();
								// Percent strings have "%" removed and are scaled; with a measured
								// height of 400, a y_percent of "30%" gives a top of 120.
								position_rate.top = (int) (holder.pic_view.getMeasuredHeight() * (Float.valueOf(tag.y_percent.replaceAll("%", "")) / 100.f));
								position_rate.left = (int) (holder.pic_view.getMeasuredWidth() * (Float.valueOf(tag.x_percent.replaceAll("%", "")) / 100.f));
								iTag.position = position_rate;

							}
							iTag.content = tag.name;
							iTag.type = CustomTagImageView.Tag.NORMAL;
							// Only align "left" rotates the marker; a missing or other value
							// leaves it unrotated.
							if (!TextUtils.isEmpty(tag.align) && tag.align.equals("left")) {
								iTag.rotated = true;
							} else {
								iTag.rotated = false;
							}
							holder.pic_view.addTag(iTag);
						}

						holder.pic_view.setTag(tags);
					}
					if (holder.pic_view.isLoaded()) {
						holder.pic_view.postInvalidate();
					}
				}
				// The timestamp is parsed as a full date-time and shown as year-month-day only.
				if (!TextUtils.isEmpty(summar.created_time)) {
					holder.time_tv.setText(TimeUtil.parseDate(TimeUtil.parseYMDHMSDate(summar.created_time), "yyyy-MM-dd"));
				}
			}

			return convertView;
		}

		public List<CommentSummar> getSummars() {
			return summars;
		}

		public void setSummars(List<CommentSummar> summars) {
			this.summars = summars;
		}

		public class ViewHolder {
			public TextView username_tv;
			public RemoteImageView header_img;
			public CustomTagShowingImageView pic_view;
			public TextView time_tv;
		}

		/**
		 * Appends only when a list is held; notifyDataSetChanged then redraws this section.
		 */
		public void addSummars(List<CommentSummar> summars) {
			if (null != this.summars) {
				this.summars.addAll(summars);
			}
			this.notifyDataSetChanged();
		}

	}

	/**
	 * 抓取的评论数据的适配器
	 * 
	 */
	class CommemtsCrawlerAdapter extends BaseAdapter {

		/**
		 * Like the user-comment list, this is the first response's list, and addCrawlers appends
		 * into it.
		 */
		private List<CommentCrawler> crawlers;

		public CommemtsCrawlerAdapter(List<CommentCrawler> crawlers) {
			this.crawlers = crawlers;
		}

		@Override
		public int getCount() {
			if (null != crawlers && crawlers.size() > 0) {
				return crawlers.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (null != crawlers && position < crawlers.size()) {
				return crawlers.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.comment_crawler_list_item, null);
				holder = new ViewHolder();

				holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
				holder.txt_average = (TextView) convertView.findViewById(R.id.txt_average);
				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Object obj = getItem(position);
			if (null != obj) {
				CommentCrawler commentCrawler = (CommentCrawler) obj;

				holder.txt_content.setText(commentCrawler.getContent());

				holder.txt_average.setText("评分: " + commentCrawler.getAver_score());

				holder.txt_name.setText("来自: " + commentCrawler.getNickname());

				holder.txt_date.setText(TimeUtil.parseDate(TimeUtil.parseYMDHMSDate(commentCrawler.getCreated_time()), "yyyy-MM-dd"));

			}

			return convertView;
		}

		public List<CommentCrawler> getCrawlers() {
			return crawlers;
		}

		public void setCrawlers(List<CommentCrawler> crawlers) {
			this.crawlers = crawlers;
		}

		public class ViewHolder {
			public TextView txt_content;
			public TextView txt_average;
			public TextView txt_name;
			public TextView txt_date;
		}

		/**
		 * Appends only when a list is held; notifyDataSetChanged then redraws this section.
		 */
		public void addCrawlers(List<CommentCrawler> crawlers) {
			if (null != this.crawlers) {
				this.crawlers.addAll(crawlers);
			}
			this.notifyDataSetChanged();
		}
	}

	class CommentsListRetryOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Retry asks for the same page index, because the index advances only on success.
			retryCLick();
		}
	}

	public class GetCommentsTask extends InnmallTask<CommentInfo> {

		private String hid;

		/**
		 * Holds the page index from startCommentsTask; the page length actually sent is PAGE_SIZE.
		 */
		private int pagesize = 0;

		public GetCommentsTask(Context atx, String hid, int pagesize) {
			super(atx);
			this.hid = hid;
			this.pagesize = pagesize;
		}

		@Override
		protected void onTaskPrepare() {
			// The full-screen loading view appears only for the first page of the initial load.
			if (pagesize == 0 && mLoadAction == LISTVIEW_ACTION_INIT) {
				showLoading();
			}
		}

		@Override
		protected CommentInfo onTaskLoading() throws Exception {
			try {
				// Sends the page index and PAGE_SIZE as strings. Any exception yields null, which
				// onTaskCompleted and the finish listener both treat as failure.
				return InmallProtocol.getHotelCommentsList(hid, String.valueOf(pagesize), String.valueOf(PAGE_SIZE));
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onTaskCompleted(CommentInfo result) {
			showLoadSuccess();
			if (result == null || result.getStat() != 1) {
				// A failed load also shows the error view, whose retry button calls retryCLick.
				showLoadFail(getString(R.string.bad_network), new CommentsListRetryOnClickListener());
			}
		}
	}

	private class CommentClick implements View.OnClickListener {

		// 发表评论
		@Override
		public void onClick(View v) {
			showSheet(getActivity());

		}
	}

	private void showSheet(final Context activity) {

		// Bottom sheet that is half the display height and full width, with the background dimmed.
		Dialog dlg = new Dialog(activity, R.style.DialogSheet);
		Window window = dlg.getWindow();
		Display d = window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// For example, a display 1920 pixels high gives a 960-pixel sheet.
		lp.height = (int) (d.getHeight() * 0.5);
		lp.width = d.getWidth();
		lp.gravity = Gravity.BOTTOM;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.6f;// 设置背景变暗程度

		LayoutInflater layout = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout md = (LinearLayout) layout.inflate(R.layout.layout_dialog_sheet, null);
		TextView albumView = (TextView) md.findViewById(R.id.txt_Album);
		TextView cameraView = (TextView) md.findViewById(R.id.txt_Camera);
		TextView cancelView = (TextView) md.findViewById(R.id.txt_cancel);

		albumView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addAlbum();
				dlg.dismiss();
			}
		});

		cameraView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addCamera();
				dlg.dismiss();
			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});

		// Applies the attributes edited above, which were read from this dialog's own window.
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(false);
		md.setMinimumWidth(d.getWidth());
		dlg.setContentView(md);
		dlg.show();

	}

	private void addCamera() { // 拍照
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Photos go to hotelmanager/camera on external storage, with a timestamped name so each
		// shot gets a new file.
		File cameraFile = new File(Environment.getExternalStorageDirectory(), "hotelmanager" + File.separator + "camera");
		if (!cameraFile.exists()) {
			cameraFile.mkdirs();
		}
		File file = new File(cameraFile, "tmp_img_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
		Uri uri = Uri.fromFile(file);
		// Kept for onActivityResult; onSaveInstanceState keeps it if the activity is recreated
		// while the camera is open.
		mCameraFile = file.getPath();
		if (uri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("return-data", true);
			intent.putExtra("orientation", 0);
		}
		startActivityForResult(intent, ACTIVITY_RESULT_CAREMA_CODE);

	}

	private void addAlbum() {
		Intent intent = new Intent(this, PhotoAlbumSelectionActivity.class);
		// The album picker is limited to one image.
		intent.putExtra("SELECTED_MAX", 1);
		startActivityForResult(intent, ACTIVITY_RESULT_ALBUM_CODE);

	}

	private String mCameraFile;
	private static final String BUNDLE_CAMERA_FILE = "BUNDLE_CAMERA_FILE";
	private static final int ACTIVITY_RESULT_CAREMA_CODE = 1;

	private static final int ACTIVITY_RESULT_ALBUM_CODE = 2;
	private static final String IMAGE_TYPE = "image/*";

	/**
	 * Static, so it is shared across instances; onCreate overwrites it from the intent and finish
	 * clears it.
	 */
	public static Order order;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, which leaves any pending camera path in place.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_RESULT_CAREMA_CODE:
				if (mCameraFile != null) {
					addComment(mCameraFile);
					mCameraFile = null;
				} else {
					MyToast.makeText(this, "获取图片失败~", MyToast.LENGTH_LONG).show();
					break;
				}
				break;
			case ACTIVITY_RESULT_ALBUM_CODE:
				if (data != null) {
					@SuppressWarnings("unchecked")
					ArrayList<String> albums = (ArrayList<String>) data.getSerializableExtra("albums");
					if (albums.size() > 0) {
						String path = albums.get(0);
						addComment(path);
					}
				}
				break;
			}
		}
	}

	private void addComment(String path) {
		// Both camera and album results end here, passing the image path to the editing screen.
		CommentPicEditActivity.launch(getActivity(), path);

	}

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	protected void mFinish() {
		super.mFinish();
		ActivityAnimate.finishActivity(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Clears the static order when the screen closes.
		if (null != order) {
			order = null;
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the pending camera path after recreation so the camera result can still be
		// matched.
		mCameraFile = savedInstanceState.getString(BUNDLE_CAMERA_FILE);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(BUNDLE_CAMERA_FILE, mCameraFile);
		super.onSaveInstanceState(outState);
	}

	/**
	 * False unless the launch intent sets it; it controls whether the post button is shown.
	 */
	boolean commentAble;

	/**
	 * The page length requested from the server and compared with item counts in the handler.
	 */
	public static final int PAGE_SIZE = 20;

	/**
	 * Paging states, stored in the list view's tag.
	 */
	public static final int LISTVIEW_DATA_MORE = 0x01;
	public static final int LISTVIEW_DATA_LOADING = 0x02;
	public static final int LISTVIEW_DATA_FULL = 0x03;
	public static final int LISTVIEW_DATA_EMPTY = 0x04;

	/**
	 * Load actions, kept in mLoadAction and in message arg1. They share the values 1 to 3 with the
	 * paging states but are stored in separate places.
	 */
	public static final int LISTVIEW_ACTION_INIT = 0x01;
	public static final int LISTVIEW_ACTION_REFRESH = 0x02;
	public static final int LISTVIEW_ACTION_SCROLL = 0x03;
	public static final int LISTVIEW_ACTION_NO_DATA = 0x05;
	public static final int LISTVIEW_ACTION_NOTICE_ERROR = 0x06;

	/**
	 * Stays -1 until the first commitActionTask.
	 */
	private int mLoadAction = -1;

	/**
	 * Passes commentAble and the order as extras; onCreate reads both back.
	 */
	public static final void launch(Context context, Order order, boolean commentAble) {
		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra("commentAble", commentAble);
		intent.putExtra("order", order);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	@Override
	protected void retryCLick() {
		// Re-runs the last load action with the current page index.
		startCommentsTask();
	}

	/**
	 * The hotel id, taken from the order in onCreate; it stays null when no order is given.
	 */
	public String hotelHid;

}
