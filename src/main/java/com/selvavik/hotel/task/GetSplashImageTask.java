/*
 * Fetches splash screen image data in one protocol call, building the base task with false and no
 * message.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.GetSplashImageModel;
import com.selvavik.hotel.protocol.InmallProtocol;

/**
 * @Title: GetSplashImageTask
 *
 */
public class GetSplashImageTask extends InnmallTask<GetSplashImageModel> {
	public GetSplashImageTask(Context c) {
		super(c, false);
	}

    @Override
    protected GetSplashImageModel onTaskLoading() throws Exception {
        return InmallProtocol.getSplashImg();
    }
}
