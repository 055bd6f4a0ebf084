/*
 * Shows the signed-in card's account transactions as a paged list that can be filtered to all,
 * income or pay entries through a popup under the title. Every load goes through showList, which
 * runs a BillingListTask. A successful result is posted as a BillingListEvent and handled in
 * onEventMainThread, which appends rows to the shared billings list, advances currentPage and
 * decides whether the load-more footer stays. Pull-to-refresh, a type choice and the footer button
 * all call showList again; the first two empty billings and set currentPage to 1 beforehand.
 * Tapping a row opens BillingDetailsActivity with that row's Billing.
 */
package com.selvavik.hotel.balance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.Billing;
import com.selvavik.hotel.model.BillingListModel;
import com.selvavik.hotel.model.UserBalanceDetail;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewHolder;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshBase;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户明细  
 */
public class AccountDetailsActivity extends InnBaseActivity implements View.OnClickListener{

	@ViewInject(id = R.id.ll_content)
	LinearLayout ll_content;
	@ViewInject(id = R.id.lv_accountDetails)
	PullToRefreshListView list_view;
	@ViewInject(id=R.id.none)
    View none;
	/**
	 * Reads the billings field on every call, so replacing that list and calling
	 * notifyDataSetChanged is enough to redraw.
	 */
	BalanceAdapter adapter;
	/**
	 * Load-more footer. It is set to GONE only just before it is removed from the list, and
	 * resetMore relies on that to know it must add it back.
	 */
	private View more;

	/**
	 * Page size and type codes are strings because they are passed straight through to the
	 * request. TYPE_INCOME and TYPE_PAY are also compared with each Billing's direction when rows
	 * are drawn.
	 */
	static final String PAGE_SIZE = "15";
	static final String TYPE_ALL = "";//全部
	static final String TYPE_INCOME = "101";//收入
	static final String TYPE_PAY = "102";//支出
	static final String DIALOG_MESSAGE = "正在加载中";
	/**
	 * Built on the first title tap and reused after that; the three TextViews and metrics are
	 * filled at the same moment.
	 */
	PopupWindow pop;
	TextView tv_all;
	TextView tv_in;
	TextView tv_out;
	DisplayMetrics metrics;
	

