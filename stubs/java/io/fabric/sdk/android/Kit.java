// Stand-in for Fabric's Kit (SDK not served): a component started by Fabric.with.
package io.fabric.sdk.android;

/**
 * Declares no abstract members, unlike Fabric's Kit.
 */
public abstract class Kit {
}
