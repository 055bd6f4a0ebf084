/*
 * Network-failure exception whose no-argument form takes its message from the bad_network string
 * resource through the global app context.
 */
package com.selvavik.hotel.http.exception;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.tinker.util.InnmallAppContext;

public class BadNetworkException extends HttpException {

	public BadNetworkException() {
		super(InnmallAppContext.context.getResources().getString(R.string.bad_network));
	}
	
	public BadNetworkException(String msg) {
		super(msg);
	}

	public BadNetworkException(Exception e) {
		super(e);
	}

}
