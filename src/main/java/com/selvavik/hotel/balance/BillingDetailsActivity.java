/*
 * Shows one transaction in an expandable list built by BillingDetailsAdapter. The transaction
 * arrives in the intent as the Serializable extra "billing", which AccountDetailsActivity sets
 * when a row is tapped.
 */
package com.selvavik.hotel.balance;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.Billing;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;

/**
 * 账单详情页面
 */

public class BillingDetailsActivity extends InnBaseActivity {

	@ViewInject(id = R.id.lv_billingDetails)
	ExpandableListView listView;
	
	BillingDetailsAdapter adapter;
	
	private Billing billing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing_details);
		// getData must run before initUI, because initUI hands the adapter that getData creates to
		// the list.
		getData();
		initUI();
	}
	
	public void getData(){
		billing = (Billing) getIntent().getExtras().getSerializable("billing");
		adapter = new BillingDetailsAdapter(getActivity(), billing);
	}
	
	public void initUI(){
		titlebar.setTitle(getString(R.string.billing_details));
		titlebar.leftButton().click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setAdapter(adapter);
		// The adapter has a single group. It is expanded here, and the group click listener
		// returns true to consume clicks, so the group cannot be collapsed.
		listView.expandGroup(0);
		//阻止分组item点击折叠
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
	}

	@Override
	protected String getPageName() {
		return null;
	}

}
