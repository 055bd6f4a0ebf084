/*
 * Carries one billing-list page from BillingListTask's finish listener to
 * AccountDetailsActivity.onEventMainThread.
 */
package com.selvavik.hotel.balance;

import com.selvavik.hotel.model.BillingListModel;

/**
 * 交易列表，当前收入支出所有记录的回调 
 */

public class BillingListEvent {
	
	private BillingListModel model;
	
	public BillingListEvent(BillingListModel model){
		this.model = model;
	}

	public BillingListModel getModel() {
		return model;
	}

	public void setModel(BillingListModel model) {
		this.model = model;
	}
	
}
