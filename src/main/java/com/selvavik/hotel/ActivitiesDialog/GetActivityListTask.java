/*
 * Background task that fetches the activity list for FirstDialog.show, passing false as the second
 * constructor argument of the base task.
 */
package com.selvavik.hotel.ActivitiesDialog;

import android.content.Context;

import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

public class GetActivityListTask extends InnmallTask<GetActivityListResult>{

	public GetActivityListTask(Context context) {
		super(context,false);
	}

	@Override
	protected GetActivityListResult onTaskLoading() throws Exception {
		return InmallProtocol.getActivityList();
	}
	
	

}
