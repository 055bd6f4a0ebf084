/*
 * Asks the server for app start info without a progress dialog, using the application-wide
 * context, and opens a web page when a successful reply names a wap item with a non-empty value.
 */
package com.selvavik.hotel.task;

import android.text.TextUtils;

import com.selvavik.hotel.model.AppStartInfo;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.view.WebViewActivity;

public class OpenAppTask extends InnmallTask<AppStartInfo>{
	public OpenAppTask() {
		super(InnmallAppContext.context,false);
	}

	@Override
	protected AppStartInfo onTaskLoading() throws Exception {
		return InmallProtocol.openApp();
	}
	
	@Override
	protected void onTaskCompleted(AppStartInfo result) {
		if(result != null && result.getStat() == 1 && result.syscode == -1 &&
				TextUtils.equals("wap", result.itemtype) && !TextUtils.isEmpty(result.itemvalue)) {
			WebViewActivity.launch(context, result.itemvalue);
		}
	}
}
