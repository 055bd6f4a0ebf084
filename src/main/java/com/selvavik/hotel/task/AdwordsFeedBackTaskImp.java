/*
 * Builds and starts an AdwordsFeedBackTask for a stored feedback object and ignores the result.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.AdwordsFeedBack;

/**Runs an AdwordsFeedBackTask without a dialog*/
public class AdwordsFeedBackTaskImp {

	Context context;
	
	AdwordsFeedBack adwordsFeedBack;
	boolean isUpLoad;
	
	public AdwordsFeedBackTaskImp(Context context, AdwordsFeedBack adwordsFeedBack) {
		this.context = context;
		this.adwordsFeedBack = adwordsFeedBack;
	}

	/**
	 * Each call creates a fresh task, turns its dialog off and attaches a listener that does
	 * nothing with the outcome. The task is then handed to the shared TaskManager instance to run.
	 */
	public void setFeedbackData(){
		AdwordsFeedBackTask adwordsFeedBackTask = new AdwordsFeedBackTask(context, adwordsFeedBack);
		adwordsFeedBackTask.setShowDialog(false);
		adwordsFeedBackTask.addOnTaskLoadingListener(new InnmallTask.OnTaskLoadingListener() {
			@Override
			public void onTaskLoading(Object params, InnmallTask task, Exception exception) {
			}
		});
		TaskManager.getInstance().executeTask(adwordsFeedBackTask);
	}
}
