/*
 * Shows the user's hotel orders in a pull-to-refresh list that is fetched from the server page by
 * page, using a sinceId cursor, and merged with orders stored locally through OrderDBHelper. Every
 * fetch goes through startOrderListTask. Its loading listener folds local orders into the fresh
 * page, then OrderListTaskCompleted advances the cursor, appends to or replaces the orders in
 * morders, and refreshes the adapter. mRefreshMode records what started the fetch (first load or
 * tap, pull-down, or scrolling to the bottom), and the listeners read it when the result arrives.
 * Tapping an order opens OrderDetailActivity for a result, a long press offers deletion, and
 * onActivityResult applies the updates or deletions that the detail screen returns.
 */
package com.selvavik.hotel.order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.model.OrderListResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.webhacker.database.OrderDBHelper;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshBase;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;

public class OrderListActivity extends InnBaseActivity {
	/**
	 * Tells the listeners what triggered the current fetch: PULL replaces the whole list and
	 * restores the previous cursor on failure, while TAP and SCROLL append the page to the list.
	 */
	private enum RefreshMode {
		// 点击刷新
		TAP,
		// 下拉刷新
		PULL,
		// 滑动加载
		SCROLL
	}

	@ViewInject(id = R.id.orderList_lv)
	PullToRefreshListView orderList_lv;

	@ViewInject(id = R.id.noOrder)
	View noOrder;

	/**
	 * Set before each startOrderListTask call and read later by both task listeners, so it must
	 * describe the fetch that is in flight.
	 */
	private RefreshMode mRefreshMode;

	/**
	 * Holds the accumulated orders that are handed to the adapter; it is created once in onCreate,
	 * so null here means nothing has been requested yet.
	 */
	OrderListResult morders;

	/**
	 * Local orders waiting to be placed. mergeOrder removes each one it inserts or finds
	 * duplicated, so orders older than the current page stay here and can be inserted into a later
	 * page.
	 */
	ArrayList<Order> localOrders;

	OrderListAdapter adapter;

	int clickedPosition = -1;

	/**
	 * Paging cursor sent with every request: "0" asks for the first page, and each successful
	 * result replaces it with the cursor the server returned.
	 */
	String sinceId = "0";

	/**
	 * Saved just before a pull-down resets the cursor to "0", and restored if that pull fails so
	 * that scroll paging resumes where it was.
	 */
	String oldSinceId;

	String pageSize = "10";

	/**
	 * Cleared once the server stops returning a new, non-"0" cursor; it gates scroll loading and
	 * moreOrderClick, and it is set again whenever local orders are reloaded.
	 */
	boolean havaMore = true;

	/**
	 * Guards against starting several fetches while onScroll keeps firing at the bottom of the
	 * list; the finished listener clears it.
	 */
	boolean scrollTask;

	View footView;

	OrderListTaskCompleted orderListTaskCompleted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		orderListTaskCompleted = new OrderListTaskCompleted();
		sinceId = getIntent().getStringExtra("sinceId");
		ensureUI();

