/*
 * Fetches configuration data of the given type from the server and returns it as ConfigResult,
 * building the base task with false and no message.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.ConfigResult;

/**
 * @description: 配置类型
 */
public class ConfigTask extends InnmallTask<ConfigResult> {

	private String type;
	
	public ConfigTask(Context context,String type) {
		super(context, false);
		this.type=type;
	}

	@Override
	protected ConfigResult onTaskLoading() throws Exception {
		return InmallProtocol.getConfig(type);
	}
}
