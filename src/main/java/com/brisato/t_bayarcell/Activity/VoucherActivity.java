/*
 * Screen for entering a voucher number, either by typing it or by opening ScanVoucherActivity from
 * the QR image once camera permission is granted. The number field is a public static field, so
 * other classes can reach it. A text watcher shows the buy button only after more than five
 * characters are entered. Pressing it sets ProviderActivity's static status and cariprovider
 * fields and then starts that activity.
 */
package com.brisato.t_bayarcell.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.brisato.t_bayarcell.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import spencerstudios.com.bungeelib.Bungee;

public class VoucherActivity extends AppCompatActivity {
    private String TAG = VoucherActivity.class.getSimpleName();
    /**
     * Static, so it refers to the field of the most recently created instance of this screen.
     */
    public static EditText txt_novoucher;
    Context context;
    private ImageView img_barcode;
    private Button btn_beli;
    int success;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        findview();
        initToolbar("BELI VOUCHER");
    }


    private void findview() {
        context = this;
        btn_beli = (Button) findViewById(R.id.btn_beli);
        txt_novoucher = (EditText) findViewById(R.id.txt_novoucher);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        img_barcode = (ImageView) findViewById(R.id.img_qrcode);

        // Hidden from the start so an empty field matches the text watcher's rule before any text
        // is typed.
        btn_beli.setVisibility(View.GONE);

        img_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These callbacks run only after the permission check has a result, so the scanner
                // opens only when camera access is granted.
                PermissionHandler permissionHandler = new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(context, ScanVoucherActivity.class);
                        startActivity(intent);
                        Bungee.zoom(context);
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        Toasty.error(context, getResources().getString(R.string.app_name) + " memerlukan izin mengambil Gambar", Toast.LENGTH_SHORT, true).show();
                    }
                };
                String[] PERMISSIONS = {Manifest.permission.CAMERA};
                // The check covers the camera permission only and reports the outcome to the
                // handler above.
                Permissions.check(context, PERMISSIONS, null, null, permissionHandler);

            }
        });


        btn_beli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String novoucher = txt_novoucher.getText().toString();
                // The button is visible only while the text has more than five characters, so this
                // empty check acts as a fallback.
                if (TextUtils.isEmpty(novoucher)) {
                    Toasty.error(context, "Masukan No Voucher !!", Toast.LENGTH_SHORT, true).show();
                } else {
                    Log.d(TAG, "No Voucher : " + txt_novoucher.getText().toString());
                    // ProviderActivity receives its mode through its static fields, so both must
                    // be set before it is started.
                    ProviderActivity.status = "BELI VOUCHER";
                    ProviderActivity.cariprovider = "VOUCHER";
                    startActivity(new Intent(context, ProviderActivity.class));
                    Bungee.zoom(context);
                }

            }
        });


        txt_novoucher.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The buy button only shows once the voucher number is longer than five characters
                if (s.length() > 5) {
                    btn_beli.setVisibility(View.VISIBLE);
                } else {
                    btn_beli.setVisibility(View.GONE);
                }
            }
        });


    }




    public void initToolbar(String judul) {
        setSupportActionBar(toolbar);
        // Enables the up arrow, which reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(judul);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like Back; the item is still passed to the superclass afterwards.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
