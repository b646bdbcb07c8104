// Stand-in for nabinbhandari's Android Permissions library (com.nabinbhandari.android:permissions): no
// support-library build of it is served by the registry. A screen without layout that shows the rationale
// (when given), asks for the permissions and answers the handler, then finishes.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionsActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RATIONALE = "rationale";
    static final String EXTRA_TITLE = "rationale_title";
    private static final int REQUEST_CODE = 6937;

    static PermissionHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the request survives a re-creation
        }
        final String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        String rationale = getIntent().getStringExtra(EXTRA_RATIONALE);
        if (rationale == null) {
            requestPermissions(permissions, REQUEST_CODE);
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra(EXTRA_TITLE))
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(permissions, REQUEST_CODE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(new ArrayList<>(Arrays.asList(permissions)));
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        if (grantResults.length == 0) { // an interrupted request counts as refused
            denied.addAll(Arrays.asList(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS)));
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        answer(denied);
    }

    /**
     * The handler here only ever gets onGranted or onDenied, while the library also reports
     * permanently refused permissions through its separate blocked callbacks.
     */
    private void answer(ArrayList<String> denied) {
        PermissionHandler h = handler;
        handler = null;
        finish();
        if (h == null) {
            return;
        }
        if (denied.isEmpty()) {
            h.onGranted();
        } else {
            h.onDenied(this, denied);
        }
    }
}
