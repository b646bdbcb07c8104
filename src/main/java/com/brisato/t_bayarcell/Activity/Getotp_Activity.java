/*
 * Verifies a one-time code sent to the phone number in Login.nohp and logs the user in when the
 * server accepts it. Opening the screen requests a code through kirimOtp, and a confirmed send
 * starts a two-minute countdown. When the countdown ends, the PIN field is disabled and a resend
 * button appears, which repeats the request. Typing four or more characters triggers
 * cekOTPdanLogin, which validates the inputs and passes the stored device identifier, member id
 * and push id from ListUserLoginModel to Proseslogin. A successful login opens BerandaActivity,
 * closes this task's screens and saves the login through savedPref, while both requests share the
 * success field and the MyService.hud loading dialog.
 */
package com.brisato.t_bayarcell.Activity;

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
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.chaos.view.PinView;
import com.brisato.t_bayarcell.Model.ListUserLoginModel;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Utils.MCrypt;
import com.brisato.t_bayarcell.Utils.MyService;
import com.pixplicity.easyprefs.library.Prefs;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import spencerstudios.com.bungeelib.Bungee;

public class Getotp_Activity extends AppCompatActivity {
    private String TAG = Getotp_Activity.class.getSimpleName();
    PinView txtotp;
    CountdownView txt_timer;
    Button btn_mintaotplagi;
    Context context;
    /**
     * Holds the last success code parsed by either request callback; it is written and read only
     * inside those callbacks.
     */
    int success;
    MCrypt mcrypt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getotp);
        mcrypt = new MCrypt();
        // Must run after setContentView, because loadawal looks up views from that layout.
        loadawal();
    }

    private void loadawal() {
        context = this;
        txt_timer = findViewById(R.id.txt_countdown);
        txtotp = findViewById(R.id.txtotp);
        btn_mintaotplagi = findViewById(R.id.btn_mintaotplagi);
        // The screen starts in the waiting state: the resend button is hidden and the timer is
        // shown, but the countdown only starts once the server confirms the send.
        btn_mintaotplagi.setVisibility(View.GONE);
        txt_timer.setVisibility(View.VISIBLE);

        // A new code is requested every time this screen is created.
        kirimOtp(Login.nohp);
        txtotp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.equals("")) {
                    // Fires on every change while the text has at least four characters; typing
                    // the fourth digit of "1234" calls cekOTPdanLogin once, and each later edit at
                    // that length sends another login request.
                    if (s.length() >= 4) {
                        cekOTPdanLogin(s.toString());
                        Log.d(TAG, "Kode OTP masuk");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_mintaotplagi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the waiting state and re-enables the PIN field, which the countdown's
                // end listener disabled.
                btn_mintaotplagi.setVisibility(View.GONE);
                txt_timer.setVisibility(View.VISIBLE);
                txtotp.setEnabled(true);
                kirimOtp(Login.nohp);
            }
        });
    }

    /**
     * Checks the inputs in order: both non-empty, code at least 4 characters, phone at least 8.
     * For example, nohp "0812345" (7 characters) shows the invalid-phone toast and sends no
     * request.
     */
    private void cekOTPdanLogin(final String OTPsms) {
        String nohp = Login.nohp;

        if (!OTPsms.isEmpty() && !nohp.isEmpty()) {
            if (OTPsms.length() < 4) {
                Toasty.error(this, "Lengkapi Kode OTP", Toast.LENGTH_SHORT, true).show();
            } else if (nohp.length() < 8) {
                Toasty.error(this, "No Telepon tidak valid", Toast.LENGTH_SHORT, true).show();
            } else {
                try {
                    // The device identifier is read from Prefs under
                    // ListUserLoginModel.imei_number and defaults to "" when absent; exceptions
                    // are only printed, so the user sees no message.
                    Proseslogin(Prefs.getString(ListUserLoginModel.imei_number, ""), OTPsms, ListUserLoginModel.aid_member, ListUserLoginModel.onesignal_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toasty.error(this, "Masukan Kode OTP / No Telepon", Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Posts the phone number with action "kirimotp"; success 1 starts the countdown, and any other
     * value shows the server's "pesan" text.
     */
    private void kirimOtp(final String in) {
        String URI = "https://api.example:9999/apipulsa/tcel.php?tcel=YOUR_API_KEY";

        @SuppressLint("SimpleDateFormat") final SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
        // Eight digits of year, month and day in the device's default time zone, sent with every
        // request.
        final String kodeunik = format1.format(Calendar.getInstance().getTime());

        // The loading dialog is shown before the request because every response and error branch
        // below dismisses MyService.hud.
        MyService.loadingService(this, "Mengirim OTP", "Mohon tunggu");

        AndroidNetworking.post(URI)
                .addQueryParameter("aksi", "kirimotp")
                .addQueryParameter("bmliaXJ1c2lzdGVt", kodeunik)
                .addBodyParameter("nohp", in)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            success = response.getInt("success");
                            if (success == 1) {
                                MyService.hud.dismiss();
                                Log.d(TAG, "onSuccess: Success");
                                // 120000 ms is 2 minutes.
                                txt_timer.start(120000);
                                txt_timer.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                    @Override
                                    public void onEnd(CountdownView cv) {
                                        // After expiry the code cannot be typed until the resend
                                        // button requests a new one.
                                        btn_mintaotplagi.setVisibility(View.VISIBLE);
                                        txtotp.setEnabled(false);
                                       txt_timer.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                MyService.hud.dismiss();
                                String pesan = response.getString("pesan");
                                Toasty.error(Getotp_Activity.this, "Exception "+pesan, Toasty.LENGTH_SHORT, true).show();
                                Log.d(TAG, "onSuccess: Success" + response.toString());
                            }
                        } catch (JSONException e) {
                            MyService.hud.dismiss();
                            Log.d(TAG, "onError: Failed" + response.toString());
                            e.printStackTrace();
                            Toasty.error(Getotp_Activity.this, "Exception "+e.getMessage(), Toasty.LENGTH_SHORT, true).show();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        MyService.hud.dismiss();
                        Toasty.error(Getotp_Activity.this, "Exception "+anError.getErrorDetail()+" "+anError.getErrorBody(), Toasty.LENGTH_SHORT, true).show();
                    }
                });


    }

    /**
     * Posts the device identifier, code, member id and push id with action "updateloginuser" at
     * high priority; success 1 navigates onward, and otherwise the server's "pesan" is shown.
     */
    public void Proseslogin(final String imei, final String OTPsms, final String aid_member, final String onesignal_id) {
        Log.d("Info Login : ",  imei+" "+aid_member+" "+ onesignal_id);
        String URI = "https://api.example:9999/apipulsa/tcel.php?tcel=YOUR_API_KEY";

        @SuppressLint("SimpleDateFormat") final SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
        final String kodeunik = format1.format(Calendar.getInstance().getTime());

        MyService.loadingService(context, "Proses login", "Mohon tunggu");

        AndroidNetworking.post(URI)
                .addQueryParameter("aksi", "updateloginuser")
                .addQueryParameter("bmliaXJ1c2lzdGVt", kodeunik)
                .addBodyParameter("imei", imei)
                .addBodyParameter("otp", OTPsms)
                .addBodyParameter("id_member", aid_member)
                .addBodyParameter("onesignal_id", onesignal_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The dialog is dismissed before parsing, so it closes whatever the
                            // response contains.
                            MyService.hud.dismiss();
                            success = response.getInt("success");
                            if (success == 1) {
                                Intent intent = new Intent(getApplicationContext(), BerandaActivity.class);
                                // CLEAR_TOP together with finishAffinity below removes this screen
                                // and the ones beneath it in the task, so Back cannot return to
                                // the login flow.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                Bungee.zoom(context);
                                finishAffinity();
                                // This still runs after finishAffinity, because the callback
                                // finishes executing; it persists the flag and identifier for
                                // later launches.
                                savedPref(true, imei);
                                Log.d(TAG, "onSuccess: Success" + response.toString());
                            } else {
                                Log.d(TAG, "onGagal: input "+ListUserLoginModel.anomor_hp+" "+ListUserLoginModel.aid_member);
                                String pesan = response.getString("pesan");
                                Toasty.error(context, pesan, Toast.LENGTH_SHORT, true).show();
                                Log.d(TAG, "onGagal: Success" + response.toString());
                            }
                        } catch (JSONException e) {
                            MyService.hud.dismiss();
                            Log.d(TAG, "onError: Failed" + response.toString());
                            e.printStackTrace();
                            Toasty.error(context, "Exception "+e.getMessage(), Toasty.LENGTH_SHORT, true).show();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        MyService.hud.dismiss();
                        Log.d(TAG, "onError: Failed" + anError.getErrorBody());
                        Toasty.error(context, "Exception "+anError.getErrorDetail()+" "+anError.getErrorBody(), Toasty.LENGTH_SHORT, true).show();
                    }
                });

    }

    /**
     * Stores b under the key String.valueOf(false), which is the string "false", and stores the
     * identifier under ListUserLoginModel.imei_number, the key that cekOTPdanLogin reads.
     */
    public void savedPref(boolean b, String imei) {
        Prefs.putBoolean(String.valueOf(false), b);
        Prefs.putString(ListUserLoginModel.imei_number, imei);
    }
}
