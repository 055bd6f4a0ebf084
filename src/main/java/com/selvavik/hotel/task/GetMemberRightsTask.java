/*
 * Loads the member's rights from the server in one protocol call that takes no parameters,
 * building the base task from the context alone.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.MemberRight;
import com.selvavik.hotel.protocol.InmallProtocol;

/**
 * @Title: GetMemberRightsTask
 */
public class GetMemberRightsTask extends InnmallTask<MemberRight> {

    public GetMemberRightsTask(Context c) {
        super(c);
    }

    @Override
    protected MemberRight onTaskLoading() throws Exception {
        return InmallProtocol.getMemberRights();
    }

}
