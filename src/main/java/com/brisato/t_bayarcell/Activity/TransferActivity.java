/*
 * Lets a member send balance to an upline, who is chosen in UplineActivity, and the transfer is
 * sent to the server as an encrypted "trf.<amount>.<phone>" command. Picking an upline fills the
 * phone, ID and name fields. A text watcher keeps no_hp_yang_isi as the phone number with a +62
 * prefix. The transfer button checks that phone value and the cleaned amount fixnumber2. It then
 * opens KonfirmasiTransfer's dialog, whose confirm button shows MyService's loading indicator and
 * calls sendInsertSmsApk with the logged-in member's data from ListUserLoginModel. A failure or a
 * non-success reply leads to KirimUlang, which rebuilds the command from the same fields and sends
 * it again. Helpers that pick a device contact and normalize its number are also kept here.
 */
package com.brisato.t_bayarcell.Activity;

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
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.brisato.t_bayarcell.ActivityDialog.UplineActivity;
import com.brisato.t_bayarcell.Model.ListUserLoginModel;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Utils.MCrypt;
import com.brisato.t_bayarcell.Utils.MyService;

import es.dmoral.toasty.Toasty;

import io.github.hidroh.numericedittext.NumericEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import spencerstudios.com.bungeelib.Bungee;

public class TransferActivity extends AppCompatActivity {
    Button btn_transfer;
    /**
     * Code for the system contact picker started by getcontact; onActivityResult has no branch for
     * it.
     */
    private final static int REQUEST_CODE_PICK_CONTACTS = 1;
    /**
     * Code for the UplineActivity picker, the only result that onActivityResult handles.
     */
    private final static int REQUEST_CODE_PICK_DATA = 777;
    private Uri uriContact;
    private String contactID, formatsms, konten;
    private Toolbar toolbar;
    NumericEditText edt_nominalsaldo;
    NiftyDialogBuilder dialogBuilder;
    Context context;
    private String TAG = TransferActivity.class.getSimpleName();
    MCrypt mCrypt;
    /**
     * fixnumber is the amount without commas, and fixnumber2 is that without dots as well;
     * fixnumber2 is what gets validated and sent.
     */
    String fixnumber, fixnumber2 = "0";
    /**
     * Set by the phone field's watcher to the +62 form of its text, or null when the field is
     * empty; the transfer check and the command both read it.
     */
    public String no_hp_yang_isi;
    int success;
    EditText edt_no_tlp, edt_idmember, edt_nama;
    public static String id_membernya, namanya, no_tlpnya;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        findid();
        initToolbar("TRANSFER SALDO");
    }

    private void initToolbar(String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void findid() {
        mCrypt = new MCrypt();
        toolbar = findViewById(R.id.toolbar);
        edt_no_tlp = findViewById(R.id.edt_no_tlp);
        edt_idmember = findViewById(R.id.edt_idmember);
        edt_nama = findViewById(R.id.edt_nama);
        btn_transfer = findViewById(R.id.btn_transfer);
        edt_nominalsaldo = findViewById(R.id.edt_nominalsaldo);
        // All three fields open the same upline picker, and its result fills all three together.
        edt_no_tlp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransferActivity.this, UplineActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PICK_DATA);
                Bungee.zoom(TransferActivity.this);
            }
        });
        edt_idmember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransferActivity.this, UplineActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PICK_DATA);
                Bungee.zoom(TransferActivity.this);
            }
        });
        edt_nama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransferActivity.this, UplineActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PICK_DATA);
                Bungee.zoom(TransferActivity.this);
            }
        });

        edt_no_tlp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // For non-empty text, only the first character is checked for a 0 to be replaced.
                // For example "08123456789" becomes "+62" + "8123456789" = "+628123456789", while
                // "8123" has no leading 0 and stays "8123".
                if (s.length() > 0) {
                    String nohp = String.valueOf(s);

                    // A leading 0 becomes the +62 country code
                    String begin = nohp.substring(0, 1);
                    String endNumber = nohp.substring(1, s.length());
                    no_hp_yang_isi = begin.replace("0", "+62") + endNumber;
                    Log.d("Hasil No Telepon : ", no_hp_yang_isi);
                } else {
                    // A null value makes the transfer button reject the number.
                    no_hp_yang_isi = null;
                }
            }
        });
        edt_nominalsaldo.addNumericValueChangedListener(new NumericEditText.NumericValueWatcher() {
            @Override
            public void onChanged(double value) {

            }

            @Override
            public void onCleared() {

            }
        });


        btn_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both separators are removed so that either grouping style yields plain digits,
                // e.g. "50.000" or "50,000" both end as "50000".
                fixnumber = edt_nominalsaldo.getText().toString().replace(",", "");
                fixnumber2 = fixnumber.replace(".", "");

                // The length is checked on the +62 form. For example "0812345" becomes
                // "+62812345", which is 9 characters and is rejected, while one more digit passes.
                if (no_hp_yang_isi != null && no_hp_yang_isi.length() > 9) {
                    // The empty check runs first so parseDouble never sees ""; a zero amount is
                    // rejected as well.
                    if (!fixnumber2.isEmpty() && Double.parseDouble(fixnumber2) > 0) {
                        KonfirmasiTransfer();
                    } else {
                        Toasty.error(TransferActivity.this, "Masukan Nominal Transfer !!", Toast.LENGTH_SHORT, true).show();
                    }

                } else {
                    Toasty.error(TransferActivity.this, "Nomor telepon tidak valid !!", Toast.LENGTH_SHORT, true).show();
                }

                // Logged whether or not validation passed.
                Log.d(TAG, "Saldo : " + fixnumber2 + " No Tujuan : " + no_hp_yang_isi);
            }
        });
    }

    private void getcontact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_PICK_CONTACTS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Setting edt_no_tlp here fires its text watcher, so no_hp_yang_isi is recomputed from the
        // picked number without any other step. A result that is not RESULT_OK leaves all fields
        // unchanged.
        if (requestCode == REQUEST_CODE_PICK_DATA) {
            if (resultCode == RESULT_OK) {
                String nama = data.getStringExtra("keyName");
                String id_member = data.getStringExtra("keyIdmember");
                String no_tlp = data.getStringExtra("keynotlp");
                edt_no_tlp.setText(no_tlp);
                edt_idmember.setText(id_member);
                edt_nama.setText(nama);
                Log.d(TAG, nama + " " + id_member + " " + no_tlp);
            }
        }
    }

    /**
     * Needs uriContact to be set beforehand. The first query reads the contact's ID, and the
     * second reads the first mobile-type phone for that ID. The number is normalized to +62 form
     * and then turned back into a local 0 prefix. For example "+62 812-3456" becomes "+628123456"
     * and then "08123456". The prefix substring needs at least 4 characters.
     */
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
        Cursor cursorPhone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.DATA},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " +
                        ContactsContract.CommonDataKinds.Phone.TYPE + " = " +
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                new String[]{contactID},
                null);
        if (cursorPhone.moveToFirst()) {
            contactNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
        }
        cursorPhone.close();
        if (contactNumber != null) {
            String no_tlp_tdkformat = normalizePhoneNumber(contactNumber);
            String no_tlp = no_tlp_tdkformat.replace("+62", "0");
            Log.d(TAG, "Type Contact : " + no_tlp);

            edt_no_tlp.setText(no_tlp);
            String prefix = no_tlp.substring(0, 4);
            Log.d(TAG, "Hasil prefix number : " + prefix);
        } else {
            edt_no_tlp.setText("");
            Toasty.error(TransferActivity.this, "No telepon tidak ada !!", Toast.LENGTH_SHORT, true).show();
        }

    }

    /**
     * Keeps only '+' and digits, and needs at least two of them left, or the substring calls
     * throw. A single leading 0 followed by a non-zero digit becomes +62, e.g. "0812" gives
     * "+62812". Otherwise, one to four leading zeros become '+', e.g. "0062812" gives "+62812". A
     * number that already starts with '+' passes through unchanged.
     */
    public String normalizePhoneNumber(String number) {
        number = number.replaceAll("[^+0-9]", "");
        String prefixnumber = number.substring(0, 1);
        String prefixnumber2 = number.substring(1, 2);
        if (prefixnumber.compareTo("0") == 0 && prefixnumber2.compareTo("0") != 0) {
            number = "+62" + number.substring(1);
        }
        Log.d(TAG, "Contact Phone Number: " + number);
        number = number.replaceAll("^[0]{1,4}", "+");
        Log.d(TAG, "Contact Phone Number: " + number);
        return number;
    }

    private void KonfirmasiTransfer() {
        // Plain command before encryption, e.g. amount 50000 to "+628123456789" gives
        // "trf.50000.+628123456789".
        formatsms = "trf." + fixnumber2 + "." + no_hp_yang_isi;
        // The amount is shown through MyService.KeRupiah, while the phone line shows the field's
        // raw text and not the +62 form.
        konten = "Proses Topup saldo sebesar " + MyService.KeRupiah(fixnumber2) + " ke \n" +
                "ID Member : " + edt_idmember.getText().toString() + "\n" +
                "Nama upline : " + edt_nama.getText().toString() + "\n" +
                "No Tujuan   : " + edt_no_tlp.getText().toString() + "\n";
        Log.d("Format sms topup", formatsms);

        // Stored in a field so the success dialog can dismiss it later; it cannot be closed by
        // touching outside, only by its two buttons.
        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle("Topup Saldo")
                .withTitleColor("#FFFFFF")
                .withDividerColor("#11000000")
                .withMessage(konten)
                .withMessageColor("#FFFFFF")
                .withDialogColor(getResources().getColor(R.color.colorPrimary))
                .withIcon(getResources().getDrawable(R.drawable.logo))
                .withDuration(700)
                .withEffect(Effectstype.RotateBottom)
                .withButton1Text("Batal")
                .withButton2Text("Topup")
                .isCancelableOnTouchOutside(false)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Shows the loading indicator before sending; every response path in
                    // sendInsertSmsApk dismisses MyService.hud.
                    MyService.loadingnotcancel(TransferActivity.this, "Proses Topup Saldo", "Mohon tunggu");
                    Log.d("Format Transfer ", formatsms + " no_hpmember:" + ListUserLoginModel.anomor_hp
                            + " Imei:" + ListUserLoginModel.aimei + " OneSignal:" + MCrypt.bytesToHex(mCrypt.encrypt(ListUserLoginModel.onesignal_id))
                            + " no_hptarget:" + MCrypt.bytesToHex(mCrypt.encrypt(edt_no_tlp.getText().toString())));
                    // The command, OneSignal ID and target phone are encrypted with mCrypt and
                    // sent as hex; the member phone, PIN and IMEI are passed as stored. The target
                    // is the field's raw text, not no_hp_yang_isi. Any exception is only printed,
                    // and the loading indicator stays up.
                    sendInsertSmsApk(MCrypt.bytesToHex(mCrypt.encrypt(formatsms)), ListUserLoginModel.anomor_hp, ListUserLoginModel.apin, ListUserLoginModel.aimei,
                            MCrypt.bytesToHex(mCrypt.encrypt(ListUserLoginModel.onesignal_id)), MCrypt.bytesToHex(mCrypt.encrypt(edt_no_tlp.getText().toString())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).show();
    }

    private void sendInsertSmsApk(String formatsms, String nomor_hpmember, String pin, String imei, String onesignal_id, String nomor_hptarget) {
        // Today's date as eight digits, year then month then day, sent as a query parameter.
        String tsnow = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        Log.d("Format Transfer ", formatsms);
        // The action and date go in the query string and the transfer data in the form body; the
        // reply is read as a JSON object.
        AndroidNetworking.post("https://server.example:9999/apipulsa/tcel.php?tcel=YOUR_TCEL_KEY")
                .addQueryParameter("aksi", "transfersaldo")
                .addQueryParameter("bmliaXJ1c2lzdGVt", tsnow)
                .addBodyParameter("formatsms", formatsms)
                .addBodyParameter("pin", pin)
                .addBodyParameter("no_tlpmember", nomor_hpmember)
                .addBodyParameter("imei", imei)
                .addBodyParameter("oneid", onesignal_id)
                .addBodyParameter("no_tlptarget", nomor_hptarget)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyService.hud.dismiss();
                        try {
                            // A missing or non-integer "success" throws JSONException and leads to
                            // the generic resend prompt below.
                            success = response.getInt("success");
                            Log.d(TAG, "onSuccess: Success" + response.toString());
                            // Only 1 counts as success; any other value shows the server's "pesan"
                            // in the resend prompt.
                            if (success == 1) {
                                try {
                                    Log.d(TAG, "Transfer : Transfer success" + response.toString());
                                    new SweetAlertDialog(TransferActivity.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText("Transaksi selesai").setContentText(response.getString("pesan")).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                            // Also closes the confirmation dialog, which is still
                                            // open behind the result, before going to
                                            // BerandaActivity and finishing.
                                            dialogBuilder.dismiss();
                                            Intent intent = new Intent(getApplicationContext(), BerandaActivity.class);
                                            startActivity(intent);
                                            Bungee.zoom(TransferActivity.this);
                                            finish();
                                        }
                                    }).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                KirimUlang("Oops..", response.getString("pesan"));
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, "onError: Failed" + response.toString());
                            e.printStackTrace();
                            MyService.hud.dismiss();
                            KirimUlang("Oops..", "Kami mengalami masalah , silahkan kirim ulang Transaksi ?");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Network or HTTP failures get the same resend prompt as an unreadable
                        // reply.
                        MyService.hud.dismiss();
                        KirimUlang("Oops..", "Kami mengalami masalah , silahkan kirim ulang Transaksi ?");
                    }
                });
    }

    /**
     * The resend button rebuilds the command from the current fixnumber2 and no_hp_yang_isi and
     * calls sendInsertSmsApk again directly, without the confirmation dialog. Cancel only closes
     * the prompt.
     */
    private void KirimUlang(String header, String isipesan) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(header)
                .setContentText(isipesan)
                .setConfirmButton("Kirim Ulang", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        formatsms = "trf." + fixnumber2 + "." + no_hp_yang_isi;
                        try {
                            Log.d("Format Transfer ", formatsms + " no_hpmember:" + ListUserLoginModel.anomor_hp
                                    + " Imei:" + ListUserLoginModel.aimei + " OneSignal:" + MCrypt.bytesToHex(mCrypt.encrypt(ListUserLoginModel.onesignal_id))
                                    + " no_hptarget:" + MCrypt.bytesToHex(mCrypt.encrypt(edt_no_tlp.getText().toString())));
                            sendInsertSmsApk(MCrypt.bytesToHex(mCrypt.encrypt(formatsms)), ListUserLoginModel.anomor_hp, ListUserLoginModel.apin, ListUserLoginModel.aimei,
                                    MCrypt.bytesToHex(mCrypt.encrypt(ListUserLoginModel.onesignal_id)), MCrypt.bytesToHex(mCrypt.encrypt(edt_no_tlp.getText().toString())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setCancelButton("Batal", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        }).show();
    }
}
