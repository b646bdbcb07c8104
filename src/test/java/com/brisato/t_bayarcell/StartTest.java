/*
 * Checks the splash's permission step. With every permission granted, starting the app reaches
 * Login with an empty phone field. When the contacts permission is refused, a dialog offers
 * "Tutup" and "Izinkan", and choosing "Tutup" finishes the splash.
 */
package com.brisato.t_bayarcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.Button;

import com.brisato.t_bayarcell.Activity.Login;
import com.brisato.t_bayarcell.Splash.SplashActivity;
import com.nabinbhandari.android.permissions.PermissionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The splash asks for the permissions, waits and opens Login; a refusal asks again or closes. */
public class StartTest extends AppTest {
    @Test
    public void allowedPermissionsLeadToLogin() {
        Login login = startApp();
        assertEquals("", text(login, R.id.edt_notoken));
    }

    @Test
    public void refusedPermissionShowsTutupIzinkan() {
        // Grants all but READ_CONTACTS, so the request made by the permission screen names only
        // that one.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PermissionsActivity ask = next(PermissionsActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        // Answers the request as denied for that single permission.
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        Dialog dialog = dialog();
        assertTrue(AppTest.texts(dialog.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("Tutup", "Izinkan")));
        // button1 of the nifty dialog is the one pressed as "Tutup" here, and pressing it finishes
        // the splash.
        Button tutup = dialog.findViewById(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button1);
        tutup.performClick();
        assertTrue(splash.isFinishing());
    }
}