	private String cardNum = "";//卡号
	private String currentType = "";//当前类型：收入、支出、全部
	/**
	 * Both are -1 until startLoading runs. After that, currentPage is the next page to request and
	 * totalPage is the page count from the last successful response.
	 */
	private int currentPage = -1;
	private int totalPage = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_details);
		// Read once here and sent with every page request this activity makes.
		cardNum = Preferences.getUser().getCardno();
		currentType = TYPE_ALL;
		adapter = new BalanceAdapter();
		// Must come before the first load, or the BillingListEvent posted on success would not
		// reach onEventMainThread.
		EventBus.getDefault().register(getActivity());
		initUI();
		startLoading();
	}
	

	private void initUI() {
		setTitle(getString(R.string.detail));
		setLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The popup's dismiss listener restores this same value 2, while opening the popup sets 1.
		setArrowOrientation(2);

		//弹出选择账户类型窗口
		initPop();
		//下拉刷新控件
		list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Refresh restarts from page 1 and empties the list before requesting. It passes
				// false, so no loading dialog appears; onEventMainThread or the failure branch
				// ends the refresh indicator.
				currentPage = 1;
				more.setVisibility(View.INVISIBLE);
				// A new list replaces the old one instead of clearing it, which works because the
				// adapter reads the field each time.
				billings = new ArrayList<Billing>();
				adapter.notifyDataSetChanged();
				showList(currentType, String.valueOf(currentPage), false);
			}
		});
		//加载更多控件
		more = LayoutInflater.from(this).inflate(R.layout.orderlist_footview,
				null);
		more.findViewById(R.id.moreOrder).setOnClickListener(
				new moreClickListener());
		View moreOrder = more.findViewById(R.id.moreOrder);
		moreOrder.setBackgroundDrawable(ThemeUtility.getDrawable(getActivity(),
				"inn_union_round_btn_fillstyle_selector",
				R.drawable.inn_union_round_btn_fillstyle_selector));
		moreOrder.setOnClickListener(new moreClickListener());

		more.setVisibility(View.INVISIBLE);
		// Added once here. onEventMainThread removes it after the last page, and resetMore adds it
		// back.
		list_view.getRefreshableView().addFooterView(more);
		
		list_view.setAdapter(adapter);
	}
	
	public void initPop() {
		titlebar.title().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupWindow();
				setArrowOrientation(1);
			}
		}); 
	}


	@Override
	public void onClick(View v) {
		// Only the three popup entries register this listener. Each entry picks a type, retitles
		// the page and closes the popup, then the shared code below reloads from page 1 with a
		// dialog.
		switch (v.getId()) {
		case R.id.pop_tvbt_all:
			setTitle(getString(R.string.detail));
			if (pop != null) {
				pop.dismiss();
			}
			currentType = TYPE_ALL;
			break;
		case R.id.pop_tvbt_in:
			setTitle(getString(R.string.item_income));
			if(pop != null){
				pop.dismiss();
			}
			currentType = TYPE_INCOME;
			break;
		case R.id.pop_tvbt_out:
			setTitle(getString(R.string.item_pay));
			if(pop != null){
				pop.dismiss();
			}
			currentType = TYPE_PAY;
			break;
		}
		
		billings = new ArrayList<Billing>();
		adapter.notifyDataSetChanged();
        // A GONE footer has already been removed from the list. It stays GONE so that resetMore
        // re-adds it when the result arrives.
        if(more.getVisibility()!=View.GONE){
        	more.setVisibility(View.INVISIBLE);
        }
		
		currentPage = 1;
		showList(currentType, String.valueOf(currentPage), true);
	}


	private void startLoading() {
		currentType = TYPE_ALL;
		currentPage = 1;
		showList(currentType, String.valueOf(currentPage), true);
	}


	/**
	 * type must equal one of the three type constants, because only those branches create a task.
	 * Example: TYPE_PAY with pageIdx "2" requests the second page of 15 pay entries for cardNum.
	 */
	public void showList(String type,String pageIdx,boolean isShowDialog) {
		currentType = type;
		BillingListTask task = null;
		if(type.equals(TYPE_ALL)){//查询当前的收入支出所有记录
			task = new BillingListTask(getActivity(), DIALOG_MESSAGE, cardNum,
				pageIdx, PAGE_SIZE, TYPE_ALL);
		} else if(type.equals(TYPE_INCOME)){//查询当前的收入
			task = new BillingListTask(getActivity(), DIALOG_MESSAGE, cardNum,
					pageIdx, PAGE_SIZE, TYPE_INCOME);
		} else if(type.equals(TYPE_PAY)){//查询当前的支出
			task = new BillingListTask(getActivity(), DIALOG_MESSAGE, cardNum,
					pageIdx, PAGE_SIZE, TYPE_PAY);
		}
		task.setShowDialog(isShowDialog);
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BillingListModel>() {

			@Override
			public void onTaskFinish(BillingListModel t, InnmallTask task,
					Exception ep) {
				// On success the model is posted rather than handled here, so list changes happen
				// in onEventMainThread on the main thread. On failure the footer is hidden, any
				// running refresh is ended and the response message is shown.
				if (t.getStat() == 1) {//成功
					EventBus.getDefault().post(new BillingListEvent(t));
				} else {//失败
					more.setVisibility(View.INVISIBLE);
					if (list_view.isRefreshing()) {
						list_view.onRefreshComplete();
					}
					Toast.makeText(getActivity(), t.getMsg(),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		TaskManager.getInstance().executeTask(task);
	}
	

	
	@Override
	protected void mFinish() {
		super.mFinish();
		ActivityAnimate.finishActivity(this);
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, AccountDetailsActivity.class);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	/**
	 * 查询当前的收入支出所有记录的回调 
	 * @param event
	 */

	public void onEventMainThread(BillingListEvent event) {
		
		if (list_view.isRefreshing()) {
			list_view.onRefreshComplete();
		}
		List<Billing> list = event.getModel().getBillings();
		// The page count must be a decimal integer string, since parseInt throws otherwise.
		totalPage = Integer.parseInt(event.getModel().getPageCount());
		// currentPage only advances on a non-empty page. Trace with page count 3: page 1 returns
		// 15 rows, currentPage becomes 2, and 2 < 3 shows the footer. The footer then loads page
		// 2, currentPage becomes 3, 3 < 3 fails, and the footer is hidden and removed.
		if(list!=null && list.size()>0){
			currentPage++;
			billings.addAll(list);
			adapter.notifyDataSetChanged();
		}
		// resetMore first puts back a footer that was removed earlier, so the decision below
		// starts from an attached footer.
		resetMore();
		if(currentPage<totalPage){
			more.setVisibility(View.VISIBLE);
		}else{
			more.setVisibility(View.GONE);
			list_view.getRefreshableView().removeFooterView(more);
		}
		
		// The empty view takes the list's place when nothing has been loaded for the current type.
		if(billings.size()>0){
			list_view.setVisibility(View.VISIBLE);
			none.setVisibility(View.GONE);
		}else{
			list_view.setVisibility(View.GONE);
			none.setVisibility(View.VISIBLE);
		}
		
	}

	/**
    * 显示类型选择框popupWindow
     */
	public void showPopupWindow(){
		// Created once; later calls reuse pop and metrics. The width is half the screen and the
		// drop-down x offset a quarter, so a 1080 px wide screen gives 540 px and 270 px.
		if(pop==null){
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			View pop_view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_account_details, null);
			pop = new PopupWindow(pop_view, metrics.widthPixels/2, ViewGroup.LayoutParams.WRAP_CONTENT,true);
			tv_all = (TextView) pop_view.findViewById(R.id.pop_tvbt_all);
			tv_in = (TextView) pop_view.findViewById(R.id.pop_tvbt_in);
			tv_out = (TextView) pop_view.findViewById(R.id.pop_tvbt_out);
			tv_all.setOnClickListener(this);
			tv_in.setOnClickListener(this);
			tv_out.setOnClickListener(this);
			
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					setArrowOrientation(2);
				}
			});
			pop.setFocusable(true);
			pop.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		}
		pop.showAsDropDown(titlebar.title(), metrics.widthPixels/4, 0);
	}
	
	/**
	 * 加载更多账户明细
	 */
	class moreClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The button is hidden while loading so it cannot be pressed twice. currentPage already
			// names the next page: onEventMainThread advanced it when the last page arrived.
			more.setVisibility(View.INVISIBLE);
			showList(currentType, String.valueOf(currentPage), true);
		}
	}
	
	/**
	 * 低端加载“加载更多”按钮可见时，重设listview的一些属性
	 */
	public void resetMore() {
		// GONE marks a footer that onEventMainThread removed. It is made visible and added back so
		// the caller can decide again.
		if (more.getVisibility() == View.GONE) {
			more.setVisibility(View.VISIBLE);
			list_view.getRefreshableView().addFooterView(more);
		}
	}
	
	

	/**
	 * Task whose result is the user's balance detail from the protocol layer. It gives the
	 * superclass only a context and false, with no dialog message.
	 */
	static class DetailTask extends InnmallTask<UserBalanceDetail> {

		public DetailTask(Context context) {
			super(context, false);
		}

		@Override
		protected UserBalanceDetail onTaskLoading() throws Exception {
			return InmallProtocol.userBalanceDetail();
		}

	}
	
	
	
	
	/**
	 * 对应账户详情listview的adapter
	 */

	private List<Billing> billings = new ArrayList<Billing>();
	
	/**
	 * Draws one row per Billing from the activity's billings field.
	 */
	class BalanceAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if(billings==null){
				return 0;
			}else{
				return Util.getListSize(billings);
			}
		}

		@Override
		public Object getItem(int position) {
			return billings.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// Inflates a row only when no recycled view is passed in.
			if (convertView == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.balance_detail_item, null);
			}
			holder = ViewHolder.get(view);
			final Billing billing = (Billing) getItem(position);
			if(billing!=null){
				holder.setText(R.id.trade_tv, billing.getSource());
				holder.setText(R.id.time_tv, TimeUtil.longToDate(billing.getCreateTime()));
				TextView tv_money = (TextView) holder.getView(R.id.money_tv);
				if(tv_money!=null){
					// The amount is signed and coloured by direction: TYPE_INCOME gives, for
					// example, +20元 in coral yellow and TYPE_PAY gives -20元 in black text. An
					// empty amount clears the text.
					if(!TextUtils.isEmpty(billing.getAmounts())){
						String amount = billing.getAmounts();
						if(billing.getDirection().equals(TYPE_INCOME)){
							tv_money.setTextColor(getResources().getColor(R.color.coralyellow));
							tv_money.setText("+"+amount+"元");
						}else if(billing.getDirection().equals(TYPE_PAY)){
							tv_money.setTextColor(getResources().getColor(R.color.blacktext));
							tv_money.setText("-"+amount+"元");
						}
					}else{
						tv_money.setText("");
					}
				}
			}
			// The row's Billing is sent as a Serializable extra under "billing", the key that
			// BillingDetailsActivity reads.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), BillingDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("billing", billing);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			});
			return view;
		}
		
	}
	

	@Override
	protected String getPageName() {
		return null;
	}

}
