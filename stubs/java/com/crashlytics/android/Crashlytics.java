// Stand-in for Crashlytics (SDK not served): a Fabric kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Reports nothing, unlike Crashlytics, which sends crash reports.
 */
public class Crashlytics extends Kit {
}
