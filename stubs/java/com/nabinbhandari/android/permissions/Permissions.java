// Stand-in for nabinbhandari's Android Permissions library (com.nabinbhandari.android:permissions): no
// support-library build of it is served by the registry. Missing permissions are asked for through
// PermissionsActivity, which must be declared in the manifest.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class Permissions {

    public static class Options {
        String rationaleDialogTitle;
        String settingsDialogTitle;

        public Options setRationaleDialogTitle(String title) {
            rationaleDialogTitle = title;
            return this;
        }

        /** Kept for the caller; this stand-in shows no settings dialog. */
        public Options setSettingsDialogTitle(String title) {
            settingsDialogTitle = title;
            return this;
        }
    }

    /** Calls onGranted at once when all are granted, else asks for the missing ones (rationale and options may be null). */
    public static void check(Context context, String[] permissions, String rationale, Options options,
                             PermissionHandler handler) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            handler.onGranted();
            return;
        }
        PermissionsActivity.handler = handler;
        Intent intent = new Intent(context, PermissionsActivity.class)
                .putExtra(PermissionsActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]))
                .putExtra(PermissionsActivity.EXTRA_RATIONALE, rationale)
                .putExtra(PermissionsActivity.EXTRA_TITLE, options == null ? null : options.rationaleDialogTitle);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
