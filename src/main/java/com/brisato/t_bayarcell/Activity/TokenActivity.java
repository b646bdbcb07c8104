/*
 * Shows a screen for entering a token or account number for one product, named by the static
 * pembelian, with the toolbar title taken from the static inittoolbar. Both must be set before the
 * activity starts: the title is applied in onCreate, and pembelian is read when the buy button is
 * pressed. The buy button stays hidden until the number is longer than five characters. The QR
 * image asks for camera permission and then opens ScanTokenActivity. Pressing buy writes a status
 * label and the product code into ProviderActivity's static fields, then opens ProviderActivity.
 */
package com.brisato.t_bayarcell.Activity;

import android.Manifest;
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

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.brisato.t_bayarcell.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import spencerstudios.com.bungeelib.Bungee;

public class TokenActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Shared between screens: inittoolbar becomes the toolbar title in onCreate, and pembelian
     * picks the status label that the buy button passes on.
     */
    public static String inittoolbar, formatsms, konten, pembelian;
    /**
     * Public static, so these point at the views of whichever instance last ran findview.
     */
    public static EditText txt_notoken;
    public static Button btn_beli;
    private String TAG = TokenActivity.class.getSimpleName();
    Context context;
    int success;
    private ImageView img_barcode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token);
        // findview must come first, because initToolbar uses the toolbar field that findview
        // fills.
        findview();

        initToolbar(inittoolbar);

    }

    private void findview() {
        context = this;
        btn_beli = findViewById(R.id.btn_beli);
        txt_notoken = findViewById(R.id.edt_notoken);
        toolbar = findViewById(R.id.toolbar);
        img_barcode = findViewById(R.id.img_qrcode);
        // Starts hidden; the text watcher below is the only code here that shows it again.
        btn_beli.setVisibility(View.GONE);
        img_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] permission = new String[]{Manifest.permission.CAMERA};

                // The two nulls leave out the rationale and options, so only the grant and deny
                // callbacks matter; the scanner opens only from onGranted.
                Permissions.check(context, permission, null, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        Intent myIntent = new Intent(context, ScanTokenActivity.class);
                        startActivity(myIntent);
                        Bungee.zoom(context);
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        Toasty.error(context, getResources().getString(R.string.app_name)
                                + " memerlukan izin mengambil Gambar", Toast.LENGTH_SHORT, true).show();
                    }
                });
            }
        });
        btn_beli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String vnomor = txt_notoken.getText().toString();

                if (vnomor.isEmpty()) {
                    Toasty.error(context, "Masukan No Token !!", Toast.LENGTH_SHORT, true).show();
                } else {
                    // Each pattern is a plain literal, so matches acts as whole-string equality
                    // and at most one branch applies, e.g. "OVO" sets status "TOPUP OVO". If no
                    // code matches, ProviderActivity keeps whatever status and cariprovider it
                    // already held, and it is still opened.
                    if (pembelian.matches("PLNTOKEN")) {
                        Log.d(TAG, "No Token: " + txt_notoken.getText().toString());
                        ProviderActivity.status = "BELI TOKEN PLN";
                        ProviderActivity.cariprovider = pembelian;
                    }
                    if (pembelian.matches("OVO")) {
                        Log.d(TAG, "No OVO: " + txt_notoken.getText().toString());
                        ProviderActivity.status = "TOPUP OVO";
                        ProviderActivity.cariprovider = pembelian;
                    }
                    if (pembelian.matches("GRAB")) {
                        Log.d(TAG, "No GRAB: " + txt_notoken.getText().toString());
                        ProviderActivity.status = "TOPUP GRAB";
                        ProviderActivity.cariprovider = pembelian;
                    }
                    if (pembelian.matches("GOJEK")) {
                        Log.d(TAG, "No GOJEK: " + txt_notoken.getText().toString());
                        ProviderActivity.status = "TOPUP GOJEK";
                        ProviderActivity.cariprovider = pembelian;
                    }
                    if (pembelian.matches("TCASH")) {
                        Log.d(TAG, "No TCASH: " + txt_notoken.getText().toString());
                        ProviderActivity.status = "TOPUP TCASH";
                        ProviderActivity.cariprovider = pembelian;
                    }
                    if (pembelian.matches("EMONEY")) {
                        Log.d(TAG, "No EMONEY: " + txt_notoken.getText().toString());
                        ProviderActivity.status = "TOPUP E-MONEY";
                        ProviderActivity.cariprovider = pembelian;
                    }
                    Intent myIntent = new Intent(context, ProviderActivity.class);
                    startActivity(myIntent);
                    Bungee.zoom(context);
                }

            }
        });
        txt_notoken.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Longer than five means at least six characters: "12345" keeps the button hidden,
                // "123456" shows it, and deleting back to five hides it again.
                if (s.length() > 5) {
                    btn_beli.setVisibility(View.VISIBLE);
                } else {
                    btn_beli.setVisibility(View.GONE);
                }
            }
        });
    }

    public void initToolbar(String initoolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(initoolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Up arrow acts like Back and also finishes this activity; the call then still goes on
        // to the superclass handler.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
        }
        return super.onOptionsItemSelected(menuItem);

    }
}
