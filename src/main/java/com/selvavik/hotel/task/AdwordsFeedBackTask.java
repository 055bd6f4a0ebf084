/*
 * Task that sends the fields of an AdwordsFeedBack to InmallProtocol's feedback call and returns
 * its string result.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.AdwordsFeedBack;
import com.selvavik.hotel.protocol.InmallProtocol;

public class AdwordsFeedBackTask extends InnmallTask{

	AdwordsFeedBack adwordsFeedBack;
	
	public AdwordsFeedBackTask(Context context, AdwordsFeedBack adwordsFeedBack) {
		super(context);
		this.adwordsFeedBack = adwordsFeedBack;
	}

	@Override
	protected String onTaskLoading() throws Exception {
		// Forwards nine fields of the feedback object in this fixed order, so that object must be
		// non-null.
		return InmallProtocol.AdwordsFeedback(adwordsFeedBack.curcity,adwordsFeedBack.city,
				adwordsFeedBack.entry,adwordsFeedBack.source,adwordsFeedBack.keyword,
				adwordsFeedBack.keywordlist,adwordsFeedBack.result,
				adwordsFeedBack.index,adwordsFeedBack.uuid);
	}

}
