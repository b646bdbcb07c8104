/*
 * Scans a phone number, rewrites it into a local form starting with 0 and writes it into
 * InputTlpActivity's static txt_tlp. It then asks the server which operator the first four digits
 * belong to. handleResult checks the length, retrieveContactNumber normalizes and fills the field,
 * and prefixnumber does the lookup. On success, prefixnumber fills txt_prefix, shows btn_beli and
 * closes the scanner. A failed lookup leaves the scanner open. The camera runs only between
 * onResume and onPause.
 */
package com.brisato.t_bayarcell.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.zxing.Result;
import com.brisato.t_bayarcell.Utils.MCrypt;
import com.brisato.t_bayarcell.Utils.MyService;

import es.dmoral.toasty.Toasty;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanPulsaActivity extends Activity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "pesan";
    private static final String TAG = ScanPulsaActivity.class.getSimpleName();
    int success;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.
        mScannerView.setResultHandler(this);
        // Start camera on resume
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {

        try {
            // Accepts 6 to 15 characters inclusive. The length is taken on the raw text before
            // non-digits are removed, so "0812-3456" counts as nine.
            if (rawResult.getText().length() < 6 || rawResult.getText().length() > 15) {
                Toasty.error(this, "No telepon tidak valid !!", Toast.LENGTH_SHORT, true).show();
                mScannerView.resumeCameraPreview(this);
            } else {
                // The camera is restarted after a valid scan because this activity closes only
                // when the operator lookup succeeds.
                retrieveContactNumber(rawResult.getText());
                mScannerView.setResultHandler(this);
                mScannerView.startCamera();
            }
        }catch (Exception e){
            // Exceptions from normalizing or slicing land here, such as text left with too few
            // digits after cleaning. The user gets an error and can scan again.
            Toasty.error(this, "No telepon tidak valid !!", Toast.LENGTH_SHORT, true).show();
            mScannerView.resumeCameraPreview(this);
        }

    }

    /**
     * Keeps only digits and '+'. A single leading zero becomes +62: "0812-345" cleans to
     * "0812345", then becomes "+62812345". With two leading zeros the +62 step is skipped, and the
     * next step turns one to four leading zeros into "+": "00628123" becomes "+628123". A cleaned
     * string shorter than two characters that starts with 0 makes substring throw.
     */
    public String normalizePhoneNumber(String phone) {
        String phoneNumberClean = phone.replaceAll("[^+0-9]", "");
        if (phoneNumberClean.substring(0,1).compareTo("0")==0){
            if (phoneNumberClean.substring(1,2).compareTo("0")!=0){
                phoneNumberClean = "+62"+ phoneNumberClean.substring(1);
            }
        }
        Log.d(TAG, "Contact Phone Number: " + phoneNumberClean);
        phoneNumberClean = phoneNumberClean.replaceAll("^[0]{1,4}", "+");
        Log.d(TAG, "Contact Phone Number: " + phoneNumberClean);
        return phoneNumberClean;
    }

    /**
     * Turns the +62 form back into the local 0 form, e.g. "+62812345" becomes "0812345". Its first
     * four characters, "0812", are sent as the prefix. Under four characters, substring throws and
     * handleResult catches it.
     */
    private void retrieveContactNumber(String phone) {

        Log.d(TAG, "Contact ID: " + phone);
        if (phone != null){
            String phoneNumber = normalizePhoneNumber(phone).replace("+62", "0");
            Log.d(TAG, "Type Contact : " + phoneNumber);
            InputTlpActivity.txt_tlp.setText(phoneNumber);
            prefixnumber(phoneNumber.substring(0, 4));
            Log.d(TAG, "Hasil prefix number : "+ phoneNumber.substring(0, 4));
            Log.d(TAG, "Hasil Ambil dari kontak : " + InputTlpActivity.no_hp_yang_isi);
        } else {
            // A null number clears the phone and prefix fields, hides the buy button and disables
            // price checking on InputTlpActivity.
            InputTlpActivity.txt_tlp.setText("");
            InputTlpActivity.txt_prefix.setText("");
            InputTlpActivity.btn_beli.setVisibility(View.GONE);
            InputTlpActivity.btn_cekharga.setEnabled(false);
            Toasty.error(ScanPulsaActivity.this, "No telepon tidak ada !!", Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Looks up the operator for a prefix with a GET, action "prefixnumber" and the current date as
     * yyyyMMdd. The loading dialog is shown first because both callbacks dismiss MyService.hud.
     */
    private void prefixnumber(String prefixnumber) {
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        String tokeni = df.format(Calendar.getInstance().getTime());
        MyService.loadingService(this, "Load Prefix", "Mohon tunggu");
        AndroidNetworking.get("https://api.server.example:9999/apipulsa/tcel.php?tcel=YOUR_API_TOKEN").addQueryParameter("aksi", "prefixnumber").addQueryParameter("bmliaXJ1c2lzdGVt", tokeni).addQueryParameter("prefixnumber", prefixnumber).setPriority(Priority.HIGH).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                MyService.hud.dismiss();
                try {
                    success = response.getInt(TAG_SUCCESS);
                    if (success == 1){
                        Log.d(TAG, "onSuccess: Success" + response.toString());
                        // OPERATOR arrives encrypted. It is decrypted with a fresh MCrypt, turned
                        // into a String and trimmed before display. A decrypt failure is caught
                        // below and its message shown.
                        InputTlpActivity.txt_prefix.setText(new String(new MCrypt().decrypt(response.getString("OPERATOR"))).trim());
                        InputTlpActivity.btn_beli.setVisibility(View.VISIBLE);
                        finish();
                    } else {
                        // An unknown operator only shows an error, and the scanner stays open for
                        // another try.
                        Toasty.error(ScanPulsaActivity.this, "Operator tidak ditemukan !!", Toast.LENGTH_SHORT, true).show();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "onError: Failed" + response.toString());
                    e.printStackTrace();
                    Toasty.error(ScanPulsaActivity.this, e.getMessage(), Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onError(ANError anError) {
                MyService.hud.dismiss();
                Toasty.error(ScanPulsaActivity.this, "Terjadi kesalahan !!", Toast.LENGTH_SHORT, true).show();
            }
        });
    }

}
