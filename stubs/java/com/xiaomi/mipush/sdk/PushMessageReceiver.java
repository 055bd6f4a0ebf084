// Stand-in for Xiaomi push's PushMessageReceiver (SDK not served). A BroadcastReceiver that hands
// what the push service sends to the callbacks, so a test can deliver a message as the service
// would, with an explicit Intent to the app's receiver: action ACTION_RECEIVE_MESSAGE and the
// Serializable extra EXTRA_MESSAGE (a MiPushMessage). A message the service showed as a
// notification (notified) comes as that notification clicked, any other as a pass-through
// message; both go on to onReceiveMessage. The other callbacks do nothing.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_MESSAGE = "mipush_message";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE_MESSAGE.equals(intent.getAction())
                || !(intent.getSerializableExtra(EXTRA_MESSAGE) instanceof MiPushMessage)) {
            return;
        }
        MiPushMessage m = (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
        if (m.isNotified()) {
            onNotificationMessageClicked(context, m);
        } else {
            onReceivePassThroughMessage(context, m);
        }
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    /**
     * This stub's onReceive never calls it, while the real SDK calls it when the push service
     * shows a notification.
     */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        onReceiveMessage(context, message);
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        onReceiveMessage(context, message);
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
