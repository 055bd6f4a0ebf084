/*
 * Loads the preferential area model from the server in the background, without a progress dialog.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.PreferentialAreaModel;
import com.selvavik.hotel.protocol.InmallProtocol;

public class PreferentialAreaTask extends InnmallTask<PreferentialAreaModel> {

    public PreferentialAreaTask(final Context context) {
        super(context, false);
    }

    @Override
    protected PreferentialAreaModel onTaskLoading() throws Exception {
        return InmallProtocol.preferentialArea();
    }
}
