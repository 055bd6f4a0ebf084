/*
 * Task that loads by passing the stored card id to InmallProtocol.cutMemberCard; the selection
 * screen reads stat 1 as success.
 */
package com.selvavik.hotel.task

import android.content.Context

import com.selvavik.hotel.model.BaseModel
import com.selvavik.hotel.protocol.InmallProtocol

//切换会员卡到当前等级
class CutMemberCardTask(context: Context, id: String) : InnmallTask<BaseModel>(context) {

    var id: String = ""

    init {
        this.id = id
    }

    override fun onTaskLoading(): BaseModel {
        return InmallProtocol.cutMemberCard(id)
    }
}
