/*
 * Shows the splash layout, asks for location, camera and contacts permissions, and moves on to the
 * Login screen only from the grant path. On grant it waits three seconds, then asks OneSignal for
 * the device's user id, keeps it in the static ListUserLoginModel.onesignal_id and opens Login
 * from inside that callback, so Login starts only after the ids arrive. On denial a dialog offers
 * to close the app or ask again, which reruns the same check.
 */
package com.brisato.t_bayarcell.Splash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.brisato.t_bayarcell.Activity.Login;
import com.brisato.t_bayarcell.Model.ListUserLoginModel;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Utils.MCrypt;
import com.onesignal.OneSignal;

import java.util.ArrayList;

import spencerstudios.com.bungeelib.Bungee;

public class SplashActivity extends AppCompatActivity {
    NiftyDialogBuilder dialogBuilder;
    String TAG = "T-BAYAR";
    TelephonyManager telephonyManager;
    MCrypt mcrypt;
    ListUserLoginModel listUserLoginModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        izinaplikasi();
    }
    private void izinaplikasi() {
        // Called from onCreate and again from the Izinkan button, so the request can repeat until
        // onGranted runs or the user closes the app.
        Permissions.check(this/*context*/, new String[]
                {    Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_CONTACTS
                }, null, null,
                new PermissionHandler() {
                    @SuppressLint({"MissingPermission", "HardwareIds"})
                    @Override
                    public void onGranted() {

                        // The 3000 ms delay keeps the splash visible for three seconds before the
                        // id lookup starts.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                                                           @Override
                                                           public void idsAvailable(String userId, String registrationId) {
                                                               Log.d("debug", "User:" + userId);

                                                               // Stored in a static field so the id stays reachable
                                                               // after this activity finishes.
                                                               ListUserLoginModel.onesignal_id=userId;
                                                               Log.d("OneID", "UserId :" + ListUserLoginModel.onesignal_id);
                                                               if (registrationId != null)
                                                                   Log.d("debug", "registrationId:" + registrationId);
                                                               Log.d("debug", "registrationId:" + ListUserLoginModel.onesignal_id);
                                                               // Navigation happens only inside this callback, so
                                                               // if OneSignal does not deliver ids the splash stays
                                                               // up.
                                                               startActivity(new Intent(SplashActivity.this, Login.class));
                                                               Bungee.inAndOut(SplashActivity.this);
                                                               // finish removes the splash from the back stack, so
                                                               // going back from Login does not return here.
                                                               finish();
                                                           }
                                                       });

                            }
                        },3000);
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        // Denial leads to this info dialog instead of any navigation.
                        ReloadInfoUser("Info", "Untuk menggunakan aplikasi ini,silahkan izinkan yang kami perlukan");
                    }
                });
    }

    private void ReloadInfoUser(String title, String pesan) {

        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle(title)
                .withTitleColor("#FFFFFF")
                .withDividerColor("#11000000")
                .withMessage(pesan)
                .withMessageColor("#FFFFFF")
                .withDialogColor(getResources().getColor(R.color.colorPrimary))
                .withIcon(getResources().getDrawable(R.drawable.logo))
                .withDuration(700)
                .withEffect(Effectstype.RotateBottom)
                .withButton1Text("Tutup")
                .withButton2Text("Izinkan")
                .isCancelableOnTouchOutside(false)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogBuilder.dismiss();
                        // Tutup closes the dialog and ends the activity, leaving the app without
                        // reaching Login.
                        finish();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        // Izinkan reruns the permission request, so the grant or deny cycle can
                        // repeat.
                        izinaplikasi();
                    }
                })
                .show();
    }

    /**
     * Left empty so the back key does nothing on the splash, leaving navigation to the permission
     * flow.
     */
    @Override
    public void onBackPressed() {

    }
}
