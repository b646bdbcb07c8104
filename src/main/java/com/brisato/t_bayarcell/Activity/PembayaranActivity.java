/*
 * Lets the user type or scan a customer number and asks the payment server whether a bill exists
 * for the service type held in the static `status_yang_dicek`, which must be set before this
 * screen starts. The check button appears only for input longer than four characters. A click
 * stores the input and calls `cekpembayaran`, which builds a prefixed command, encrypts and
 * hex-encodes it, and hands it to `sendCekPembayaran` to post. On success the decrypted reply
 * fields are written into static fields of `DialogPembayaranActivity` before it is started. Every
 * failure opens `KirimUlang`, whose retry button runs `cekpembayaran` again.
 */
package com.brisato.t_bayarcell.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.brisato.t_bayarcell.ActivityDialog.DialogPembayaranActivity;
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

public class PembayaranActivity extends AppCompatActivity {

    /**
     * Encrypts the outgoing values in `cekpembayaran` and decrypts the reply fields in
     * `sendCekPembayaran`.
     */
    MCrypt mCrypt;
    Context context;
    /**
     * Public static, and reassigned in `findview` on every creation, so they refer to the views of
     * the most recently created instance.
     */
    public static Button btn_cekpembayaran;
    public static EditText txt_notoken;
    private Toolbar toolbar;
    private ImageView img_barcode;
    private String formatsms;
    private String judulpesan, konten;
    private String TAG = PembayaranActivity.class.getSimpleName();
    /**
     * Compared exactly against "PLN", "BPJS", "PDAM", "TELKOM" and "MULTI" in `cekpembayaran`; any
     * other value sends no request. It is also shown in the toolbar title and the loading message.
     */
    public static  String status_yang_dicek;
    /**
     * Raw input captured at the last button click; it is encrypted into the `no_tujuan` body
     * parameter, including on retries.
     */
    private String no_inputan;

