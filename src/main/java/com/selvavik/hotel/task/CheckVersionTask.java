/*
 * Asks the server for the latest version information and returns it untyped; CheckVersionTaskImp
 * casts the result to CheckVersionBean.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.protocol.InmallProtocol;

/**
 * @Title: CheckVersionTask
 * @Description: 版本更新
 */
public class CheckVersionTask extends InnmallTask {

  public CheckVersionTask(Context c, String message) {
        super(c, message);
    }

    @Override
    protected Object onTaskLoading() throws Exception {
        return InmallProtocol.checkVersion();
    }

}