		// On the first creation the first page is requested in TAP mode with cursor "0" while the
		// loading view is shown.
		if (morders == null) {
			morders = new OrderListResult();
			sinceId = "0";
			mRefreshMode = RefreshMode.TAP;
			startOrderListTask();
			showLoading();
		}
	}

	public void startOrderListTask() {
		startOrderListTask(false);
	}

	public void startOrderListTask(boolean showDialog) {
		// The request carries the page size and the current cursor, so callers must set sinceId
		// and mRefreshMode before calling.
		OrderListTask task = new OrderListTask(this, "正在获取订单列表", pageSize, sinceId, "");
		task.setShowDialog(showDialog);
		task.setCareActivityDestroy(true);
		task.addOnTaskLoadingListener(new InnmallTask.OnTaskLoadingListener<OrderListResult>() {

			@Override
			public void onTaskLoading(OrderListResult result, InnmallTask task, Exception e) {
				// Runs before the finished listener, so local orders are merged into the server
				// page before OrderListTaskCompleted appends or swaps it in.
				if (result != null && result.getStat() == 1) {
					// On a pull-down, or while nothing is listed yet, the pending local orders are
					// reloaded from the database and paging is assumed to continue.
					if (mRefreshMode == RefreshMode.PULL || morders.getOrders() == null
							|| morders.getOrders().size() <= 0) {
						localOrders = OrderDBHelper.getInstance(getSelfContext()).getTop20ValideOrder();
						havaMore = true;
					}
					if (localOrders != null && localOrders.size() > 0) {
						try {
							if (result.getOrders() == null) {
								result.setOrders(new ArrayList<Order>());
							}
							// True when the server returned a non-empty cursor that is neither "0"
							// nor the one sent. For example, sending "0" and getting back "15"
							// gives true. In that case mergeOrder holds back local orders older
							// than the whole page instead of appending them at its end.
							boolean isMore = TextUtils.isEmpty(result.getSinceId()) == false
									&& sinceId.equals(result.getSinceId()) == false
									&& "0".equals(result.getSinceId()) == false;
							// Any exception from the merge is swallowed, so the page is still
							// delivered to the finished listener even if the merge stops partway.
							mergeOrder(result.getOrders(), isMore);
						} catch (Exception ex) {
						}
					}
				}
			}
		});
		task.addOnTaskFinishedListener(new OrderListTaskCompleted());
		TaskManager.getInstance().executeTask(task);
	}

	private void ensureUI() {
		setContentView(R.layout.order_list_activity);
		setTitle("我的订单");
		setLeftClick(null);

		// The loading footer is added once and kept hidden; the scroll listener shows it and the
		// finished listener hides it.
		footView = LayoutInflater.from(getActivity()).inflate(R.layout.list_loading_view, null);
		footView.setVisibility(View.GONE);
		orderList_lv.getRefreshableView().addFooterView(footView);
		orderList_lv.getRefreshableView().setOnItemClickListener(new OnOrderClick());
		orderList_lv.getRefreshableView().setSelector(R.color.transparent);
		orderList_lv.getRefreshableView().setDividerHeight(0);
		orderList_lv.getRefreshableView().setDivider(getResources().getDrawable(R.color.transparent));
		orderList_lv.getRefreshableView().setFooterDividersEnabled(false);
		orderList_lv.getRefreshableView().setOnItemLongClickListener(new OnOrderLongClick());
		orderList_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down restarts paging from the first page but keeps the old cursor so that
				// a failed pull can undo the reset.
				mRefreshMode = RefreshMode.PULL;
				oldSinceId = sinceId;
				sinceId = "0";
				startOrderListTask();
			}
		});

		orderList_lv.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row, footer included, is visible. For example, first=3,
				// visible=7, total=10 gives 10 >= 10 and loads the next page, unless a scroll
				// fetch is already running or no pages remain.
				if (scrollTask == false && totalItemCount > 0 && havaMore == true) {
					if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
						mRefreshMode = RefreshMode.SCROLL;
						footView.setVisibility(View.VISIBLE);
						startOrderListTask(false);

						scrollTask = true;
					}
				}
			}
		});
	}

	/**
	 * Two-pointer merge of database orders and online orders by create-time string, compared
	 * lexicographically. Each step takes whichever side's time is greater or equal and advances
	 * that side, and an exhausted side counts as "" so the other side drains. For example, local
	 * ["8","4"] and online ["6"] give ["8","6","4"]. The merged list replaces the contents of
	 * onlineOrders.
	 */
	private void mergeOrder_old(ArrayList<Order> onlineOrders) {
		ArrayList<Order> localOrders = OrderDBHelper.getInstance(getSelfContext()).getTop20ValideOrder();
		if (localOrders != null && localOrders.size() > 0) {
			if (onlineOrders.size() <= 0) {
				onlineOrders.addAll(localOrders);
			} else {
				int position1 = 0, position2 = 0;
				int localSize = localOrders.size(), listSize = onlineOrders.size();
				ArrayList<Order> newOrders = new ArrayList<Order>(localSize + listSize);
				for (int i = 0, max = localSize + listSize; i < max; i++) {
					Order lOrder = null;

					if (position1 >= 0 && position1 < localSize) {
						lOrder = localOrders.get(position1);
					}

					Order sOrder = null;
					if (position2 >= 0 && position2 < listSize) {
						sOrder = onlineOrders.get(position2);
					}

					String t1 = "";

					if (lOrder == null) {
						t1 = "";
					} else {
						t1 = lOrder.getCreateTime();
					}
					String t2 = "";
					if (sOrder != null) {
						t2 = sOrder.getCreateTime();
					}
					if (t1.compareTo(t2) >= 0) {
						if (lOrder != null) {
							newOrders.add(lOrder);
							position1++;
						}
					} else {
						if (sOrder != null) {
							newOrders.add(sOrder);
							position2++;
						}
					}
				}

				onlineOrders.clear();
				onlineOrders.addAll(newOrders);

			}
		}
	}

	/**
	 * Assumes onlineOrders is sorted newest first. For each local order it checks the whole page
	 * for a duplicate and finds the first online order whose time is not later than the local one.
	 * For example, online times ["9","7","5"] with local "6" give position 2, producing
	 * ["9","7","6","5"]. With no such order, the position is the end of the list.
	 */
	private void mergeOrder(ArrayList<Order> onlineOrders, boolean isMoreOp) {
		if (onlineOrders == null) {
			return;
		}
		if (localOrders == null || localOrders.size() <= 0) {
			return;
		}
		if (onlineOrders.size() <= 0) {
			onlineOrders.addAll(localOrders);
			return;
		}
		Iterator<Order> local = localOrders.iterator();
		while (local.hasNext()) {
			Order lOrder = local.next();
			String lTime = lOrder.getCreateTime();
			boolean sameOrder = false;
			int position = -1;
			for (int j = 0, max2 = onlineOrders.size(); j < max2; j++) {
				Order sOrder = onlineOrders.get(j);
				if (sameOrder(sOrder, lOrder)) {
					sameOrder = true;
				}
				String sTime = sOrder.getCreateTime();
				if (position == -1 && sTime.compareTo(lTime) <= 0) {
					position = j;
				}
			}

			if (position == -1) {
				position = onlineOrders.size();
			}

			boolean insertSuc = false;

			// Only non-duplicates are inserted. An order is removed from localOrders only when it
			// is placed, so an end-of-page order refused while more pages exist stays pending.
			if (sameOrder == false && position != -1) {
				insertSuc = insertOrder(onlineOrders, lOrder, position, isMoreOp);

				if (insertSuc) {
					local.remove();
				}
			}

			// delete repeat local order
			if (sameOrder) {
				local.remove();
			}
		}
	}

	/**
	 * Matches by order id when both have one. Otherwise it matches by outOid plus check-in, and
	 * failing that by hid plus check-in. Check-in values are compared with "/" and "-" removed, so
	 * "a/b-c" equals "abc".
	 */
	private boolean sameOrder(Order o1, Order o2) {
		if (o1 == null || o2 == null) {
			return false;
		}

		if (TextUtils.isEmpty(o1.getOrderId()) == false && TextUtils.isEmpty(o2.getOrderId()) == false) {
			return TextUtils.equals(o1.getOrderId(), o2.getOrderId());
		} else if (TextUtils.isEmpty(o1.getOutOid()) == false && TextUtils.isEmpty(o2.getOutOid()) == false) {
			return TextUtils.equals(o1.getOutOid(), o2.getOutOid())
					&& TextUtils.equals(o1.getCheckIn().replace("/", "").replace("-", ""), o2.getCheckIn()
							.replace("/", "").replace("-", ""));
		} else {
			return TextUtils.equals(o1.getHid(), o2.getHid())
					&& TextUtils.equals(o1.getCheckIn().replace("/", "").replace("-", ""), o2.getCheckIn()
							.replace("/", "").replace("-", ""));
		}
	}

	// 将order插入到list中的position位置
	// realcall为true时表示还有更多数据，此时不追加到列表末尾
	private boolean insertOrder(ArrayList<Order> list, Order order, int position, boolean realcall) {
		// An empty list is refused here; mergeOrder has already handled that case by adding every
		// local order.
		if (order == null || list == null || list.size() <= 0 || position < 0) {
			return false;
		}

		// Appending at the end is allowed only when no further page exists, because a later page
		// could hold orders that belong before this one.
		if (position >= list.size()) {
			if (!realcall) {
				list.add(order);
				return true;
			} else {
				return false;
			}
		} else {
			// Writes the order at position and carries each displaced element one slot right. For
			// example, inserting X at 1 into [A,B,C] gives [A,X,B] with C carried, and C is then
			// appended to give [A,X,B,C].
			Order tmp = null;
			for (int i = position, max = list.size(); i < max; i++) {
				tmp = list.get(i);
				list.set(i, order);
				order = tmp;
			}

			// The carried value is the old last element, so this fails only when that element was
			// null.
			if (order != null) {
				list.add(order);
				return true;
			}
		}

		return false;
	}

	/**
	 * Local orders with booking type 0 are deleted from the database only. Every other order is
	 * deleted through a server task and is removed from the list only after the server reports
	 * success.
	 */
	private void delOrder(final Order order) {
		if (!(order.getBookingType() == 0 && order.isLocalOrder())) {
			DeleteOrderTask task = new DeleteOrderTask(OrderListActivity.this, "正在删除订单", order);
			task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {

				@Override
				public void onTaskFinish(BaseModel result, InnmallTask task, Exception e) {
					if (result != null) {
						if (result.getStat() == 1) {
							MyToast.makeText(getSelfContext(), "删除订单成功", MyToast.LENGTH_SHORT).show();

							ArrayList<Order> orders = morders.getOrders();
							if (orders != null) {
								orders.remove(order);
								adapter.notifyDataSetChanged();
							}

						} else {
							if (!TextUtils.isEmpty(result.getMsg())) {
								MyToast.makeText(getSelfContext(), result.getMsg(), MyToast.LENGTH_LONG).show();
							} else {
								MyToast.makeText(getSelfContext(), "出现错误，请稍后重试", MyToast.LENGTH_SHORT).show();
							}
						}
					} else {
						ExceptionHandler.MyToastException(getSelfContext(), e, R.string.unknow_exception);
					}
				}
			});
			TaskManager.getInstance().executeTask(task);
		} else {
			OrderDBHelper.getInstance(InnmallAppContext.context).deleteOrder(order);
			MyToast.makeText(getSelfContext(), "删除订单成功", MyToast.LENGTH_SHORT).show();
			ArrayList<Order> orders = morders.getOrders();
			if (orders != null) {
				orders.remove(order);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Request codes for the order detail screen and the login screen, matched in onActivityResult.
	 */
	public static final int ACTIVITY_RESULT_ORDERSTATUS_CHANGE = 1;
	public static final int ACTIVITY_RETURN_LOGIN = 2;

	BroadcastReceiver loginReceiver;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the list stays as it was.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case ACTIVITY_RESULT_ORDERSTATUS_CHANGE:
			// The detail screen returns the possibly updated order and a flag saying whether it
			// was deleted.
			boolean deleteOrder = data.getBooleanExtra("deleteOrder", false);
			Order order = (Order) data.getSerializableExtra("order");

			if (order == null) {
				return;
			}

			if (morders == null) {
				return;
			}

			if (morders.getOrders() == null) {
				return;
			}
			ArrayList<Order> orders = morders.getOrders();
			for (int i = 0, max = orders.size(); i < max; i++) {
				Order tmp = orders.get(i);
				if (tmp == null)
					continue;
				// Server orders match by order id, while local entries can also match through
				// sameOrder's field rules; only the first match is updated.
				if (TextUtils.equals(tmp.getOrderId(), order.getOrderId())
						|| (tmp.isLocalOrder() && sameOrder(tmp, order))) {
					if (deleteOrder) {
						// The method returns right after removal, so the loop never continues over
						// the shortened list.
						orders.remove(i);

						adapter.setOrders(orders);
						adapter.notifyDataSetChanged();
						return;
					}
					if (order != null) {
						orders.set(i, order);
						adapter.setOrders(orders);
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
			break;
		case ACTIVITY_RETURN_LOGIN:
			if (data == null)
				return;
			// After a successful login the list is fetched again with the current cursor and mode.
			if (data.getBooleanExtra("loginSuccess", false)) {
				// 返回登录
				startOrderListTask();
			}
			break;
		}
	}

	class OrderListTaskCompleted implements InnmallTask.OnTaskFinishedListener<OrderListResult> {
		@Override
		public void onTaskFinish(OrderListResult result, InnmallTask task, Exception e) {
			// Cleared for every outcome, including failures, so scrolling can retry.
			scrollTask = false;
			if (result != null) {
				if (footView != null)
					footView.setVisibility(View.GONE);
				if (result.getStat() == 1) {

					// Same more-pages test as isMore in the loading listener, applied before the
					// cursor is overwritten.
					if (TextUtils.isEmpty(result.getSinceId()) == false && sinceId.equals(result.getSinceId()) == false
							&& "0".equals(result.getSinceId()) == false) {
						addListFootView();
					} else {
						havaMore = false;
					}

					// 返回的sinceId
					sinceId = result.getSinceId();

					Debug.log("OrderListActivity", "sinceId:" + sinceId);

					// An empty page leaves the current list alone: a toast appears if orders are
					// already shown, otherwise the empty view replaces the list.
					if (result.getOrders() == null || result.getOrders().size() <= 0) {
						if (morders.getOrders() != null && morders.getOrders().size() > 0) {
							MyToast.makeText(OrderListActivity.this, "您没有更多订单了", MyToast.LENGTH_SHORT).show();
						} else {
							showLoadSuccess();
							noOrder.setVisibility(View.VISIBLE);
							orderList_lv.setVisibility(View.GONE);
						}
						return;
					}

					showLoadSuccess();
					noOrder.setVisibility(View.GONE);
					orderList_lv.setVisibility(View.VISIBLE);

					// A pull-down swaps in the new page, which already contains the merged local
					// orders, while other modes append the page after what is shown.
					if (mRefreshMode == RefreshMode.PULL) {
						orderList_lv.onRefreshComplete();
						morders.setOrders(result.getOrders());
					} else {
						if (morders.getOrders() == null) {
							morders.setOrders(result.getOrders());
						} else {
							morders.getOrders().addAll(result.getOrders());
						}
					}
					// The adapter is created on the first page that has orders and reused after
					// that.
					if (adapter == null) {
						adapter = new OrderListAdapter(OrderListActivity.this);
						orderList_lv.setAdapter(adapter);
					}
					adapter.setOrders(morders.getOrders());
					// Opens the detail screen the same way a row click does, so returned changes
					// come back through onActivityResult.
					adapter.setOnCommentClickListener(new OrderListAdapter.OnCommentClickListener() {

						@Override
						public void onClick(Order order) {
							if (order.isLocalOrder()) {
								OrderDetailActivity.launchForResult(OrderListActivity.this, order,
										ACTIVITY_RESULT_ORDERSTATUS_CHANGE);
							} else {
								if (!TextUtils.isEmpty(order.getOutOid())) {
									OrderDetailActivity.launchForResult(OrderListActivity.this, order.getOutOid(),
											ACTIVITY_RESULT_ORDERSTATUS_CHANGE, 1);
								} else {
									OrderDetailActivity.launchForResult(OrderListActivity.this, order.getOrderId(),
											ACTIVITY_RESULT_ORDERSTATUS_CHANGE);
								}
							}
						}
					});
					adapter.notifyDataSetChanged();
				} else {
					String msg = "加载失败~";
					if (!TextUtils.isEmpty(result.getMsg())) {
						msg = result.getMsg();
					}
					// The full-screen failure view is used only when nothing is listed; otherwise
					// the shown orders remain.
					if (adapter == null || adapter.getCount() <= 0) {
						showLoadFail(msg, new RetryClick());
					}
					if (mRefreshMode == RefreshMode.PULL) {
						orderList_lv.onRefreshComplete();
						// Undoes the pull's reset to "0" so the next scroll continues from the
						// earlier cursor.
						sinceId = oldSinceId;
					}
				}
			} else {
				// No result means the task failed with an exception. Its message becomes a toast
				// when orders are shown and a failure page otherwise.
				String _ex = ExceptionHandler.MyToastException(OrderListActivity.this, e,
						getString(R.string.unknow_exception), false);
				if (adapter != null && adapter.getCount() > 0) {
					MyToast.makeText(OrderListActivity.this, _ex, MyToast.LENGTH_LONG).show();
				} else {
					showLoadFail(_ex, new RetryClick());
				}
				if (mRefreshMode == RefreshMode.PULL) {
					orderList_lv.onRefreshComplete();
					sinceId = oldSinceId;
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Hides the list, shows the loading view and repeats the fetch with the current cursor and
	 * mode.
	 */
	class RetryClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			OrderListActivity.this.orderList_lv.setVisibility(View.GONE);
			OrderListActivity.this.mNetBaseContainer.startLoading();
			OrderListActivity.this.startOrderListTask();
		}
	}

	class OnOrderClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
			clickedPosition = position;
			// The item is read through the list's own adapter, so the position maps correctly;
			// null items are ignored.
			Order order = (Order) parent.getAdapter().getItem(position);
			if (order == null) {
				return;
			}

			// Local orders are passed whole. Server orders are passed by outOid with the extra
			// argument 1 when one is present, and by order id otherwise.
			if (order.isLocalOrder()) {
				OrderDetailActivity.launchForResult(OrderListActivity.this, order, ACTIVITY_RESULT_ORDERSTATUS_CHANGE);
			} else {
				if (!TextUtils.isEmpty(order.getOutOid())) {
					OrderDetailActivity.launchForResult(OrderListActivity.this, order.getOutOid(),
							ACTIVITY_RESULT_ORDERSTATUS_CHANGE, 1);
				} else {
					OrderDetailActivity.launchForResult(OrderListActivity.this, order.getOrderId(),
							ACTIVITY_RESULT_ORDERSTATUS_CHANGE);
				}
			}
		}
	}

	class OnOrderLongClick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			Order order = (Order) parent.getAdapter().getItem(position);
			if (order != null) {
				CustomAlertDialog dialog = new CustomAlertDialog(getSelfContext());
				dialog.setTitle(order.getHotelName());
				dialog.setItems(new String[] { "删除订单" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							dialog.dismiss();
							// Server orders marked as not deletable show the server's reason, or a
							// default message, and stop; local orders skip this check.
							if (!order.isLocalOrder()) {
								if (order.getCanDel() == 0) {
									String msg = order.getDelDesc();
									if (TextUtils.isEmpty(msg)) {
										msg = "该订单暂时不可删除";
									}
									MyToast.makeText(getSelfContext(), msg, MyToast.LENGTH_LONG).show();
									return;
								}
							}
							delOrder(order);
						}
					}
				});
				dialog.show();
			}

			// Returning true consumes the long press so that the item click does not also fire.
			return true;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void mFinish() {
		finish();
		// The exit animation is applied after finish so that it replaces the default transition.
		ActivityAnimate.finishActivity(this);
	};

	/**
	 * Tap-to-load-more variant of scroll paging, which shows a progress dialog while the next page
	 * loads.
	 */
	class moreOrderClick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			if (havaMore) {
				mRefreshMode = RefreshMode.TAP;
				startOrderListTask(true);
			} else {
				MyToast.makeText(OrderListActivity.this, "您没有更多订单了", MyToast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Starts this screen with no extras and applies the app's enter animation.
	 */
	public static final void launch(Context context) {
		Intent intent = new Intent(context, OrderListActivity.class);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	private void addListFootView() {
	}

	@Override
	protected String getPageName() {
		// Page identifier this screen reports to the base activity.
		return "myorderlist";
	}
}
