/*
 * Sends a share result to the server with a caller-supplied parameter map and returns the server's
 * ShareInfo.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.ShareInfo;
import com.selvavik.hotel.protocol.InmallProtocol;

import java.util.Map;

public class ReportShareResultTask extends InnmallTask<ShareInfo> {
    private Map<String, Object> _params;

    public ReportShareResultTask(Context context){
        super(context,false);
    }

    /**
     * Call this before the task runs; otherwise onTaskLoading passes a null map.
     */
    public void setParamaters(Map<String, Object> params){
        _params = params;
    }

    @Override
    protected ShareInfo onTaskLoading() throws Exception {
        return InmallProtocol.reportShareResult(_params);
    }
}
