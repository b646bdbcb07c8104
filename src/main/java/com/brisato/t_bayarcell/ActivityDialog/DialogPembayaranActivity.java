/*
 * Displays one bill in a dialog-styled screen. onCreate inflates the layout, looks up the views in
 * findid, then copies the public static fields into them in loadData. The statics are read only
 * once, in onCreate, so a value changed while the screen is open does not reach it.
 */
package com.brisato.t_bayarcell.ActivityDialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Utils.MyService;

import spencerstudios.com.bungeelib.Bungee;

/**
 * Shows the bill PembayaranActivity received from cekpembayaran. The static fields are filled in by
 * the caller before the activity starts.
 */
public class DialogPembayaranActivity extends AppCompatActivity {

    /**
     * Shown as the dialog title in txt_judul.
     */
    public static String status_dialog;
    /**
     * Static fields belong to the class, not the instance, so they keep their values after the
     * activity finishes until a caller overwrites them.
     */
    public static String statustransaksi,
            notujuan,
            Nama,
            periode,
            total_tagihan,
            keterangan;

    TextView txt_judul,txt_statustransaksi,txt_notujuan,txt_nama,txt_periode,txt_totaltagihan,txt_keterangan,txt_tutup;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_pembayaran);
        // Taps outside the dialog window do not dismiss it; the close control is the way out.
        setFinishOnTouchOutside(false);
        // findid must run before loadData because loadData writes into the views that findid looks
        // up; the other order throws on the first setText.
        findid();
        loadData();
    }

    private void findid() {
        context = this;
        txt_judul = (TextView)findViewById(R.id.txt_judul);
        txt_statustransaksi = (TextView)findViewById(R.id.txt_statustransaksi);
        txt_notujuan = (TextView)findViewById(R.id.txt_notujuan);
        txt_nama = (TextView)findViewById(R.id.txt_nama);
        txt_periode = (TextView)findViewById(R.id.txt_periode);
        txt_totaltagihan = (TextView)findViewById(R.id.txt_totaltagihan);
        txt_keterangan = (TextView)findViewById(R.id.txt_keterangan);
        txt_tutup = (TextView)findViewById(R.id.txt_tutup);

        // The close control goes through onBackPressed so it plays the same slide-down transition
        // as the back key.
        txt_tutup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void loadData() {
        txt_judul.setText(status_dialog);
        txt_statustransaksi.setText(statustransaksi);
        txt_notujuan.setText(notujuan);
        txt_nama.setText(Nama);
        txt_periode.setText(periode);
        // Only the total is reformatted: the raw total_tagihan string goes through
        // MyService.KeRupiah, while the static itself keeps the unformatted value.
        txt_totaltagihan.setText(MyService.KeRupiah(total_tagihan));
        txt_keterangan.setText(keterangan);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Bungee.slideDown sets the exit transition for this screen.
        Bungee.slideDown(context);
        finish();
    }
}
