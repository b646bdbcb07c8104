/*
 * Full-screen camera scanner that reads one code and hands it to the payment screen by writing it
 * into PembayaranActivity's static txt_notoken, then closes. The camera runs only between onResume
 * and onPause.
 */
package com.brisato.t_bayarcell.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.Result;

import es.dmoral.toasty.Toasty;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanPembayaranActivity extends Activity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "pesan";
    private static final String TAG = "ScanPembayaranActivity";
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
            // Codes under four characters are rejected.
            if (rawResult.getText().length() < 4) {
                Toasty.error(this, "No token tidak valid !!", Toast.LENGTH_SHORT, true).show();
                // The scanner delivers no further results until the preview is resumed, so this is
                // what lets the user try again.
                mScannerView.resumeCameraPreview(this);
            } else {
                // A valid result is copied as is, and the camera is restarted just before
                // finish(). Any exception in this block is swallowed with no message and without
                // resuming the preview.
                PembayaranActivity.txt_notoken.setText(rawResult.getText());
                mScannerView.setResultHandler(this);
                mScannerView.startCamera();
                finish();
            }
        }catch (Exception e){

        }

    }
}
