/*
 * A ResultReceiver that records the last code reported for a soft keyboard show or hide request
 * and tells an optional listener when the keyboard was shown or hidden.
 */
package com.selvavik.hotel.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardResultReceiver extends ResultReceiver {
	private int result = -1; //初始化 为Receive前的初始化状态

	public KeyBoardResultReceiver(Handler handler) {
		super(handler);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		result = resultCode;
		if(listener != null){
			// The unchanged codes, RESULT_UNCHANGED_SHOWN and RESULT_UNCHANGED_HIDDEN, are stored
			// in result but reach the default branch and call nothing.
			switch (resultCode) {
				case InputMethodManager.RESULT_SHOWN:
					listener.onKeyBoardShow();
					break;
				case InputMethodManager.RESULT_HIDDEN:
					listener.onKeyBoardHide();
					break;
				default:
					break;
			}
		}
	}

	public int getResult() {
		return result;
	}
	
	public interface keyBoardListener{
		public void onKeyBoardShow();
		public void onKeyBoardHide();
	}
	keyBoardListener listener;
	public keyBoardListener getListener() {
		return listener;
	}

	public void setListener(keyBoardListener listener) {
		this.listener = listener;
	}
	
}
