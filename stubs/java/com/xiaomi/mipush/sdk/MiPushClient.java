// Stand-in for Xiaomi push's MiPushClient (SDK not served). There is no push service: registering
// does nothing and an alias is only kept in this process (getAllAlias). Messages reach the app as
// a test delivers them to its PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class MiPushClient {
    private static final List<String> aliases = new ArrayList<String>();

    private MiPushClient() {
    }

    /**
     * Does nothing, unlike the real client, which registers the app with Xiaomi's push service.
     */
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static synchronized void setAlias(Context context, String alias, String category) {
        if (!aliases.contains(alias)) {
            aliases.add(alias);
        }
    }

    public static void reportMessageClicked(Context context, String messageId) {
    }

    public static synchronized List<String> getAllAlias(Context context) {
        return new ArrayList<String>(aliases);
    }
}
