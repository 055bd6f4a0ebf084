/*
 * Presents one Billing as a single group header, showing the signed amount and the source, with
 * child rows beneath it for transaction time, validity period and order number. The child index
 * decides both the row's title in getChildView and which Billing field getChild returns, so the
 * two switches must stay in step. Only the order-number row navigates on click: it opens the order
 * detail when the billing has an inner id.
 */
package com.selvavik.hotel.balance;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.Billing;
import com.selvavik.hotel.order.OrderDetailActivity;
import com.selvavik.hotel.utility.TimeUtil;

/**
 * 账单详情的adapter
 */

public class BillingDetailsAdapter extends BaseExpandableListAdapter {
	/**
	 * These are view-type indexes for the group layouts. The sign that is shown uses the
	 * activity's string direction codes instead.
	 */
	public static int TYPE_INCOME = 1;
	public static int TYPE_PAY = 0;
	
	public static int TYPE_CHILDREN_LINE = 1;
	public static int TYPE_CHILDREN_NORMAL = 0;
	
	private Billing billing;
	private LayoutInflater inflater;
	private Context context;
	
	public BillingDetailsAdapter(Context context,Billing billing) {
		this.context = context;
		this.billing = billing;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the shown billing and redraws; every view reads the billing field directly.
	 */
	public void setBilling(Billing billing) {
		this.billing = billing;
		notifyDataSetChanged();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return billing;
	}

	/**
	 * Time and validity are returned as raw strings that getChildView formats with TimeUtil. The
	 * balance gets the 元 unit appended.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		switch (childPosition) {
		case 0:
			return billing.getCreateTime();//交易时间
		case 1:
			return billing.getFailDate();//有效期
		case 2:
			return billing.getOrderID();//订单编号
		case 3:
			return billing.getAmountLefts()+"元";//交易后余额
		}
		return billing.toString();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Each child gets its group position as id, and hasStableIds returns false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * 获取分组View
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ParentViewHolder holder = null;
		if (convertView == null) {
			holder = new ParentViewHolder();
			// getGroupType returns TYPE_PAY for every group, so this inflates the pay layout and
			// fills tv_pay.
			int viewType = getGroupType(groupPosition);
			switch (viewType) {
			case 0:
				convertView = inflater.inflate(R.layout.item_parent_group_pay, null);
				holder.tv_pay = (TextView) convertView.findViewById(R.id.item_tv_pay);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.item_parent_group_income, null);
				holder.tv_income = (TextView) convertView.findViewById(R.id.item_tv_income);
				break;
			}
			holder.tv_type = (TextView) convertView.findViewById(R.id.item_tv_type);
			convertView.setTag(holder);
		} else {
			holder = (ParentViewHolder) convertView.getTag();
		}

		// The sign follows the activity's direction codes, and any other direction gets no sign.
		// Example: amount "88.00" with the pay code builds "- 88.00元", which is 8 characters long,
		// and the span from index 7 to 8 draws the final 元 at half size.
		String text = "";
		if(billing.getDirection().equals(AccountDetailsActivity.TYPE_PAY)){
			text += "- ";
		}else if(billing.getDirection().equals(AccountDetailsActivity.TYPE_INCOME)){
			text += "+ ";
		}
		text += billing.getAmounts()+"元";
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new RelativeSizeSpan(0.5f), text.length()-1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		holder.tv_pay.setText(ss);
		holder.tv_type.setText(billing.getSource());
		
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			holder = new ChildViewHolder();
			// getChildTypeCount of 2 keeps recycled rows of the two layouts apart, so a recycled
			// convertView already has the matching layout and holder.
			int viewType = getChildType(groupPosition, childPosition);
			switch (viewType) {
			case 0:
				convertView = inflater.inflate(R.layout.item_child_normal, null);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.item_child_line, null);
				break;
			}
			holder.tv_typeTitle = (TextView) convertView.findViewById(R.id.child_tv_typeTitle);
			holder.tv_typeContent = (TextView) convertView.findViewById(R.id.child_tv_typeContent);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		
		switch (childPosition) {
		case 0:
			holder.tv_typeTitle.setText(context.getString(R.string.item_tradeDate));//交易日期
			// Time strings are turned into dates by TimeUtil.longToDate before display.
			holder.tv_typeContent.setText(TimeUtil.longToDate((String)getChild(groupPosition, childPosition)));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			break;
		case 1:
			holder.tv_typeTitle.setText(context.getString(R.string.item_validityPeriod));//有效期
			holder.tv_typeContent.setText(TimeUtil.longToDate((String) getChild(groupPosition, childPosition)));
			break;
		case 2:
			holder.tv_typeTitle.setText(context.getString(R.string.item_order_num));//订单编号
			final String orderNumber = (String)getChild(groupPosition, childPosition);
			holder.tv_typeContent.setText(orderNumber);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Navigation uses the billing's inner id, not the order number shown in the
					// row; nothing happens when that id is empty.
					if (!TextUtils.isEmpty(billing.getInnerId())) {
						//跳转订单详情
						OrderDetailActivity.launch(context, billing.getInnerId(), 0);
					}
				}
			});
			break;
		case 3:
			
			holder.tv_typeTitle.setText(context.getString(R.string.item_balance));//余额
			holder.tv_typeContent.setText((String)getChild(groupPosition, childPosition));
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			break;
		}
		return convertView;
	}
	
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		if(childPosition != 2){//订单编号 不显示下划线
			return TYPE_CHILDREN_LINE;
		}
		return TYPE_CHILDREN_NORMAL;
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Three child rows are drawn, at indexes 0 to 2: time, validity and order number.
		return 3;
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public int getGroupType(int groupPosition) {
		return TYPE_PAY;
	}

	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	
	class ParentViewHolder{
		TextView tv_pay;
		TextView tv_income;
		TextView tv_type;
	}
	class ChildViewHolder{
		TextView tv_typeTitle;
		TextView tv_typeContent;
	}
	
}
