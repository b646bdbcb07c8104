/*
 * Runs a two-step sign-up. The user fills in name, phone, address and referral code, then taps the
 * register button to request a one-time code. Typing that code then submits the registration. Both
 * requests post to the same endpoint and differ by the "aksi" query value. Their fields are
 * encrypted with MCrypt and hex-encoded. The phone number sent is nohp, which the phone watcher
 * rewrites into international form, not the raw input. A successful code request shows the code
 * panel and a two-minute countdown. A successful registration leads to Login.
 */
package com.brisato.t_bayarcell.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.chaos.view.PinView;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Utils.MCrypt;
import com.brisato.t_bayarcell.Utils.MyService;

import es.dmoral.toasty.Toasty;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import spencerstudios.com.bungeelib.Bungee;

public class Register extends AppCompatActivity{

    TextInputEditText edt_nama, edt_nohp, edt_kodereferal, edt_alamat, edt_kodepos;
    LinearLayout lndata, lnotp;
    PinView edt_otp;
    TextView txt_login;
    CountdownView txt_timer;
    /**
     * nohp is the phone number as rewritten by the phone watcher and is what both requests
     * encrypt. It stays null until the phone field is first edited.
     */
    private String TAG = "T-BEBAS", nohp;
    private Button btn_daftar;
    /**
     * Holds the last "success" value parsed from a response. Both request callbacks write it.
     */
    int success;
    public static String getotp = "";
    /**
     * Created once in loadawal and reused for every field encrypted on this screen.
     */
    MCrypt mcrypt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        loadawal();
    }

    /**
     * Binds the views, sets the starting state (register button shown, code panel hidden) and
     * attaches all listeners. onCreate calls it once, so every view field used later is set after
     * it.
     */
    private void loadawal(){
        mcrypt = new MCrypt();
        txt_login = (TextView) findViewById(R.id.txt_login);
        lndata = (LinearLayout) findViewById(R.id.lndata);
        lnotp = (LinearLayout) findViewById(R.id.lnotp);
        txt_timer = (CountdownView) findViewById(R.id.txt_countdown);
        edt_nama = (TextInputEditText) findViewById(R.id.edt_nama);
        edt_nohp = (TextInputEditText) findViewById(R.id.edt_nohp);
        edt_alamat = (TextInputEditText) findViewById(R.id.edt_alamat);
        edt_kodepos = (TextInputEditText) findViewById(R.id.edt_kodepos);
        edt_otp = (PinView) findViewById(R.id.edt_otp);
        edt_kodereferal = (TextInputEditText) findViewById(R.id.edt_kodereferal);
        btn_daftar = (Button) findViewById(R.id.btn_daftar);
        btn_daftar.setVisibility(View.VISIBLE);
        lndata.setEnabled(true);
        lnotp.setVisibility(View.GONE);

        txt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        edt_otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Submits the registration on every change that leaves four or more characters in
                // the code box. Each keystroke beyond the fourth therefore sends another request.
                if (!charSequence.equals("") && charSequence.length() >= 4){
                    Log.d(TAG, "Kode OTP masuk");
                    try {
                        // The loading dialog must be shown before the request, because both the
                        // response and error callbacks dismiss MyService.hud.
                        MyService.loadingService(Register.this, "Proses pendaftaran", "Mohon tunggu");
                        DaftarUserBaru(MCrypt.bytesToHex(mcrypt.encrypt(edt_nama.getText().toString())),MCrypt.bytesToHex(mcrypt.encrypt(nohp)),MCrypt.bytesToHex(mcrypt.encrypt(edt_alamat.getText().toString())),MCrypt.bytesToHex(mcrypt.encrypt(edt_kodereferal.getText().toString())));
                    }catch (Exception e){
                        e.printStackTrace();
                        // If encryption or request setup throws, no callback will run. The dialog
                        // shown just above is closed here instead.
                        MyService.hud.dismiss();
                        Toasty.error(Register.this, "Exception " + e.getMessage(), Toast.LENGTH_SHORT, true).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edt_kodereferal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.length() == 0){
                    // An emptied referral field is refilled with "1001", so registration never
                    // sends an empty referral. Setting the text re-enters this watcher, but the
                    // length is then four, so it stops there.
                    edt_kodereferal.setText("1001");
                }
            }
        });

        edt_nohp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Only the first character is rewritten. "08123" splits into "0" and "8123", the
                // "0" becomes "+62", and nohp becomes "+628123". "8123" has no leading zero and is
                // kept as is. Emptying the field leaves nohp at its previous value.
                if (editable.length() > 0) {
                    String mfirst = String.valueOf(editable);
                    String nomor = mfirst.substring(0, 1);
                    String nohp_x = mfirst.substring(1, editable.length());
                    nomor = nomor.replace("0", "+62");
                    nohp = nomor + nohp_x;
                    Log.d("Hasil : ", nohp);
                }
            }
        });


        btn_daftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    MyService.loadingService(Register.this, "Mengirim OTP", "Mohon tunggu");
                    // Only name and phone are sent at this step. Address, referral and code go
                    // with the later registration request.
                    kirimOtp(MCrypt.bytesToHex(mcrypt.encrypt(edt_nama.getText().toString())), MCrypt.bytesToHex(mcrypt.encrypt(nohp)));
                }catch (Exception e){
                    e.printStackTrace();
                    MyService.hud.dismiss();
                    // Every exception here gets the same phone-number prompt, whatever its cause.
                    Toasty.error(Register.this, "Masukan No Telepon", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    /**
     * Posts the registration with action "registeruserbaru". The four arguments arrive already
     * encrypted and hex-encoded, while the code from edt_otp is sent exactly as typed.
     */
    private void DaftarUserBaru(String nama, String nohp, String alamat, String kodereferal){
        // The current date as yyyyMMdd (four-digit year, two-digit month and day) goes in the
        // second query parameter, as in kirimOtp.
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        String tgl = df.format(Calendar.getInstance().getTime());
        AndroidNetworking.post("https://api.server.example:9999/apipulsa/tcel.php?tcel=YOUR_API_TOKEN").addQueryParameter("aksi", "registeruserbaru").addQueryParameter("bmliaXJ1c2lzdGVt", tgl).addBodyParameter("nama", nama).addBodyParameter("nohp", nohp).addBodyParameter("alamat", alamat).addBodyParameter("referal", kodereferal).addBodyParameter("otp", edt_otp.getText().toString()).setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                MyService.hud.dismiss();
                try {
                    success = response.getInt("success");
                    // Only success 1 counts. It hides the button, stops and hides the countdown,
                    // then shows a dialog whose confirm button opens Login and closes this screen.
                    if (success == 1){
                        btn_daftar.setVisibility(View.GONE);
                        txt_timer.stop();
                        txt_timer.setVisibility(View.GONE);
                        lndata.setEnabled(false);
                        Log.d(TAG, "onSuccess: Success" + response.toString());
                        try {
                            new SweetAlertDialog(Register.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText("Hai.. " + edt_nama.getText().toString())
                                    .setContentText("Selamat pendaftaran berhasil,\nsilahkan login dengan no tlp : " + edt_nohp.getText().toString() + " dan password : 1234")
                                    .setConfirmButton("Ok", new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            startActivity(new Intent(Register.this, Login.class));
                                            Bungee.inAndOut(Register.this);
                                            finish();
                                        }
                                    })
                                    .show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }else {
                        // Any other success value shows the server's "pesan" text. If that key is
                        // missing, JSONException falls to the generic connection message below.
                        Toasty.error(Register.this, response.getString("pesan"), Toast.LENGTH_SHORT, true).show();
                        Log.d(TAG, "onSuccess: Success" + response.toString());
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "onError: Failed" + response.toString());
                    e.printStackTrace();
                    Toasty.error(Register.this, "Tidak dapat terhubung ke server", Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onError(ANError anError) {
                // Network and HTTP failures end here. The dialog is dismissed before the error
                // detail and body are shown.
                MyService.hud.dismiss();
                Toasty.error(Register.this, "Exception " +anError.getErrorDetail()+" "+anError.getErrorBody(), Toast.LENGTH_SHORT, true).show();
            }
        });
    }

    /**
     * Requests a one-time code with action "kirimotpregister", sending only the encrypted name and
     * phone.
     */
    private void kirimOtp(String nama, String nohp){
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        String tgl = df.format(Calendar.getInstance().getTime());
        AndroidNetworking.post("https://api.server.example:9999/apipulsa/tcel.php?tcel=YOUR_API_TOKEN").addQueryParameter("aksi", "kirimotpregister").addQueryParameter("bmliaXJ1c2lzdGVt", tgl).addBodyParameter("nama", nama).addBodyParameter("nohp", nohp).setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                MyService.hud.dismiss();
                try {
                    success = response.getInt("success");
                    // On success the form is locked (button hidden, phone field disabled) and the
                    // code panel shown.
                    if (success == 1){
                        btn_daftar.setVisibility(View.GONE);
                        txt_timer.setVisibility(View.VISIBLE);
                        lndata.setEnabled(false);
                        edt_nohp.setEnabled(false);
                        lnotp.setVisibility(View.VISIBLE);
                        Log.d(TAG, "onSuccess: Success");
                        // 120000 ms gives the user two minutes to type the code.
                        txt_timer.start(120000);
                        // When the countdown ends, the form is unlocked and the code panel hidden
                        // again. To continue, the user has to request a fresh code with the
                        // register button.
                        txt_timer.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                            @Override
                            public void onEnd(CountdownView cv) {
                                lndata.setEnabled(true);
                                edt_nohp.setEnabled(true);
                                lnotp.setVisibility(View.GONE);
                                btn_daftar.setVisibility(View.VISIBLE);
                                txt_timer.setVisibility(View.GONE);
                            }
                        });
                    }else {
                        // A success other than 1 shows the server's "pesan". Either way the dialog
                        // was already dismissed at the top of onResponse.
                        Toasty.error(Register.this, "Exception " + response.getString("pesan"), Toast.LENGTH_SHORT, true).show();
                        Log.d(TAG, "onSuccess: Success" + response.toString());
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "onError: Failed" + response.toString());
                    e.printStackTrace();
                    Toasty.error(Register.this, "Exception " + e.getMessage(), Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onError(ANError anError) {
                MyService.hud.dismiss();
                Toasty.error(Register.this, "Exception " +anError.getErrorDetail()+" "+anError.getErrorBody(), Toast.LENGTH_SHORT, true).show();
            }
        });
    }

    /**
     * Back always opens Login and finishes this screen; the default back behaviour is never
     * invoked. The "login" text link takes the same path.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(Register.this, Login.class));
        Bungee.inAndOut(Register.this);
        finish();
    }

}