    /**
     * Holds the `success` code of the latest reply; 1 is the only value treated as a found bill.
     */
    int success;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pembayaran);
        // Static fields do not survive the process being killed, so the value saved in
        // `onSaveInstanceState` is read back here before the title uses it.
        if (savedInstanceState != null) status_yang_dicek = savedInstanceState.getString("status_yang_dicek");
        findview();
        // Builds the title from the service type; for example "PLN" gives "PEMBAYARAN PLN".
        initToolbar("PEMBAYARAN "+status_yang_dicek);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("status_yang_dicek", status_yang_dicek);
    }

    /**
     * Uses `findViewById`, so it must run after `setContentView`; it also sets the `context` and
     * `mCrypt` fields that the listeners and requests use later.
     */
    private void findview(){
        context = this;
        mCrypt = new MCrypt();
        btn_cekpembayaran = (Button)findViewById(R.id.btn_cekpembayaran);
        txt_notoken = (EditText)findViewById(R.id.edt_notoken);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        img_barcode = (ImageView) findViewById(R.id.img_qrcode);
        // Starts hidden; only the text watcher below shows it again.
        btn_cekpembayaran.setVisibility(View.GONE);

        img_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Camera permission is checked on each tap, and the scan screen opens only after
                // it is granted.
                String[] PERMISSIONS = {Manifest.permission.CAMERA};

                Permissions.check(context/*context*/, PERMISSIONS, null /*rationale*/, null/*options*/, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(context, ScanPembayaranActivity.class);
                        startActivity(intent);
                        Bungee.zoom(context);
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        Toasty.error(context, getResources().getString(R.string.app_name)+" memerlukan izin mengambil Gambar", Toast.LENGTH_SHORT, true).show();
                    }
                });

            }
        });

        txt_notoken.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Five or more characters show the button: "1234" keeps it hidden, while "12345"
                // shows it.
                if (editable.length() > 4){
                    btn_cekpembayaran.setVisibility(View.VISIBLE);
                }else {
                    btn_cekpembayaran.setVisibility(View.GONE);
                }
            }
        });


        btn_cekpembayaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String notoken  = txt_notoken.getText().toString();
                // Kept so that a retry from `KirimUlang` reuses this destination value, while the
                // command text is read again from the field.
                no_inputan = notoken;

                // The button is hidden for short input, so this branch is only a guard for an
                // empty field at click time.
                if (notoken.isEmpty()){
                    Toasty.error(context, "Masukan Pelanggan !!", Toast.LENGTH_SHORT, true).show();
                }else {
                    Log.d(TAG, "No Token: "+txt_notoken.getText().toString());
                    cekpembayaran();
                }

            }
        });
    }

    //------------------------------action bar-----------------------------------
    public void initToolbar(String judul){
        // The title has to be set after `setSupportActionBar`, because `getSupportActionBar` is
        // backed by this toolbar only from that point.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(judul);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
    //------------------------------action bar-----------------------------------

    private void sendCekPembayaran(String formatsms, String pin, String no_tlpmember, String imei, String onesignal,String no_tujuan){

        // The day is formatted as eight digits (year, month, day) and sent as the date query
        // parameter.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat timesdf = new SimpleDateFormat("yyyyMMdd");
        final String waktu = timesdf.format(Calendar.getInstance().getTime());

        Log.d("Format cek pembayaran", no_tlpmember+" "+formatsms+" "+imei+" "+onesignal+" "+no_tujuan);

        // Shows the progress dialog kept in `MyService.hud`; each response path below dismisses
        // it.
        MyService.loadingnotcancel(PembayaranActivity.this, "Cek pembayaran pelanggan "+status_yang_dicek, "Mohon tunggu");

                // `aksi` and the date go in the query string and the rest go as form body fields.
                // `formatsms`, `oneid` and `no_tujuan` arrive already hex-encoded ciphertext,
                // while the pin, phone number and imei are sent as given.
                AndroidNetworking.post("https://pay-api.example:9999/apipulsa/tcel.php?tcel=YOUR_API_TOKEN")
                .addQueryParameter("aksi", "cekpembayaran")
                        .addQueryParameter("bmliaXJ1c2lzdGVt", waktu)
                .addBodyParameter("formatsms", formatsms)
                .addBodyParameter("pin", pin)
                .addBodyParameter("no_tlpmember", no_tlpmember)
                .addBodyParameter("no_tujuan",no_tujuan)
                .addBodyParameter("imei", imei)
                .addBodyParameter("oneid", onesignal)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing so the dialog closes on every outcome; the
                        // `JSONException` branch calls dismiss again.
                        MyService.hud.dismiss();
                        try {
                            success = response.getInt("success");
                            Log.d(TAG, "onSuccess: Success"+response.toString());

                            if (success == 1){

                                try {
                                    // Each field arrives as ciphertext that `mCrypt.decrypt` turns
                                    // into bytes. Those bytes become a String, and `trim` strips
                                    // leading and trailing whitespace or control characters.
                                    DialogPembayaranActivity.statustransaksi = new String(mCrypt.decrypt(response.getString("Status"))).trim();
                                    DialogPembayaranActivity.notujuan = new String(mCrypt.decrypt(response.getString("No_Tujuan"))).trim();
                                    DialogPembayaranActivity.total_tagihan = new String(mCrypt.decrypt(response.getString("TotTagihan"))).trim();
                                    DialogPembayaranActivity.Nama = new String(mCrypt.decrypt(response.getString("Nama"))).trim();
                                    DialogPembayaranActivity.periode = new String(mCrypt.decrypt(response.getString("periode"))).trim();
                                    DialogPembayaranActivity.keterangan = new String(mCrypt.decrypt(response.getString("keterangan"))).trim();
                                }catch (Exception e){
                                    e.printStackTrace();
                                    KirimUlang("Oops..", "Kami mengalami masalah , silahkan kirim ulang ?");
                                    return;
                                }
                                // The dialog gets its data only through these static fields,
                                // because the intent carries no extras. They are all assigned
                                // before `startActivity`.
                                DialogPembayaranActivity.status_dialog = "Pembayaran";
                                startActivity(new Intent(PembayaranActivity.this, DialogPembayaranActivity.class));
                                Bungee.slideUp(PembayaranActivity.this);

                            }else {
                                // Any `success` value other than 1 is shown as a send failure and
                                // offers a retry.
                                Log.d(TAG, "onError: Failed"+response.toString());
                                KirimUlang("Oops..", "Tidak terkirim !! , silahkan kirim ulang ?");
                            }

                        } catch (JSONException e) {
                            // Reached when `success` is missing or not an int.
                            Log.d(TAG, "onError: Failed"+e.getMessage());
                            e.printStackTrace();
                            MyService.hud.dismiss();
                            KirimUlang("Oops..", "Kami mengalami masalah , silahkan kirim ulang ?");
                        }

                    }
                    @Override
                    public void onError(ANError anError) {
                        // Network or HTTP errors also end in the retry prompt.
                        MyService.hud.dismiss();
                        Log.d(TAG, "onError: Failed"+anError.getErrorBody());
                        KirimUlang("Oops..", "Kami mengalami masalah , silahkan kirim ulang ?");
                    }
                });
    }

    /**
     * Warning dialog with two buttons. "Cek Ulang" dismisses it and runs the whole check again,
     * including a new loading dialog. "Batal" only dismisses it.
     */
    private void KirimUlang(String title, String pesan){
        new SweetAlertDialog(PembayaranActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(pesan)
                .setConfirmButton("Cek Ulang", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        cekpembayaran();
                    }
                })
                .setCancelButton("Batal", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Picks the command prefix from the service type; the five branches differ only in that
     * prefix. For example, PLN with input 123456 gives "plnc.123456", which is encrypted and
     * hex-encoded. Because `equals` is exact, at most one branch runs.
     */
    private void cekpembayaran(){

        if (status_yang_dicek.equals("PLN")){
            formatsms = "plnc."+txt_notoken.getText().toString();

            // Any exception while encrypting or reading login data shows a toast and sends
            // nothing. The pin and phone number come from static fields of `ListUserLoginModel`.
            try {
                String formatsmss = MCrypt.bytesToHex(mCrypt.encrypt(formatsms));
                String pin = ListUserLoginModel.apin;
                String no_hp = ListUserLoginModel.anomor_hp;
                // Looks up the stored imei under the key held in `ListUserLoginModel.imei_number`,
                // with an empty-string default.
                String imeimp = Prefs.getString(ListUserLoginModel.imei_number,"");
                String oneid = MCrypt.bytesToHex(mCrypt.encrypt(ListUserLoginModel.onesignal_id));
                String notujuan = MCrypt.bytesToHex(mCrypt.encrypt(no_inputan));

                sendCekPembayaran(formatsmss, pin, no_hp, imeimp, oneid,notujuan);
            }
            catch (Exception e) {
                e.printStackTrace();
                Toasty.error(context, "Terjadi kesalahan !!", Toast.LENGTH_SHORT, true).show();
            }

        }

        // Same steps as PLN with the "bpjsc." prefix.
        if (status_yang_dicek.equals("BPJS")){
            formatsms = "bpjsc."+txt_notoken.getText().toString();
            try {
                String formatsmss = MCrypt.bytesToHex(mCrypt.encrypt(formatsms));
                String pin = ListUserLoginModel.apin;
                String no_hp = ListUserLoginModel.anomor_hp;
                String imeimp = Prefs.getString(ListUserLoginModel.imei_number,"");
                String oneid = MCrypt.bytesToHex(mCrypt.encrypt(ListUserLoginModel.onesignal_id));
                String notujuan = MCrypt.bytesToHex(mCrypt.encrypt(no_inputan));

                sendCekPembayaran(formatsmss, pin, no_hp, imeimp, oneid,notujuan);
            }
            catch (Exception e) {
                e.printStackTrace();
                Toasty.error(context, "Terjadi kesalahan !!", Toast.LENGTH_SHORT, true).show();
            }
        }

        // Same steps with the "pdamc." prefix.
        if (status_yang_dicek.equals("PDAM")){
            formatsms = "pdamc."+txt_notoken.getText().toString();
            try {
                String formatsmss = MCrypt.bytesToHex(mCrypt.encrypt(formatsms));
                String pin = ListUserLoginModel.apin;
                String no_hp = ListUserLoginModel.anomor_hp;
                String imeimp = Prefs.getString(ListUserLoginModel.imei_number,"");
                String oneid = MCrypt.bytesToHex(mCrypt.encrypt(ListUserLoginModel.onesignal_id));
                String notujuan = MCrypt.bytesToHex(mCrypt.encrypt(no_inputan));

                sendCekPembayaran(formatsmss, pin, no_hp, imeimp, oneid,notujuan);
            }
            catch (Exception e) {
                e.printStackTrace();
                Toasty.error(context, "Terjadi kesalahan !!", Toast.LENGTH_SHORT, true).show();
            }
        }

        // Same steps with the "tlkmc." prefix.
        if (status_yang_dicek.equals("TELKOM")){
            formatsms = "tlkmc."+txt_notoken.getText().toString();
            try {
                String formatsmss = MCrypt.bytesToHex(mCrypt.encrypt(formatsms));
                String pin = ListUserLoginModel.apin;
                String no_hp = ListUserLoginModel.anomor_hp;
                String imeimp = Prefs.getString(ListUserLoginModel.imei_number,"");
                String oneid = MCrypt.bytesToHex(mCrypt.encrypt(ListUserLoginModel.onesignal_id));
                String notujuan = MCrypt.bytesToHex(mCrypt.encrypt(no_inputan));

                sendCekPembayaran(formatsmss, pin, no_hp, imeimp, oneid,notujuan);
            }
            catch (Exception e) {
                e.printStackTrace();
                Toasty.error(context, "Terjadi kesalahan !!", Toast.LENGTH_SHORT, true).show();
            }
        }

        // Same steps with the "mltc." prefix.
        if (status_yang_dicek.equals("MULTI")){
            formatsms = "mltc."+txt_notoken.getText().toString();
            try {
                String formatsmss = MCrypt.bytesToHex(mCrypt.encrypt(formatsms));
                String pin = ListUserLoginModel.apin;
                String no_hp = ListUserLoginModel.anomor_hp;
                String imeimp = Prefs.getString(ListUserLoginModel.imei_number,"");
                String oneid = MCrypt.bytesToHex(mCrypt.encrypt(ListUserLoginModel.onesignal_id));
                String notujuan = MCrypt.bytesToHex(mCrypt.encrypt(no_inputan));

                sendCekPembayaran(formatsmss, pin, no_hp, imeimp, oneid,notujuan);
            }
            catch (Exception e) {
                e.printStackTrace();
                Toasty.error(context, "Terjadi kesalahan !!", Toast.LENGTH_SHORT, true).show();
            }
        }

    }

}
