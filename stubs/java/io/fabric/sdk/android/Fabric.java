// Stand-in for Fabric (SDK not served): with() starts nothing; crash reports stay on the device.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    /**
     * Empty, while real Fabric.with starts the given kits.
     */
    public static void with(Context context, Kit... kits) {
    }
}
