// Stand-in for Xiaomi push's PushMessageReceiver (SDK not served). A BroadcastReceiver that hands
// what the push service sends to the callbacks, so a test can deliver a message as the service
// would, with an explicit Intent to the app's receiver:
//   action ACTION_RECEIVE_MESSAGE + Serializable extra EXTRA_MESSAGE (a MiPushMessage):
//       passThrough 1 -> onReceivePassThroughMessage, else (a notification the user clicked)
//       -> onNotificationMessageClicked;
//   action ACTION_MESSAGE_ARRIVED + EXTRA_MESSAGE -> onNotificationMessageArrived;
//   action ACTION_RECEIVE_MESSAGE + EXTRA_COMMAND (a MiPushCommandMessage) -> onCommandResult,
//       and for command "register" also onReceiveRegisterResult.
// By default a clicked notification and a pass-through message both go on to onReceiveMessage;
// the other callbacks do nothing.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String EXTRA_MESSAGE = "mipush_message";
    public static final String EXTRA_COMMAND = "mipush_command";
    public static final String COMMAND_REGISTER = "register";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
        Serializable command = intent.getSerializableExtra(EXTRA_COMMAND);
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            if (message instanceof MiPushMessage) {
                onNotificationMessageArrived(context, (MiPushMessage) message);
            }
        } else if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            if (message instanceof MiPushMessage) {
                MiPushMessage m = (MiPushMessage) message;
                if (m.getPassThrough() == 1) {
                    onReceivePassThroughMessage(context, m);
                } else {
                    onNotificationMessageClicked(context, m);
                }
            } else if (command instanceof MiPushCommandMessage) {
                MiPushCommandMessage c = (MiPushCommandMessage) command;
                onCommandResult(context, c);
                if (COMMAND_REGISTER.equals(c.getCommand())) {
                    onReceiveRegisterResult(context, c);
                }
            }
        }
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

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
