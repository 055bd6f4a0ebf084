package com.selvavik.hotel.utility;

/**
 * Implemented by the activity that holds a web page fragment.
 */
public interface WebViewNotifyListener {

	/** The page has sent the user to another screen. */
	void jumpAway();
}
