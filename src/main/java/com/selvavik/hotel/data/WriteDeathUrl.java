/*
 * Holds one constant: the endpoint that error logs are posted to.
 */
package com.selvavik.hotel.data;

public class WriteDeathUrl {
	
	public static final String MaopaoLogSender  = "http://h.hotelapp.example/assist/log/v2.0/posterror";
}
