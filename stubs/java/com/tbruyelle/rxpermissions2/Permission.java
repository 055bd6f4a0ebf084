// Stand-in for RxPermissions 2's Permission (library not served): the answer for one permission:
// its name, whether it is granted, and whether the system would show a rationale for it (false
// after "don't ask again").
package com.tbruyelle.rxpermissions2;

/**
 * Unlike RxPermissions' Permission, this class has no equals or hashCode, so two answers compare
 * by identity.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
