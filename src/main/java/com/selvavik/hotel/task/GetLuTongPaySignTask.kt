/*
 * Task that keeps the id from its constructor and loads a SimpleModel by passing it to
 * InmallProtocol.getLutongPaySign.
 */
package com.selvavik.hotel.task

import android.content.Context

import com.selvavik.hotel.model.SimpleModel
import com.selvavik.hotel.protocol.InmallProtocol

class GetLuTongPaySignTask(context: Context, id: String) : InnmallTask<SimpleModel>(context) {
    var id: String = ""

    init {
        this.id = id
    }

    override fun onTaskLoading(): SimpleModel {
        return InmallProtocol.getLutongPaySign(id)
    }
}
