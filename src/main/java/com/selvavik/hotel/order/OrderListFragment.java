/*
 * Shows the signed-in user's orders in a pull-to-refresh list split into four tabs: all, awaiting
 * payment, awaiting review and refund. Every fetch goes through startOrderListTask, which turns
 * the current tab into a status filter and sends a paged request keyed by sinceId.
 * OrderListTaskCompleted then replaces or extends morders according to mRefreshMode, advances
 * sinceId, and switches between the list, empty-state and error views. load resets the cursor and
 * the list, a pull resets only the cursor but keeps the old one for rollback, and reaching the
 * bottom fetches the next page. Login events, list-update events and detail-screen results trigger
 * a reload or edit the list in place.
 */
package com.selvavik.hotel.order;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.OrderListUpdateEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderComment;
import com.selvavik.hotel.protocol.model.OrderListResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.HotelDetailActivity;
import com.selvavik.hotel.view.InnFragment;
import com.selvavik.hotel.view.PhoneLoginCommitActivity;
import com.selvavik.hotel.webhacker.database.OrderDBHelper;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshBase;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshListView;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class OrderListFragment extends InnFragment implements
		View.OnClickListener {
	/**
	 * Request code for the order detail screen; its result carries a "deleteOrder" flag and the
	 * updated "order", which onActivityResult uses to remove or replace the matching row.
	 */
	public static final int ACTIVITY_RESULT_ORDERSTATUS_CHANGE = 1;
	/**
	 * Request code whose result carries "loginSuccess"; a true value starts a list request.
	 */
	public static final int ACTIVITY_RETURN_LOGIN = 2;

	/**
	 * ensureUI and onCreate use these injected views right after setContentView, so they must
	 * already be bound by then.
	 */
	@ViewInject(id = R.id.orderList_lv)
	PullToRefreshListView orderList_lv;
	@ViewInject(id = R.id.noOrder)
	View noOrder;
	@ViewInject(id = R.id.noOrder_tv)
	TextView noOrder_tv;
	@ViewInject(id = R.id.noimg)
	View noimg;
	@ViewInject(id = R.id.content_view)
	View content_view;
	@ViewInject(id = R.id.mNetBaseContainer)
	NetBaseContainer mNetBaseContainer;
	@ViewInject(id = R.id.login_arrow)
	View login_arrow;
	@ViewInject(id = R.id.login)
	View login;
	@ViewInject(id = R.id.titlebar)
	TitleBar titlebar;
	/**
	 * Loading footer added to the list while hidden; it is shown while a scroll-triggered page
	 * loads and hidden when any non-null result arrives.
	 */
	View footView;
	int clickedPosition = -1;
	OrderListAdapter adapter;
	/**
	 * Whether another page may exist; it gates scroll paging and is cleared when the server
	 * returns an empty, unchanged or "0" cursor.
	 */
	boolean havaMore = true;
	/**
	 * Paging cursor sent with each request; "0" asks for the first page, and each successful
	 * result replaces it with the server's next cursor.
	 */
	String sinceId = "0";
	/**
	 * Cursor saved before a pull resets sinceId to "0"; a failed pull restores it so scroll paging
	 * continues from the same place.
	 */
	String oldSinceId;
	String pageSize = "10";
	/**
	 * Holder whose order list backs the adapter; load swaps in an empty one, while the completion
	 * handler, delete callbacks and onActivityResult edit its list in place.
	 */
	OrderListResult morders;

	BroadcastReceiver loginReceiver;
	/**
	 * How the running request was started; the completion handler uses it to choose between
	 * replacing and appending, and to decide whether to jump back to the top.
	 */
	private RefreshMode mRefreshMode;
	/**
	 * Most recent list request; completions from any other task are ignored, so a late response
	 * from before a tab switch or pull cannot overwrite the list.
	 */
	private InnmallTask mCurrentListTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderListTaskCompleted = new OrderListTaskCompleted();
		ensureUI();

		EventBus.getDefault().register(this);

		if (!Constants.haveAccount()) {
			mNetBaseContainer.dismissErrorView();
			orderList_lv.setVisibility(View.GONE);
			noOrder_tv.setText("查看订单的最佳姿势就是\n\n噔噔噔噔~~");
			login_arrow.setVisibility(View.VISIBLE);
			login.setVisibility(View.VISIBLE);
			noOrder.setVisibility(View.VISIBLE);
			login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PhoneLoginCommitActivity.launch(getActivity());
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!Constants.haveAccount()) {
			mNetBaseContainer.dismissErrorView();
			orderList_lv.setVisibility(View.GONE);
			noOrder_tv.setText("查看订单的最佳姿势就是\n\n噔噔噔噔~~");
			noOrder.setVisibility(View.VISIBLE);
			login_arrow.setVisibility(View.VISIBLE);
			login.setVisibility(View.VISIBLE);
			login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PhoneLoginCommitActivity.launch(getActivity());
				}
			});

		} else {
			load();
		}
	}

	/**
	 * Full reload: the fresh empty result lets the completion handler append into an empty list,
	 * and TAP mode makes it scroll to the top. The content stays hidden behind the loading
	 * indicator until the request finishes.
	 */
	private void load() {
		morders = new OrderListResult();
		sinceId = "0";
		mRefreshMode = RefreshMode.TAP;
		startOrderListTask();
		content_view.setVisibility(View.GONE);
		mNetBaseContainer.startLoading();
	}

	OrderListTaskCompleted orderListTaskCompleted;

	public void startOrderListTask() {
		startOrderListTask(false);
	}

	/**
	 * TAB_ALL matches no case, so the status stays empty. isShortOrder only controls the progress
	 * dialog; the no-argument overload passes false, so ordinary loads show none.
	 */
	public void startOrderListTask(boolean isShortOrder) {
		String status = "";
		switch (_currentTab) {
		case TAB_WAIT_PAY:
			status = "wait_paid";
			break;
		case TAB_WAIT_COMMENT:
			status = "wait_evaluate";
			break;
		case TAB_REFUND:
			status = "refund";
			break;
		}
		OrderListTask task = new OrderListTask(getActivity(), "正在获取订单列表", pageSize,
				sinceId, status);
		task.setShowDialog(isShortOrder);
		task.setCareActivityDestroy(true);
		// On a successful response this re-enables paging after a pull or when no orders are held
		// yet, and replaces a null order list with an empty one.
		task.addOnTaskLoadingListener(new InnmallTask.OnTaskLoadingListener<OrderListResult>() {
			@Override
			public void onTaskLoading(OrderListResult result, InnmallTask task,
					Exception e) {
				if (result != null && result.getStat() == 1) {
					if (mRefreshMode == RefreshMode.PULL
							|| morders.getOrders() == null
							|| morders.getOrders().size() <= 0) {
						havaMore = true;
					}

					try {
						if (result.getOrders() == null) {
							result.setOrders(new ArrayList<Order>());
						}

						if (!TextUtils.isEmpty(result.getSinceId())
								&& !sinceId.equals(result.getSinceId())) {
							"0".equals(result.getSinceId());
						}
					} catch (Exception ex) {

					}
				}
			}
		});
		// Stored in mCurrentListTask before execution so the finish handler's identity check
		// recognises this task as current.
		task.addOnTaskFinishedListener(new OrderListTaskCompleted());
		mCurrentListTask = task;
		TaskManager.getInstance().executeTask(task);
	}

	@SuppressLint("InflateParams")
	private void ensureUI() {
		setContentView(R.layout.order_list_fragment);
		titlebar.setTitle("订单");

		footView = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_loading_view, null);
		footView.setVisibility(View.GONE);
		orderList_lv.getRefreshableView().addFooterView(footView);
		orderList_lv.getRefreshableView().setOnItemClickListener(
				new OnOrderClick());
		// Transparent selector and no dividers, so rows are drawn only by the adapter's own
		// layouts.
		orderList_lv.getRefreshableView().setSelector(R.color.transparent);

		orderList_lv.getRefreshableView().setOnItemLongClickListener(onLongClick);

		orderList_lv.getRefreshableView().setDividerHeight(0);
		orderList_lv.getRefreshableView().setDivider(
				getResources().getDrawable(R.color.transparent));
		orderList_lv.getRefreshableView().setFooterDividersEnabled(false);

		// A pull saves the cursor, restarts from "0" in PULL mode, and the finish handler then
		// replaces the list instead of appending.
		orderList_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mRefreshMode = RefreshMode.PULL;
				oldSinceId = sinceId;
				sinceId = "0";
				startOrderListTask();
			}
		});

		orderList_lv.getRefreshableView().setOnScrollListener(
				new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						if (!scrollTask && totalItemCount > 0 && havaMore) {
							if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
								mRefreshMode = RefreshMode.SCROLL;
								footView.setVisibility(View.VISIBLE);
								startOrderListTask();
								scrollTask = true;
							}
						}
					}
				});

		// All four tab containers share onClick, which switches the tab and reloads.
		ll_tabAll.setOnClickListener(this);
		ll_tabWaitPay.setOnClickListener(this);
		ll_tabWaitComment.setOnClickListener(this);
		ll_tabRefund.setOnClickListener(this);
	}

	/**
	 * True while a scroll-triggered page request is outstanding; cleared on every completion of
	 * the current task, whatever its outcome.
	 */
	boolean scrollTask;

	/**
	 * Tab ids held in _currentTab; they choose the status filter, the highlighted header and the
	 * empty-state text.
	 */
	private static final int TAB_ALL = 1;
	private static final int TAB_WAIT_PAY = 2;
	private static final int TAB_WAIT_COMMENT = 3;
	private static final int TAB_REFUND = 4;
	private static final int Type_ALL = 0;
	private static final int Type_PAY = 1;
	private static final int Type_COMMENT = 2;
	private static final int Type_REFUND = 3;
	private int _currentTab = TAB_ALL;

	/**
	 * Each tab has a clickable container, an indicator bar and a label; updateTab toggles the
	 * indicator and the label colour.
	 */
	@ViewInject(id = R.id.ll_tabAll)
	View ll_tabAll;
	@ViewInject(id = R.id.indicator_tabAll)
	View indicator_tabAll;
	@ViewInject(id = R.id.tv_tabAll)
	TextView tv_tabAll;

	@ViewInject(id = R.id.ll_tabWaitPay)
	View ll_tabWaitPay;
	@ViewInject(id = R.id.indicator_tabWaitPay)
	View indicator_tabWaitPay;
	@ViewInject(id = R.id.tv_tabWaitPay)
	TextView tv_tabWaitPay;

	@ViewInject(id = R.id.ll_tabWaitComment)
	View ll_tabWaitComment;
	@ViewInject(id = R.id.indicator_tabWaitComment)
	View indicator_tabWaitComment;
	@ViewInject(id = R.id.tv_tabWaitComment)
	TextView tv_tabWaitComment;

	@ViewInject(id = R.id.ll_tabRefund)
	View ll_tabRefund;
	@ViewInject(id = R.id.indicator_tabRefund)
	View indicator_tabRefund;
	@ViewInject(id = R.id.tv_tabRefund)
	TextView tv_tabRefund;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tabAll:
			_currentTab = TAB_ALL;
			break;
		case R.id.ll_tabWaitPay:
			_currentTab = TAB_WAIT_PAY;
			break;
		case R.id.ll_tabWaitComment:
			_currentTab = TAB_WAIT_COMMENT;
			break;
		case R.id.ll_tabRefund:
			_currentTab = TAB_REFUND;
			break;
		}
		updateTab();
	}

	/**
	 * Colours only the selected label, shows only its indicator, then restarts from the first page
	 * with the new status filter.
	 */
	private void updateTab() {
		int selectedColor = getResources().getColor(R.color.v5_txt_black);
		int unselectedColor = getResources().getColor(R.color.v5_txt_light_gray);
		tv_tabAll.setTextColor(_currentTab == TAB_ALL ? selectedColor
				: unselectedColor);
		tv_tabWaitPay.setTextColor(_currentTab == TAB_WAIT_PAY ? selectedColor
				: unselectedColor);
		tv_tabWaitComment
				.setTextColor(_currentTab == TAB_WAIT_COMMENT ? selectedColor
						: unselectedColor);
		tv_tabRefund.setTextColor(_currentTab == TAB_REFUND ? selectedColor
				: unselectedColor);
		indicator_tabAll
				.setVisibility(_currentTab == TAB_ALL ? View.VISIBLE
						: View.GONE);
		indicator_tabWaitPay.setVisibility(_currentTab == TAB_WAIT_PAY ? View.VISIBLE
				: View.GONE);
		indicator_tabWaitComment
				.setVisibility(_currentTab == TAB_WAIT_COMMENT ? View.VISIBLE
						: View.GONE);
		indicator_tabRefund
				.setVisibility(_currentTab == TAB_REFUND ? View.VISIBLE
						: View.GONE);
		load();
	}

	private void mergeOrder_old(ArrayList<Order> result) {
		ArrayList<Order> listOrder = OrderDBHelper.getInstance(getActivity())
				.getTop20ValideOrder();

		if (listOrder == null || listOrder.size() <= 0) {
			return;
		}

		if (result.size() <= 0) {
			result.addAll(listOrder);
			return;
		}

		int list1Size = listOrder.size();
		int list2Size = result.size();
		int list3Size = list1Size + list2Size;

		ArrayList<Order> list3 = new ArrayList<Order>(list3Size);

		int k = 0;
		int i = 0;
		for (int j = 0; j < list3Size; j++) {
			Order order1 = null;
			Order order2 = null;
			if (i >= 0 && i < list1Size) {
				order1 = listOrder.get(i);
			}

			if (k >= 0 && k < list2Size) {
				order2 = result.get(k);
			}

			String t1 = order1 == null ? "" : order1.getCreateTime();
			String t2 = order2 == null ? "" : order2.getCreateTime();
			boolean r = t1.compareTo(t2) >= 0;
			if (r) {
				if (order1 != null) {
					list3.add(order1);
					i++;
				}
			} else {
				if (order2 != null) {
					list3.add(order2);
					k++;
				}
			}
		}

		result.clear();
		result.addAll(list3);
	}

	/**
	 * Matches orders by priority: orderId when both are non-empty, otherwise outOid plus check-in
	 * date, otherwise hotel id plus check-in date. Removing '/' and '-' lets the same date written
	 * with different separators compare equal. A null on either side gives false, and the later
	 * branches need a non-null check-in on both orders.
	 */
	private boolean sameOrder(Order source, Order target) {
		if (source == null || target == null) {
			return false;
		}

		if (!(TextUtils.isEmpty(source.getOrderId()) || TextUtils
				.isEmpty(target.getOrderId()))) {
			return TextUtils.equals(source.getOrderId(), target.getOrderId());
		}

		if (!(TextUtils.isEmpty(source.getOutOid()) || TextUtils
				.isEmpty(target.getOutOid()))) {
			return TextUtils.equals(source.getOutOid(), target.getOutOid())
					&& TextUtils.equals(
							source.getCheckIn().replace("/", "").replace("-",
									""),
							target.getCheckIn().replace("/", "").replace("-", ""));
		}

		return TextUtils.equals(source.getHid(), target.getHid())
				&& TextUtils.equals(source.getCheckIn().replace("/", "")
						.replace("-", ""), target.getCheckIn().replace("/", "")
						.replace("-", ""));
	}

	/**
	 * 将target插入到orders的result位置，其后的元素依次后移；插入位置超出orders范围时，可以选择追加到末尾还是丢弃。
	 * 
	 * @param orders
	 *            订单集合
	 * @param target
	 *            要插入集合中的订单
	 * @param result
	 *            插入位置
	 * @param dropFlag
	 *            超出范围时：true丢弃~false追加到集合末尾
	 */
	private boolean insertOrder(ArrayList<Order> orders, Order target,
			int result, boolean dropFlag) {
		if (target != null && orders != null && orders.size() > 0 && result >= 0) {
			if (result < orders.size()) {// 插入位置在集合范围内
				int size = orders.size();
				for (int i = result; i < size; i++) {
					Order temp = orders.get(i);
					orders.set(i, target);
					target = temp;
				}
				if (target != null) {
					// 最后一个被挤出的元素追加到末尾
					orders.add(target);
					return true;
				}
			} else if (!dropFlag) {// 如果不需要丢弃
				// 直接追加到末尾
				orders.add(target);
				return true;
			}
		}
		return false;
	}

	/**
	 * Local orders with booking type 0 are deleted from the local database with no request. All
	 * other orders go through DeleteOrderTask, and a row leaves the list only after the server
	 * returns stat 1. Removal uses List.remove(Object), so the first element equal to the order is
	 * dropped.
	 */
	private void delOrder(final Order order) {
		if (order.getBookingType() == 0
				&& order.isLocalOrder()) {
			OrderDBHelper.getInstance(InnmallAppContext.context).deleteOrder(
					order);
			MyToast.makeText(getActivity(), "删除订单成功", MyToast.LENGTH_SHORT)
					.show();
			ArrayList<Order> morderList = morders.getOrders();
			if (morderList != null) {
				morderList.remove(order);
				adapter.notifyDataSetChanged();
			}
			return;
		}
		DeleteOrderTask deleteOrderTask = new DeleteOrderTask(getActivity(),
				"正在删除订单", order);
		deleteOrderTask
				.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {
					@Override
					public void onTaskFinish(BaseModel result, InnmallTask task,
							Exception e) {
						// A null result means the request failed, so the exception is passed to
						// ExceptionHandler for the toast.
						if (result != null) {
							if (result.getStat() == 1) {
								MyToast.makeText(getActivity(), "删除订单成功",
										MyToast.LENGTH_SHORT).show();
								// 刷新订单列表
								ArrayList<Order> orderList = morders
										.getOrders();
								if (orderList != null) {
									orderList.remove(order);
									adapter.notifyDataSetChanged();
								}
							} else if (!TextUtils.isEmpty(result.getMsg())) {
								MyToast.makeText(getActivity(),
										result.getMsg(), MyToast.LENGTH_LONG)
										.show();
							} else {
								MyToast.makeText(getActivity(), "出现错误，请稍后重试",
										MyToast.LENGTH_SHORT).show();
							}
						} else {
							ExceptionHandler.MyToastException(getActivity(),
									e, R.string.unknow_exception);
						}
					}
				});
		TaskManager.getInstance().executeTask(deleteOrderTask);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_RESULT_ORDERSTATUS_CHANGE:
				boolean isDelete = data.getBooleanExtra("deleteOrder", false);
				Order componentOrder = (Order) data
						.getSerializableExtra("order");
				if (componentOrder != null && morders != null
						&& morders.getOrders() != null) {
					ArrayList<Order> list = morders.getOrders();
					for (int i = 0; i < list.size(); i++) {
						Order order = list.get(i);
						if (order != null
								&& (TextUtils.equals(order.getOrderId(),
										componentOrder.getOrderId()) || (order
										.isLocalOrder() && sameOrder(order,
										componentOrder)))) {
							if (isDelete) {
								list.remove(i);
								adapter.setOrders(list);
								adapter.notifyDataSetChanged();
							} else {
								if (componentOrder != null) {
									list.set(i, componentOrder);
									adapter.setOrders(list);
									adapter.notifyDataSetChanged();
								}
							}
							break;
						}
					}
				}
				break;
			case ACTIVITY_RETURN_LOGIN:
				if (data != null
						&& data.getBooleanExtra("loginSuccess", false)) {
					startOrderListTask();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Factory returning a new instance with no arguments; the context is not read.
	 */
	public static OrderListFragment create(Context context) {
		OrderListFragment fragment = new OrderListFragment();
		return fragment;
	}

	/**
	 * greenrobot EventBus calls onEventMainThread methods on the main thread; a successful login
	 * reloads from the first page.
	 */
	public void onEventMainThread(PhoneLoginCommitActivity.LoginFinishEvent event) {
		if (event == null)
			return;
		if (event.success) {
			load();
		}
	}

	/**
	 * Reloads only with an account; load replaces morders with a fresh empty result either way.
	 */
	public void onEventMainThread(OrderListUpdateEvent event) {
		if (event != null) {
			if (Constants.haveAccount()) {
				morders = null;
				load();
			}
		}
	}

	/**
	 * Opens the detail screen for a result under ACTIVITY_RESULT_ORDERSTATUS_CHANGE. Local orders
	 * pass the whole Order, remote orders with an outOid pass it with flag 1, and the rest pass
	 * orderId. The footer was added with no data, so its getItem is null and a tap on it returns
	 * early.
	 */
	class OnOrderClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			clickedPosition = position;
			Order order = (Order) parent.getAdapter().getItem(position);
			if (order == null) {
				return;
			}
			if (order.isLocalOrder()) {
				OrderDetailActivity.launchForResult(getActivity(), order,
						ACTIVITY_RESULT_ORDERSTATUS_CHANGE);
			} else {
				if (!TextUtils.isEmpty(order.getOutOid())) {
					OrderDetailActivity.launchForResult(getActivity(),
							order.getOutOid(),
							ACTIVITY_RESULT_ORDERSTATUS_CHANGE,
							1);
				} else {
					OrderDetailActivity.launchForResult(getActivity(),
							order.getOrderId(),
							ACTIVITY_RESULT_ORDERSTATUS_CHANGE);
				}
			}
		}
	}

	/**
	 * Ignores completions from any task except the current one. A TAP load scrolls back to the top
	 * after 100 ms, posted so it runs after the adapter update below. scrollTask is cleared
	 * whatever the outcome, so scrolling can trigger another attempt.
	 */
	class OrderListTaskCompleted implements
			InnmallTask.OnTaskFinishedListener<OrderListResult> {
		@Override
		public void onTaskFinish(OrderListResult result, InnmallTask task,
				Exception e) {
			if (task != mCurrentListTask) {
				return;
			}
			if (mRefreshMode == RefreshMode.TAP) {
				orderList_lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						orderList_lv.getRefreshableView().setSelection(0);
					}
				}, 100);
			}
			scrollTask = false;

			if (result != null) {
				if (footView != null) {
					footView.setVisibility(View.GONE);
				}
				// Paging ends when the returned cursor is empty, equals the one just sent, or is
				// "0". For example, sending "0" and getting "25" keeps paging on and moves sinceId
				// to "25"; a later reply of "25" turns paging off.
				if (result.getStat() == 1) {
					if (TextUtils.isEmpty(result.getSinceId())
							|| sinceId.equals(result.getSinceId())
							|| ("0".equals(result.getSinceId()))) {
						havaMore = false;
					} else {
						addListFootView();
					}
					sinceId = result.getSinceId();

					Debug.log("OrderListActivity", "sinceId:" + sinceId);

					if (result.getOrders() != null
							&& result.getOrders().size() > 0) {
						mNetBaseContainer.dismissErrorView();
						content_view.setVisibility(View.VISIBLE);
						noOrder.setVisibility(View.GONE);
						orderList_lv.setVisibility(View.VISIBLE);

						// Only a pull replaces the loaded list. TAP and SCROLL results are
						// appended unless no list exists yet, which is why load() starts from an
						// empty list.
						if (mRefreshMode == RefreshMode.PULL) {
							orderList_lv.onRefreshComplete();
							morders.setOrders(result.getOrders());
						} else if (morders.getOrders() == null) {
							morders.setOrders(result.getOrders());
						} else {
							morders.getOrders().addAll(result.getOrders());
						}
						// The adapter is created on the first non-empty page and reused
						// afterwards; every update passes it the shared morders list.
						if (adapter == null) {
							adapter = new OrderListAdapter(getActivity());
							adapter.setOnOptionClickListener(onOrderOptionClick);
							orderList_lv.setAdapter(adapter);
						}
						adapter.setOrders(morders.getOrders());
						adapter.notifyDataSetChanged();
					} else {
						// A fresh load or tab switch, or having no rows at all, shows the tab's
						// empty-state text; a pull or scroll that returns nothing while rows are
						// shown only raises a toast.
						if (morders.getOrders() == null
								|| morders.getOrders().size() <= 0
								|| mRefreshMode == RefreshMode.TAP) {
							mNetBaseContainer.dismissErrorView();
							content_view.setVisibility(View.VISIBLE);
							String noOrderStr = "";
							switch (_currentTab) {
							case TAB_ALL:
								noOrderStr = "您还没有订单~";
								break;
							case TAB_WAIT_PAY:
								noOrderStr = "您还没有待支付订单~";
								break;
							case TAB_WAIT_COMMENT:
								noOrderStr = "您还没有待评价订单~";
								break;
							case TAB_REFUND:
								noOrderStr = "您还没有退款订单~";
								break;
							}
							noOrder_tv.setText(noOrderStr);
							noimg.setVisibility(View.VISIBLE);
							noOrder.setVisibility(View.VISIBLE);
							orderList_lv.setVisibility(View.GONE);
						} else {
							MyToast.makeText(getActivity(), "您没有更多订单了",
									MyToast.LENGTH_SHORT).show();
						}
					}
				} else {
					// For a non-success stat, the server's message or a default is used. The
					// full-screen error with retry appears only when no rows are visible. A failed
					// pull ends the refresh animation and restores the saved cursor.
					String msg = !TextUtils.isEmpty(result.getMsg()) ? result
							.getMsg() : "加载失败~";
					if (adapter == null || adapter.getCount() <= 0
							|| content_view.getVisibility() != View.VISIBLE) {
						mNetBaseContainer.showErrorMsg(msg, new RetryClick());
					}
					if (mRefreshMode == RefreshMode.PULL) {
						orderList_lv.onRefreshComplete();
						sinceId = oldSinceId;
					}
				}
			} else {
				// A thrown exception shows as a toast when rows are on screen, otherwise as the
				// full-screen error; a failed pull is rolled back in the same way.
				String msg = ExceptionHandler.MyToastException(getActivity(),
						e, getString(R.string.unknow_exception), false);
				if (adapter != null && adapter.getCount() > 0
						&& content_view.getVisibility() == View.VISIBLE) {
					MyToast.makeText(getActivity(), msg, MyToast.LENGTH_LONG)
							.show();
				} else {
					mNetBaseContainer.showErrorMsg(msg, new RetryClick());
				}
				if (mRefreshMode == RefreshMode.PULL) {
					orderList_lv.onRefreshComplete();
					sinceId = oldSinceId;
				}
			}
		}
	}

	private void addListFootView() {
	}

	/**
	 * Shows loading and re-sends with the current cursor and mode; after a failed load, sinceId is
	 * still "0" and the list is empty, so the first page is fetched again.
	 */
	class RetryClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			orderList_lv.setVisibility(View.GONE);
			content_view.setVisibility(View.GONE);
			mNetBaseContainer.startLoading();
			startOrderListTask();
		}
	}

	class moreOrderClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (havaMore) {
				mRefreshMode = RefreshMode.TAP;
				startOrderListTask(true);
			} else {
				MyToast.makeText(getActivity(), "您没有更多订单了",
						MyToast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Handles only the "reBooking" option: it logs an analytics event and opens hotel detail with
	 * a Hotel carrying just the order's hotel name and id.
	 */
	private OrderListAdapter.OnOptionClickListener onOrderOptionClick = new OrderListAdapter.OnOptionClickListener() {
		@Override
		public void onClick(Order order, OrderComment opt) {
			if (opt != null && "reBooking".equals(opt.getType())) {
				MA.onEvent("orderAgain");
				Hotel h = new Hotel();
				h.setName(order.getHotelName());
				h.setHid(order.getHid());
				HotelDetailActivity.launch(getActivity(), h);
			}
		}
	};

	/**
	 * Orders with status 0 get no dialog. Returning true consumes every long press, so an item
	 * click does not also fire. Remote orders with canDel 0 show their delDesc or a default
	 * message instead of being deleted.
	 */
	AdapterView.OnItemLongClickListener onLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			final Order order = (Order) parent.getAdapter().getItem(position);
			if (order != null && order.getStatus() != 0) {
				final String[] selectColumn = { "删除订单" };
				CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
				dialog.setTitle(order.getHotelName());
				dialog.setItems(selectColumn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									dialog.dismiss();
									MA.onEventLabel("orderDelete.From", "订单列表-删除");
									if (!order.isLocalOrder()
											&& order.getCanDel() == 0) {
										String delDesc = order.getDelDesc();
										if (TextUtils.isEmpty(delDesc)) {
											delDesc = "该订单暂时不可删除";
										}
										MyToast.makeText(getActivity(),
												delDesc, MyToast.LENGTH_LONG)
												.show();
									} else {
										delOrder(order);
									}
									break;
								default:
									break;
								}
							}
						});
				dialog.show();
			}
			return true;
		}
	};

	/**
	 * TAP means a fresh or button-started load with a jump to the top, PULL replaces the list, and
	 * SCROLL appends the next page.
	 */
	private enum RefreshMode {
		TAP, PULL, SCROLL
	}

	@Override
	protected String getPageName() {
		return "orderlistFragment";
	}
}
