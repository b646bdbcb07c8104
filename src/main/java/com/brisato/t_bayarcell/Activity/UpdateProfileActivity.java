/*
 * Lets the logged-in member edit their name and address and change their PIN on the server. On
 * start the name and address fields are filled by decrypting the values held in the static fields
 * of ListUserLoginModel. The update button asks for confirmation; confirming encrypts and
 * hex-encodes all four field values with MCrypt and hands them, with the member id, to UpdateUser.
 * UpdateUser posts them while MyService shows a loading indicator. It closes that indicator on
 * every response or error, then either stores the new name and address back into
 * ListUserLoginModel and returns to BerandaActivity, or shows the server's message.
 */
package com.brisato.t_bayarcell.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.brisato.t_bayarcell.Model.ListUserLoginModel;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Utils.MCrypt;
import com.brisato.t_bayarcell.Utils.MyService;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import spencerstudios.com.bungeelib.Bungee;

public class UpdateProfileActivity extends AppCompatActivity {
    private String TAG = "Update Profile";
    MCrypt mCrypt;
    private Toolbar toolbar;
    private TextInputEditText txt_namamember,txt_alamatmember,txt_pinlama,txt_pinbaru;
    /**
     * Set from the "success" value of the last update response; 1 is the only value treated as
     * success.
     */
    int success;
    Button btn_batal,btn_update;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        // findview must run first because it assigns the toolbar that initToolbar installs as the
        // action bar.
        findview();
        initToolbar("Update Profile");
    }

    public void initToolbar(String judul) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(judul);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home; it is treated like Back, while
        // other items still go to the superclass.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Besides looking up views, this creates the MCrypt instance, sets the context used by later
     * dialogs and toasts, pre-fills the form and wires both buttons.
     */
    private void findview() {
        mCrypt = new MCrypt();
        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txt_namamember = (TextInputEditText) findViewById(R.id.txt_namamember);
        txt_alamatmember = (TextInputEditText) findViewById(R.id.txt_alamatmember);
        txt_pinlama = (TextInputEditText) findViewById(R.id.txt_pinlama);
        txt_pinbaru = (TextInputEditText) findViewById(R.id.txt_pinbaru);
        btn_batal = (Button) findViewById(R.id.btn_batal);
        btn_update = (Button) findViewById(R.id.btn_update);
        try {
            // trim removes leading and trailing characters at or below a space, such as zero bytes
            // left over from decryption, so they don't show in the field.
            txt_namamember.setText(new String(mCrypt.decrypt(ListUserLoginModel.anama)).trim());
            txt_alamatmember.setText(new String(mCrypt.decrypt(ListUserLoginModel.aalamat)).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        btn_batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent until the user confirms in this dialog; cancelling only
                // dismisses it.
                new SweetAlertDialog(UpdateProfileActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Update Profile !!")
                        .setContentText("Yakin untuk update profile !?")
                        .setConfirmButton("Update", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                String nama, alamat,pinlama,pinbaru;
                                // The values start as null so they are definitely assigned after
                                // the try block; the return in the catch means UpdateUser is never
                                // called with these nulls.
                                nama = alamat = pinbaru= pinlama= null;
                                try {
                                    // Each value is encrypted and then turned into a hex string,
                                    // so every body parameter is sent as hex text.
                                    nama = MCrypt.bytesToHex(mCrypt.encrypt(txt_namamember.getText().toString()));
                                    alamat = MCrypt.bytesToHex(mCrypt.encrypt(txt_alamatmember.getText().toString()));
                                    pinbaru = MCrypt.bytesToHex(mCrypt.encrypt(txt_pinbaru.getText().toString()));
                                    pinlama = MCrypt.bytesToHex(mCrypt.encrypt(txt_pinlama.getText().toString()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toasty.error(context, "Exception " + e.getMessage(), Toast.LENGTH_SHORT, true).show();
                                    return;
                                }
                                // The member id is sent as stored in ListUserLoginModel, without
                                // encrypting it here.
                                UpdateUser(nama,alamat,pinlama,pinbaru,ListUserLoginModel.aid_member);
                            }
                        })
                        .setCancelButton("Batal Update", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * The PIN arguments are only placed in the request body; only the name and address are kept
     * after a successful update.
     */
    private void UpdateUser(final String nama,final String alamat, String pinlama, String pinbaru,String id_member){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        // Eight digits of year, month and day for the current moment in the device's default time
        // zone, sent as a query parameter with the request.
        final String tanggal = simpleDateFormat.format(Calendar.getInstance().getTime());
        // The loading dialog is opened before the request, and MyService.hud is closed in each
        // callback below.
        MyService.loadingService(context, "Update user", "Mohon tunggu");
        // The action is chosen by the "aksi" query parameter; the encoded profile values and
        // member id go in the POST body.
        AndroidNetworking.post("https://api.example:9999/apipulsa/tcel.php?tcel=YOUR_TCEL_KEY")
                .addQueryParameter("aksi", "updateprofile")
                .addQueryParameter("bmliaXJ1c2lzdGVt", tanggal)
                .addBodyParameter("nama",nama)
                .addBodyParameter("alamat",alamat)
                .addBodyParameter("pinlama",pinlama)
                .addBodyParameter("pinbaru",pinbaru)
                .addBodyParameter("id_member",id_member)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing so the indicator goes away whatever the JSON
                        // contains.
                        MyService.hud.dismiss();
                        try{
                            // getInt throws JSONException if "success" is missing or not a number,
                            // which leads to the error toast below.
                            success = response.getInt("success");
                            if (success == 1) {
                                Log.d(TAG, "onSuccess : " + response.toString());
                                // The same hex strings that were sent are stored, replacing what
                                // the pre-fill code decrypts the next time this screen opens.
                                ListUserLoginModel.anama = nama;
                                ListUserLoginModel.aalamat = alamat;
                                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("Selesai")
                                        .setContentText(response.getString("pesan"))
                                        .setConfirmButton("Ok", new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                Intent intent = new Intent(getApplicationContext(), BerandaActivity.class);
                                                // CLEAR_TOP brings back an existing BerandaActivity
                                                // and closes the activities above it, including this
                                                // one, instead of stacking a new copy.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                Bungee.zoom(UpdateProfileActivity.this);
                                            }
                                        })
                                        .show();
                            } else {
                                Log.d(TAG, "onError: " + response.toString());
                                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Oops...")
                                        .setContentText(response.getString("pesan"))
                                        .show();
                            }
                        }catch (JSONException e){
                            MyService.hud.dismiss();
                            e.printStackTrace();
                            Toasty.error(context, "Exception " + e.getMessage(), Toast.LENGTH_SHORT, true).show();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        MyService.hud.dismiss();
                        // Called for network or HTTP failures; the toast shows both the error
                        // detail and any response body.
                        Toasty.error(context, "Exception " + error.getErrorDetail() + " " + error.getErrorBody(), Toast.LENGTH_SHORT, true).show();
                    }
                });
    }
}
