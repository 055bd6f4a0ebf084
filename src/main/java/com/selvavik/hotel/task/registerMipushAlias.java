/*
 * Sets the current user id as the Xiaomi push alias on a worker thread. It has no main-thread
 * steps and returns nothing.
 */
package com.selvavik.hotel.task;

import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 用户ID变化后，将其设为小米推送的别名，推送可按用户发送
 */
public class registerMipushAlias extends BaseTask<Void> {

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground() {
        String uid = Constants.uid;
        // An empty or null uid skips the push call altogether.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        try {
            // A failure is only logged, so the task still finishes and its onPostExecute runs.
            MiPushClient.setAlias(InnmallAppContext.context, uid, null);
        } catch (Exception e) {
            Debug.error("registerMipushAlias", e.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }
}
