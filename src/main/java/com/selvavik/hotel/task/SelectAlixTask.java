/*
 * Queries the server for SelectAlix data using a parameter map that is set through setParamaters
 * before the task runs.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.SelectAlix;
import com.selvavik.hotel.protocol.InmallProtocol;

import java.util.Map;

public class SelectAlixTask extends InnmallTask<SelectAlix> {

    /**
     * Stays null until setParamaters is called, and is passed to InmallProtocol as is.
     */
    private Map<String, Object> _params;

	public SelectAlixTask(Context context) {
		super(context);
	}

	@Override
	protected SelectAlix onTaskLoading() throws Exception {
		return InmallProtocol.selectAlix(_params);
	}

    public void setParamaters(Map<String, Object> params) {
        _params = params;
    }
}
