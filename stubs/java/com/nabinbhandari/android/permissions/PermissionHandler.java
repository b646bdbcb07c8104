// Stand-in for nabinbhandari's Android Permissions library (com.nabinbhandari.android:permissions): no
// support-library build of it is served by the registry. Answer of Permissions.check.
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

public abstract class PermissionHandler {

    /** Called when every asked permission is granted. */
    public abstract void onGranted();

    /** Called with the permissions the user refused. */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
    }
}
