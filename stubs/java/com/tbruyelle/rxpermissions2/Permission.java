// Stand-in for RxPermissions' Permission (com.tbruyelle.rxpermissions2), which is not served: one answer of the
// platform for one permission, under the field names the app reads.
package com.tbruyelle.rxpermissions2;

public class Permission {
    /** The permission's name. */
    public final String a;
    /** Whether it is granted. */
    public final boolean b;
    /** Whether it was denied but may still be asked for again (the platform's shouldShowRequestPermissionRationale). */
    public final boolean c;

    public Permission(String name, boolean granted, boolean showRationale) {
        this.a = name;
        this.b = granted;
        this.c = showRationale;
    }
}
