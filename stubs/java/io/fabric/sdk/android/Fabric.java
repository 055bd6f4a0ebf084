// Stand-in for Fabric (SDK not served): with() starts nothing; crash reports stay on the device.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
