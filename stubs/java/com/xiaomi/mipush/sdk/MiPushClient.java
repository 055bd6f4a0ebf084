// Stand-in for Xiaomi push's MiPushClient (SDK not served). There is no push service: the calls
// only record their arguments in this process, for a test to read (getRegisteredAppId,
// getAllAlias, getClickedMessageIds). Messages reach the app as a test delivers them to its
// PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class MiPushClient {
    private static String appId;
    private static String appKey;
    private static final List<String> aliases = new ArrayList<String>();
    private static final List<String> clickedMessageIds = new ArrayList<String>();

    private MiPushClient() {
    }

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
        MiPushClient.appKey = appKey;
    }

    public static synchronized void setAlias(Context context, String alias, String category) {
        if (!aliases.contains(alias)) {
            aliases.add(alias);
        }
    }

    public static synchronized void reportMessageClicked(Context context, String messageId) {
        clickedMessageIds.add(messageId);
    }

    public static synchronized String getRegisteredAppId() {
        return appId;
    }

    public static synchronized List<String> getAllAlias(Context context) {
        return new ArrayList<String>(aliases);
    }

    public static synchronized List<String> getClickedMessageIds() {
        return new ArrayList<String>(clickedMessageIds);
    }
}
