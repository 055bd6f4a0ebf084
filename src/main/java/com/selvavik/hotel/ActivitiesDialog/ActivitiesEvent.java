/*
 * Event object that carries one activity notification text, stored as given.
 */
package com.selvavik.hotel.ActivitiesDialog;

public class ActivitiesEvent {
	/**
	 * activtiy_notification
	 */
	public String acitivtyNotificationText;
	
	public ActivitiesEvent(String context){
	    acitivtyNotificationText= context;
	}
}
