/*
 * Event wrapper around one ActivitiesStatus, so the status can be passed through an event bus; the
 * wrapped object can be read or replaced.
 */
package com.selvavik.hotel.ActivitiesDialog;

public class ActivitiesStatusEvent {
	
	private ActivitiesStatus activitiesStatus;
	
	public ActivitiesStatusEvent(ActivitiesStatus activitiesStatus){
		this.activitiesStatus = activitiesStatus;
	}

	public ActivitiesStatus getActivitiesStatus() {
		return activitiesStatus;
	}

	public void setActivitiesStatus(ActivitiesStatus activitiesStatus) {
		this.activitiesStatus = activitiesStatus;
	}

	
}
