/*
 * Collects a destination phone number for buying credit or data, or for checking prices, and looks
 * up its operator. The number can be typed, picked from contacts, or entered through the QR
 * scanning screen. Whenever the number reaches four characters, prefixnumber sends those four to
 * the server, shows the decrypted operator name in txt_prefix and reveals the buy button. Several
 * fields are public static so they can be read and set from outside this instance, and info_beli
 * must be set before launch because it titles the toolbar and selects the purchase status. The buy
 * and price buttons hand a status and the operator name to ProviderActivity through its static
 * fields before starting it.
 */
package com.brisato.t_bayarcell.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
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

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import spencerstudios.com.bungeelib.Bungee;

public class InputTlpActivity extends AppCompatActivity {
    private String TAG = InputTlpActivity.class.getSimpleName();
    /**
     * Identifies contact-picker results in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_CONTACTS = 1;
    public static EditText txt_tlp;
    /**
     * The typed number in international form, rebuilt on every edit.
     */
    public static String no_hp_yang_isi;
    /**
     * Used as the toolbar title and compared against "Beli Pulsa" and "Beli Data" to choose the
     * purchase status.
     */
    public static String info_beli;
    public static TextView txt_prefix;
    private ImageView img_getcontact;
    private ImageView img_qrcode;
    private Uri uriContact;
    private String contactID;
    private Toolbar toolbar;
    public static Button btn_beli;
    public static Button btn_cekharga;
    Context context;
    int success;
    MCrypt mcrypt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inputtlp);
        findview();
        // Buying stays hidden until an operator lookup succeeds.
        btn_beli.setVisibility(View.GONE);
        initToolbar(info_beli);
    }
    public void initToolbar(String title) {
        // Setup top toolbar
        setSupportActionBar(toolbar);
        // The action bar exists here because setSupportActionBar was just given the layout's
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    private void findview() {
        mcrypt = new MCrypt();
        toolbar = findViewById(R.id.toolbar);
        context = this;

        txt_tlp = findViewById(R.id.edt_notoken);
        txt_prefix = findViewById(R.id.txt_prefix);
        img_getcontact = findViewById(R.id.img_getcontact);
        img_qrcode = findViewById(R.id.img_qrcode);
        btn_beli = findViewById(R.id.btn_beli);
        btn_cekharga = findViewById(R.id.btn_cekharga);
        txt_tlp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String typeNumber = String.valueOf(s);
                    // Only the first character is rewritten: "08123" becomes "+62" + "8123" =
                    // "+628123", while "8123" stays unchanged.
                    String begin = typeNumber.substring(0, 1);
                    String begin_koreksi = begin.replace("0", "+62");
                    String endNumber = typeNumber.substring(1, s.length());
                    no_hp_yang_isi = begin_koreksi + endNumber;



                    // The lookup runs again on each edit at four or more characters; shorter text
                    // clears the operator and hides buying.
                    if (typeNumber.length() >= 4) {
                        Log.d(TAG, "Type Contact : " + s);
                        // The raw typed characters are sent, not the +62 form, for example "0812".
                        prefixnumber(typeNumber.substring(0, 4));
                    } else {
                        txt_prefix.setText("");
                        btn_beli.setVisibility(View.GONE);
                    }
                    Log.d("Hasil No Telepon : ", no_hp_yang_isi);
                }
            }
        });
        img_getcontact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] permisi = {Manifest.permission.READ_CONTACTS};
                // The contact picker only opens after READ_CONTACTS is granted; a denial shows a
                // toast naming the app.
                Permissions.check(InputTlpActivity.this, permisi, null, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        getcontact();
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        String text = getResources().getString(R.string.app_name);
                        Toasty.error(InputTlpActivity.this, text + " memerlukan izin mengambil kontak", Toast.LENGTH_SHORT, true).show();
                    }
                });
            }
        });
        img_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] permisi = {Manifest.permission.CAMERA};
                // CAMERA permission gates the scanner screen.
                Permissions.check(InputTlpActivity.this, permisi, null, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(InputTlpActivity.this, ScanPulsaActivity.class);
                        startActivity(intent);
                        Bungee.inAndOut(InputTlpActivity.this);
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        String text = getResources().getString(R.string.app_name);
                        Toasty.error(InputTlpActivity.this, text + " memerlukan izin mengambil Gambar", Toast.LENGTH_SHORT, true).show();
                    }
                });

            }
        });
        btn_beli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches("") is true only for an empty member id, which blocks the purchase.
                if (ListUserLoginModel.aid_member.matches("")) {
                    new SweetAlertDialog(InputTlpActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops...")
                            .setContentText("ID Member tidak ditemukan !!")
                            .show();
                } else {
                    Log.d(TAG, "No Telepon: " + no_hp_yang_isi);
                    // Only these two exact titles set a status; any other title leaves
                    // ProviderActivity.status as it was.
                    if (info_beli.equals("Beli Pulsa")) {
                        ProviderActivity.status = "BELI PULSA";
                    } else if (info_beli.equals("Beli Data")) {
                        ProviderActivity.status = "BELI DATA";
                    }
                    // Passes the operator name found by the last successful lookup.
                    ProviderActivity.cariprovider = txt_prefix.getText().toString();
                    Log.d("Cari Providernya", txt_prefix.getText().toString());
                    Intent intent = new Intent(InputTlpActivity.this, ProviderActivity.class);
                    startActivityForResult(intent, 7777);
                    Bungee.zoom(InputTlpActivity.this);
                }
            }
        });
        btn_cekharga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "No Telepon: " + no_hp_yang_isi);
                // Checking prices needs neither an operator nor a member id, and the screen is
                // started without a result.
                ProviderActivity.status = "CEK HARGA";

                Intent intent = new Intent(InputTlpActivity.this, ProviderActivity.class);
                startActivity(intent);
                Bungee.zoom(InputTlpActivity.this);
            }
        });
    }

    private void getcontact() {
        // ACTION_PICK on contacts returns the chosen contact's URI to onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_PICK_CONTACTS);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only the contact-picker code is acted on; other codes, such as 7777, just reach super.
        switch (reqCode) {
            case (REQUEST_CODE_PICK_CONTACTS):
                // Cancelled picks are ignored.
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "Response: " + data.toString());
                    uriContact = data.getData();
                    retrieveContactNumber();
                }
                break;
        }
    }

    /**
     * Keeps only '+' and digits, replaces a single leading 0 with +62, then turns any leading run
     * of one to four zeros into "+". For example, "0812-345" becomes "0812345" and then
     * "+62812345", while "0062812" skips the +62 step and becomes "+62812".
     */
    public String normalizePhoneNumber(String phNo) {
        String phone = phNo.replaceAll("[^+0-9]", "");

        // The caller guarantees at least four digits, so both substring calls have characters to
        // read.
        String kode = phone.substring(0, 1);
        String kode1 = phone.substring(1, 2);
        if (kode.compareTo("0") == 0 && kode1.compareTo("0") != 0) {
            phone = "+62" + phone.substring(1);
        }
        Log.d(this.TAG, "Contact Phone Number: " + phone);

        phone = phone.replaceAll("^[0]{1,4}", "+");
        Log.d(TAG, "Contact Phone Number: " + phone);
        return phone;
    }

    @SuppressLint("Range")
    private void retrieveContactNumber() {
        String contactNumber = null;

        // getting contacts ID
        Cursor cursorID = getContentResolver().query(uriContact,
                new String[]{ContactsContract.Contacts._ID},
                null, null, null);
        if (cursorID.moveToFirst()) {
            contactID = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts._ID));

        }
        cursorID.close();
        Log.d(TAG, "Contact ID: " + contactID);

        // Using the contact ID now we will get contact phone number
        Cursor cursorPhone = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,

                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},

                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " +
                        ContactsContract.CommonDataKinds.Phone.TYPE + " = " +
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                new String[]{contactID},
                null);
        // Only the first mobile number is used; a contact with no mobile-type number leaves
        // contactNumber null and takes the else branch.
        if (cursorPhone.moveToFirst()) {
            contactNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }

        cursorPhone.close();
        // At least four digits are needed because the prefix lookup takes the first four
        // characters.
        if (contactNumber != null && contactNumber.replaceAll("[^0-9]", "").length() >= 4) {

            contactNumber = normalizePhoneNumber(contactNumber);
            // Converts back to local form for display, for example "+62812345" becomes "0812345".
            contactNumber = contactNumber.replace("+62", "0");
            Log.d(TAG, "Type Contact : " + contactNumber);
            // setText fires the watcher above, which recomputes no_hp_yang_isi and itself calls
            // prefixnumber with the same four characters.
            txt_tlp.setText(contactNumber);
            prefixnumber(contactNumber.substring(0, 4));
            Log.d(TAG, "Hasil prefix number : " + contactNumber.substring(0, 4));
            Log.d(TAG, "Hasil Ambil dari kontak : " + no_hp_yang_isi);
        } else {

            txt_tlp.setText("");
            txt_prefix.setText("");
            btn_beli.setVisibility(View.GONE);
            Toasty.error(InputTlpActivity.this, "No telepon tidak ada !!", Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Sends a GET with action "prefixnumber", the date code and the four-character prefix; success
     * 1 shows the operator and reveals buying, and any other value clears the operator and hides
     * buying.
     */
    private void prefixnumber(final String nohp) {
        String URI = "https://api.example:9999/apipulsa/tcel.php?tcel=YOUR_API_KEY";

        @SuppressLint("SimpleDateFormat") final SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
        final String kodeunik = format1.format(Calendar.getInstance().getTime());

        AndroidNetworking.get(URI)
                .addQueryParameter("aksi", "prefixnumber")
                .addQueryParameter("bmliaXJ1c2lzdGVt", kodeunik)
                .addQueryParameter("prefixnumber", nohp)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            success = response.getInt("success");
                            if (success == 1) {
                                Log.d(TAG, "onSuccess: Success" + response.toString());
                                try {
                                    // OPERATOR arrives encrypted; the decrypted bytes become a
                                    // String in the platform default charset and are trimmed
                                    // before display.
                                    txt_prefix.setText(new String(mcrypt.decrypt(response.getString("OPERATOR"))).trim());
                                    Log.d(TAG, "Perfix : "+new String(mcrypt.decrypt(response.getString("OPERATOR"))).trim());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // This sits outside the inner try, so buying is shown even when
                                // decryption throws.
                                btn_beli.setVisibility(View.VISIBLE);

                            } else {
                                txt_prefix.setText("");
                                btn_beli.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, "onError: Failed" + response.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                    }
                });

    }

}
