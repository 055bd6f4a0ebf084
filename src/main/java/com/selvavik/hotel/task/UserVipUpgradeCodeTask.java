/*
 * Fetches the user's VIP upgrade codes from the server and returns them as an
 * OrderVerifyInfo.VipUpgradeInfo, with no local processing.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.OrderVerifyInfo;
import com.selvavik.hotel.protocol.InmallProtocol;

public class UserVipUpgradeCodeTask extends InnmallTask<OrderVerifyInfo.VipUpgradeInfo> {
	public UserVipUpgradeCodeTask(Context context) {
		super(context);
	}

	@Override
	protected OrderVerifyInfo.VipUpgradeInfo onTaskLoading() throws Exception {
		return InmallProtocol.getUserVipUpgradeCodes();
	}
}
