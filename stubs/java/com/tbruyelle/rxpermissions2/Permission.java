// Stand-in for RxPermissions' Permission (com.tbruyelle.rxpermissions2), which is not served: one answer of the
// platform for one permission.
package com.tbruyelle.rxpermissions2;

public class Permission {
    /** The permission's name. */
    public final String name;
    /** Whether it is granted. */
    public final boolean granted;
    /** Whether it was denied but may still be asked for again (the platform's shouldShowRequestPermissionRationale). */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean showRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = showRationale;
    }
}
