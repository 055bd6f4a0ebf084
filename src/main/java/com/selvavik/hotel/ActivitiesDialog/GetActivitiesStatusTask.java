/*
 * Background task that loads the activity status through the protocol layer and hands an
 * ActivitiesStatus to the task's finished listeners.
 */
package com.selvavik.hotel.ActivitiesDialog;

import android.content.Context;

import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

public class GetActivitiesStatusTask extends InnmallTask<ActivitiesStatus>{

	public GetActivitiesStatusTask(Context context) {
		super(context);
	}

	@Override
	protected ActivitiesStatus onTaskLoading() throws Exception {
		return InmallProtocol.getActivitiesStatus();
	}

}
