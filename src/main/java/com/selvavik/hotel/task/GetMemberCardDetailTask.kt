/*
 * Task with no parameters whose load step returns InmallProtocol.getMemberCardDetail, the data the
 * member card selection screen builds from.
 */
package com.selvavik.hotel.task

import android.content.Context

import com.selvavik.hotel.model.MemberCardDetail
import com.selvavik.hotel.protocol.InmallProtocol

class GetMemberCardDetailTask(context: Context) : InnmallTask<MemberCardDetail>(context) {
    override fun onTaskLoading(): MemberCardDetail {
        return InmallProtocol.getMemberCardDetail()
    }

}
