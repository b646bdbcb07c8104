/*
 * Drives the login screen: it asks for runtime permissions, may skip straight to the home screen
 * when a stored login flag is set, and otherwise checks and encrypts the typed phone number,
 * member ID and PIN before posting them to the login API. The static nohp field is filled by a
 * text watcher on the phone field and read by the login button handler. The server's JSON reply
 * fills static fields of ListUserLoginModel, which the OTP screen opened next can read. Encryption
 * and hex encoding go through one MCrypt instance created before anything else runs.
 */
package com.brisato.t_bayarcell.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.brisato.t_bayarcell.Model.ListUserLoginModel;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Utils.MCrypt;
import com.brisato.t_bayarcell.Utils.MyService;
import com.pixplicity.easyprefs.library.Prefs;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import spencerstudios.com.bungeelib.Bungee;

public class Login extends AppCompatActivity {

    String TAG = "T-BAYAR";
    EditText txt_tlp, txt_id_member, txt_pin;
    TextView txt_register;
    /**
     * Holds the last success code from a login reply: 1 opens the OTP screen, 2 asks first through
     * a dialog, and 0 shows a warning.
     */
    int success;
    private Button button_login, btn_register;
    /**
     * Normalised phone number written by the phone field's text watcher and encrypted on login;
     * being static, it keeps its last value across instances of this screen.
     */
    public static String nohp;
    MCrypt mcrypt;
    /**
     * Used only through String.valueOf, so the preference key read for the saved login state is
     * the literal text "false".
     */
    public static final boolean pr_status_login = false;
    boolean state_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loadawal();
    }

    /**
     * Creates mcrypt before checkimei, because the permission callback encrypts with it. It then
     * binds the views and attaches listeners for register, login and phone input.
     */
    private void loadawal() {
        mcrypt = new MCrypt();
        checkimei();
        txt_register = findViewById(R.id.txt_register);
        txt_tlp = findViewById(R.id.edt_notoken);
        txt_id_member = findViewById(R.id.edt_idmember);
        txt_pin = findViewById(R.id.txt_pin);
        button_login = findViewById(R.id.btnlogin);
        btn_register = findViewById(R.id.btnregister);

        // The text link and the register button do the same thing: they open Register with a
        // transition and finish this screen, so back does not return to login.
        txt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, Register.class));
                Bungee.inAndOut(Login.this);
                finish();
            }
        });

        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = txt_pin.getText().toString();
                String no_telp = txt_tlp.getText().toString();
                String id_member = txt_id_member.getText().toString();

                // Checks run in a fixed order and only the first failure is shown: phone, then
                // member ID, then PIN, then phone length.
                if (no_telp.isEmpty()) {
                    Toasty.error(Login.this, "Masukan No Telepon", Toast.LENGTH_SHORT, true).show();
                } else if (id_member.isEmpty()) {
                    Toasty.error(Login.this, "Masukan ID Member anda", Toast.LENGTH_SHORT, true).show();
                } else if (pin.isEmpty()) {
                    Toasty.error(Login.this, "Masukan PIN anda", Toast.LENGTH_SHORT, true).show();
                } else if (no_telp.length() < 8) {
                    Toasty.error(Login.this, "No Telepon tidak valid", Toast.LENGTH_SHORT, true).show();
                } else {
                    try {
                        // The phone value sent is nohp, the watcher's +62 form, not the raw
                        // no_telp read above. Each field is encrypted and hex-encoded, and any
                        // exception drops the attempt after printing a stack trace, with no
                        // message to the user.
                        String no_telpx = MCrypt.bytesToHex(mcrypt.encrypt(nohp));
                        String pinx = MCrypt.bytesToHex(mcrypt.encrypt(pin));
                        String id_memberx = MCrypt.bytesToHex(mcrypt.encrypt(id_member));
                        login(no_telpx, id_memberx, pinx);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, Register.class));
                Bungee.inAndOut(Login.this);
                finish();
            }
        });

        // Converts the leading 0 of the phone number to the +62 country code
        txt_tlp.addTextChangedListener(new TextWatcher() {

            // Rewrites the number on every edit. Only the first character goes through replace, so
            // a leading '0' becomes "+62" and any other first character stays. Clearing the field
            // skips the update, so nohp keeps its previous value.
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String str = String.valueOf(s);
                    String no = str.substring(0, 1);
                    String nonol = str.substring(1, s.length());
                    // Example: typing "08123456" splits into "0" and "8123456", giving
                    // "+628123456"; "628123" is left as "628123".
                    nohp = no.replace("0", "+62") + nonol;
                    Log.d("Hasil : ", nohp);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }

    /**
     * Requests location, camera and contacts permissions. All later start-up logic (storing the
     * encrypted value, auto-login, closing on failure) runs only inside these callbacks.
     */
    private void checkimei() {
        String[] android7permissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS
        };
        Permissions.check(Login.this, android7permissions, null, null, new PermissionHandler() {
            @SuppressLint({"MissingPermission", "HardwareIds"})
            @Override
            public void onGranted() {
                try {
                    Log.d("msg", "Device id " + Prefs.getString(ListUserLoginModel.onesignal_id, "") + " " + Prefs.getString(ListUserLoginModel.imei_number, ""));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                String onesignalid = ListUserLoginModel.onesignal_id;

                try {
                    // Saves the hex of the encrypted ListUserLoginModel.onesignal_id value under
                    // the imei_number key. If encryption throws, the previous stored value stays
                    // in place.
                    Prefs.putString(ListUserLoginModel.imei_number, MCrypt.bytesToHex(mcrypt.encrypt(ListUserLoginModel.onesignal_id)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("Login", "onGranted: " + onesignalid);
                // matches("") is true only for an empty string, so any non-empty value continues
                // to the login-state check.
                if (!onesignalid.matches("")) {
                    try {
//                          Decrypt get imei
                        Log.d("msg", "Device id " + new String(mcrypt.decrypt(Prefs.getString(ListUserLoginModel.imei_number, ""))));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reads the boolean stored under the key "false" with a default of false. When
                    // it is true, the user goes straight to BerandaActivity and this screen
                    // finishes before any credentials are entered.
                    state_login = Prefs.getBoolean(String.valueOf(pr_status_login), false);
                    if (state_login) {
                        startActivity(new Intent(Login.this, BerandaActivity.class));
                        Bungee.inAndOut(Login.this);
                        finish();
                    }
                } else {
                    // An empty value shows an error toast and closes the screen, so login cannot
                    // proceed.
                    Toasty.error(Login.this, getResources().getString(R.string.app_name) + " IMEI Device tidak ditemukan", Toast.LENGTH_SHORT, true).show();
                    finish();
                }
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                // Refusing any of the requested permissions closes the screen after a toast.
                Toasty.error(Login.this, getResources().getString(R.string.app_name) + " memerlukan izin yang di intruksikan", Toast.LENGTH_SHORT, true).show();
                finish();
            }
        });
    }

    /**
     * Takes hex-encoded encrypted values, shows a progress dialog through MyService, and posts
     * them as form fields. The reply is handled asynchronously in the listener below, which must
     * dismiss MyService.hud on every path.
     */
    private void login(String no, String memberid, String pin) {
        //start progress
        MyService.loadingService(Login.this, "Cek user", "Mohon tunggu");
        // The current date is formatted as eight digits (four-digit year, then month and day,
        // zero-padded) and sent as a query parameter next to aksi=login.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String format = dateFormat.format(Calendar.getInstance().getTime());
        Log.d("format tanggal : ", format);
        AndroidNetworking.post("https://api.example:9999/apipulsa/tcel.php?tcel=YOUR_API_TOKEN")
                .addQueryParameter("aksi", "login")
                .addQueryParameter("bmliaXJ1c2lzdGVt", format)
                .addBodyParameter("no_telepon", no)
                .addBodyParameter("id_member", memberid)
                .addBodyParameter("pin", pin)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //stop progress
                        MyService.hud.dismiss();
                        try {
                            // A missing or non-integer "success" key throws JSONException and
                            // falls to the catch below. A code other than 0, 1 or 2 only closes
                            // the progress dialog.
                            success = response.getInt("success");
                            if (success == 1) {
                                ListUserLoginModel.astatus_login = response.getString("status_login");
                                ListUserLoginModel.anomor_hp = response.getString("nomor_hp");
                                ListUserLoginModel.aid_member = response.getString("id_member");
                                ListUserLoginModel.anama = response.getString("nama");
                                ListUserLoginModel.aalamat = response.getString("alamat");
                                ListUserLoginModel.apin = response.getString("pin");
                                ListUserLoginModel.aid_upline = response.getString("id_upline");
                                try {
                                    ListUserLoginModel.adeposit = new String(mcrypt.decrypt(response.getString("deposit"))).trim();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ListUserLoginModel.aotp = response.getString("otp");
                                ListUserLoginModel.aimei = response.getString("imei");
                                ListUserLoginModel.apesan = response.getString("pesan");
                                Log.d(TAG, "success: cek otp");
                                //extra pindah ke otp
                                startActivity(new Intent(Login.this, Getotp_Activity.class));
                                // Login is not finished here, so it stays beneath the OTP screen
                                // on the back stack. The fields are filled in order, so a missing
                                // key partway through leaves the earlier ones set and the later
                                // ones unchanged. A deposit that fails to decrypt keeps its
                                // previous value, while the other fields still update.
                                Bungee.inAndOut(Login.this);
                            }
                            // Fills the same model fields as code 1, then asks for confirmation
                            // before moving on. The dialog text is the decrypted "pesan" value,
                            // and the OTP screen opens only when "Pindah" is tapped.
                            if (success == 2) {
                                ListUserLoginModel.astatus_login = response.getString("status_login");
                                ListUserLoginModel.anomor_hp = response.getString("nomor_hp");
                                ListUserLoginModel.aid_member = response.getString("id_member");
                                ListUserLoginModel.anama = response.getString("nama");
                                ListUserLoginModel.aalamat = response.getString("alamat");
                                ListUserLoginModel.apin = response.getString("pin");
                                ListUserLoginModel.aid_upline = response.getString("id_upline");
                                try {
                                    ListUserLoginModel.adeposit = new String(mcrypt.decrypt(response.getString("deposit"))).trim();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ListUserLoginModel.aotp = response.getString("otp");
                                ListUserLoginModel.aimei = response.getString("imei");
                                ListUserLoginModel.apesan = response.getString("pesan");
                                Log.d(TAG, "Check User : Status Login:" + ListUserLoginModel.astatus_login
                                        + " No HP:" + ListUserLoginModel.anomor_hp
                                        + " ID Member:" + ListUserLoginModel.aid_member
                                        + " nama:" + ListUserLoginModel.anama
                                        + " alamat:" + ListUserLoginModel.aalamat
                                        + " Deposit:" + ListUserLoginModel.adeposit
                                        + " Imei:" + ListUserLoginModel.aimei
                                        + " Pesan:" + ListUserLoginModel.apesan
                                        + " id upline:" + ListUserLoginModel.aid_upline
                                );
                                Log.d(TAG, "success: oke");
                                Log.d(TAG, "success: login pada device lain");
                                try {
                                    // If decrypting "pesan" throws, no dialog appears, but the
                                    // model fields above stay filled.
                                    new SweetAlertDialog(Login.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("Oops...")
                                            .setContentText(new String(mcrypt.decrypt(response.getString("pesan"))))
                                            .setConfirmButton("Pindah", new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    //extra pindah ke otp
                                                    startActivity(new Intent(Login.this, Getotp_Activity.class));
                                                    Bungee.inAndOut(Login.this);
                                                    sweetAlertDialog.dismiss();
                                                }
                                            })
                                            .setCancelButton("Batal", new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismiss();
                                                }
                                            })
                                            .show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Code 0 is the rejected-credentials case: one warning dialog, and the
                            // model fields are left untouched.
                            if (success == 0) {
                                Log.d(TAG, "onError: Failed" + response.toString());
                                try {
                                    new SweetAlertDialog(Login.this, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("Oops...")
                                            .setContentText("No Telepon atau ID Member salah tidak terdaftar / PIN salah !!")
                                            .show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            //stop progress
                            MyService.hud.dismiss();
                            // The dialog is dismissed at the top of onResponse and again here, so
                            // a malformed reply still clears the progress view and shows a
                            // connection toast.
                            e.printStackTrace();
                            Log.d("Error1", e.getMessage());
                            Toasty.error(Login.this, "Tidak dapat terhubung ke server", Toast.LENGTH_LONG, true).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        //stop progress
                        MyService.hud.dismiss();
                        // Network or parse failures reported by the library get the same
                        // connection toast as a malformed reply, after the progress view is
                        // closed.
                        Log.d("Error2", anError.getErrorDetail());
                        Toasty.error(Login.this, "Tidak dapat terhubung ke server", Toast.LENGTH_LONG, true).show();
                    }
                });
    }


}
