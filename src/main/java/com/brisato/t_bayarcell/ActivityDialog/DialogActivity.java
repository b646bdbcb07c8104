/*
 * Shows a dialog-styled detail screen for either a just-finished transaction or a history entry,
 * picking the panel from the static status_dialog string. The caller fills the public static
 * fields and then starts the activity. onCreate binds the layout, and findid wires every listener
 * and loads the chosen data. In history mode the nominal and admin fee can be edited through input
 * dialogs, and each edit recomputes the displayed total as their sum. The print button checks
 * location permissions, then prints through PrintActivity when DeviceList already has a socket, or
 * opens DeviceList to connect one.
 */
package com.brisato.t_bayarcell.ActivityDialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.brisato.t_bayarcell.BluetoothPrinter.DeviceList;
import com.brisato.t_bayarcell.BluetoothPrinter.PrintActivity;
import com.brisato.t_bayarcell.R;
import com.brisato.t_bayarcell.Utils.MyService;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import spencerstudios.com.bungeelib.Bungee;

public class DialogActivity extends AppCompatActivity {
    /**
     * btn_print starts hidden and is made visible only in "Histori" mode.
     */
    private MaterialRippleLayout btn_tutup,btn_print;
    TextView txt_notrx,txt_nominal,txt_notujuan,txt_statustransaksi,txt_tanggal,txt_tutup,txt_judultrx;

    /**
     * Must be set before launch: findid calls matches on it, so null throws NullPointerException.
     * Any value other than "Transaksi" or "Histori" loads no data and leaves panel visibility as
     * the layout defines it.
     */
    public static String status_dialog;
    //=== Data Histori ===
    public static String
            his_trx,
            his_tanggaltrx,
            his_nominal,
            his_notujuan,
            his_statustransaksi,
            his_jenis,
            his_keterangan,
            his_provider,
            his_vsn;
    /**
     * Shown unformatted by loaddataTrx.
     */
    public static  String  notrx,
            nominal,
            notujuan,
            statustransaksi,
            tanggal;

    TextView his_txttrx,his_txttanggal,his_txtnominal,his_txt_biayaadm,his_txt_total,
            his_txtnotujuan,his_txtstatustrx,his_txtjenis,his_txtketerangan,his_txtvsn,his_txtprovider;
    /**
     * Raw admin fee text, kept as a static shared by every instance. loadDataHistori resets it to
     * "0" so the nominal dialog always has a number to add.
     */
    private static String biayaadmin;
    RelativeLayout ln_histori;
    LinearLayout ln_trx;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        // Keeps a tap outside the dialog-themed window from closing it, so only the close controls
        // or back end the screen.
        setFinishOnTouchOutside(false);
        // Must run after setContentView, because every findViewById inside findid searches that
        // layout.
        findid();
    }


    private void findid() {
        // Kept for the anonymous listeners and onBackPressed, which need an Activity context.
        context = this ;
        txt_notrx = (TextView)findViewById(R.id.txt_notrx);
        txt_nominal = (TextView)findViewById(R.id.txt_nominal);
        txt_notujuan = (TextView)findViewById(R.id.txt_notujuan);
        txt_statustransaksi = (TextView)findViewById(R.id.txt_statustransaksi);
        txt_tanggal = (TextView)findViewById(R.id.txt_tanggal);
        txt_tutup = (TextView)findViewById(R.id.txt_tutup);
        // --- HIstori
        his_txttrx = (TextView)findViewById(R.id.his_txttrx);
        his_txttanggal = (TextView)findViewById(R.id.his_txttanggal);
        his_txtnominal = (TextView)findViewById(R.id.his_txtnominal);
        his_txtnotujuan = (TextView)findViewById(R.id.his_txtnotujuan);
        his_txtstatustrx = (TextView)findViewById(R.id.his_txtstatustrx);
        his_txtjenis = (TextView)findViewById(R.id.his_txtjenis);
        his_txtprovider = (TextView)findViewById(R.id.his_txtprovider);
        his_txtketerangan = (TextView)findViewById(R.id.his_txtketerangan);
        his_txtvsn = (TextView)findViewById(R.id.his_txtvsn);
        btn_print = (MaterialRippleLayout)findViewById(R.id.btn_print);
        btn_tutup = (MaterialRippleLayout)findViewById(R.id.btn_tutup);
        btn_print.setVisibility(View.GONE);
        //--biaya
        his_txt_total = (TextView)findViewById(R.id.his_txt_total);
        his_txt_biayaadm = (TextView)findViewById(R.id.his_txt_biayaadm);
        // Tapping the fee opens an input dialog whose result changes both the fee and the total.
        his_txt_biayaadm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Biaya Administrasi");

// Set up the input
                final EditText input = new EditText(context);
                // The phone keypad still allows non-numeric characters, so the Ok handler
                // validates the text itself.
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                builder.setView(input);

// Set up the buttons
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The parse only validates and its result is discarded. Empty or
                        // non-numeric text such as "abc" throws NumberFormatException, shows a
                        // toast and leaves the fee unchanged.
                        try {
                            Double.valueOf(input.getText().toString());
                        }catch (NumberFormatException e){
                            Toasty.error(context, "Biaya administrasi tidak valid !!", Toast.LENGTH_SHORT, true).show();
                            return;
                        }
                        // Updates only when the formatted input differs from the shown fee.
                        // Example: with his_nominal "10000" and input "2500", the sum is 12500.0,
                        // so KeRupiah receives "12500.0".
                        if (!MyService.KeRupiah(input.getText().toString().trim()).equals(his_txt_biayaadm.getText().toString().trim()))
                        {
                            his_txt_biayaadm.setText(MyService.KeRupiah(input.getText().toString()));
                            biayaadmin = input.getText().toString();
                            // his_nominal holds raw text, not the formatted label, so it can be
                            // parsed directly.
                            Double double1 = Double.valueOf(his_nominal);
                            Double double2 = Double.valueOf(biayaadmin);
                            Double hasil=double1+double2;
                            his_txt_total.setText(MyService.KeRupiah(String.valueOf(hasil)));
                        }
                    }
                });
                builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();

            }
        });

        // Mirrors the fee dialog but edits the nominal and writes it back into his_nominal.
        his_txtnominal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Masukan Nominal");

// Set up the input
                final EditText input = new EditText(context);
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                builder.setView(input);

// Set up the buttons
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Double.valueOf(input.getText().toString());
                        }catch (NumberFormatException e){
                            Toasty.error(context, "Nominal tidak valid !!", Toast.LENGTH_SHORT, true).show();
                            return;
                        }
                        if (!MyService.KeRupiah(input.getText().toString().trim()).equals(his_txtnominal.getText().toString().trim()))
                        {
                            // Storing into the static field means later fee edits and the printout
                            // use the new nominal.
                            his_nominal = input.getText().toString();
                            his_txtnominal.setText(MyService.KeRupiah(his_nominal));
                            Double double1 = Double.valueOf(his_nominal);
                            // Depends on biayaadmin already holding "0" from loadDataHistori or a
                            // value from the fee dialog.
                            Double double2 = Double.valueOf(biayaadmin);
                            Double hasil=double1+double2;
                            his_txt_total.setText(MyService.KeRupiah(String.valueOf(hasil)));

                        }
                    }
                });
                builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });


        ln_histori = (RelativeLayout)findViewById(R.id.ln_history);
        ln_trx = (LinearLayout)findViewById(R.id.ln_trx);
        // matches tests the whole string as a regex, and these literals contain no special
        // characters, so this behaves as an exact comparison.
        if (status_dialog.matches("Transaksi"))
        {
            ln_trx.setVisibility(View.VISIBLE);
            ln_histori.setVisibility(View.GONE);
            btn_print.setVisibility(View.GONE);
            loaddataTrx();

        }else if (status_dialog.matches("Histori"))
        {
            ln_histori.setVisibility(View.VISIBLE);
            ln_trx.setVisibility(View.GONE);
            btn_print.setVisibility(View.VISIBLE);
            loadDataHistori();
        }


        // Both close controls go through onBackPressed so that the slide-down animation plays.
        txt_tutup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btn_tutup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });



        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rationale text shown to the user ties these location permissions to the
                // Bluetooth printer working.
                String[] PERMISSIONS = {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };

                Permissions.Options options = new Permissions.Options()
                        .setRationaleDialogTitle("Info")
                        .setSettingsDialogTitle("Perhatian");

                Permissions.check(DialogActivity.this, PERMISSIONS, "Harap berikan izin lokasi agar printer bluetooth dapat bekerja", options, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        //The Code that has to be executed when all permissions are granted by the user
                        try {
                            // A non-null socket from DeviceList means a printer is connected.
                            // Price, admin and total are read from the on-screen text, so any
                            // edits and the rupiah formatting appear on paper. The other lines
                            // come from the static history fields.
                            PrintActivity.btsocket = DeviceList.getSocket();
                            if(PrintActivity.btsocket != null){
                                PrintActivity.printDemo(context,
                                        "No VSN    : "+his_vsn,
                                        "Ket       : "+his_keterangan,
                                        "No Tujuan : "+his_notujuan,
                                        "Harga     : "+his_txtnominal.getText().toString().trim(),
                                        "Status    : "+his_statustransaksi,
                                        "Admin     : "+his_txt_biayaadm.getText().toString().trim(),
                                        "Total     : "+his_txt_total.getText().toString().trim());
                                // After printing, the dialog closes with plain finish, so no slide
                                // animation plays.
                                finish();
                            }else{
                                // With no socket, DeviceList is started for a result with request
                                // code 0 so the user can pick a printer.
                                Intent connect = new Intent(getApplicationContext(), DeviceList.class);
                                ((Activity)context).startActivityForResult(connect, 0);
                            }

                        }catch (Exception e){
                            // Any exception while printing is logged and reported with a toast,
                            // and the dialog stays open.
                            e.printStackTrace();
                            Toasty.error(DialogActivity.this, "Gagal mencetak !!", Toast.LENGTH_SHORT, true).show();
                        }

                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        // On denial only a toast appears, and nothing is printed.
                        Toasty.error(DialogActivity.this, getResources().getString(R.string.app_name)+" memerlukan izin bluetooth", Toast.LENGTH_SHORT, true).show();

                    }
                });
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The animation is applied after super.onBackPressed has started finishing the activity.
        Bungee.slideDown(context);
        finish();
    }

    /**
     * Copies the transaction statics into the labels as they are, with no formatting or parsing.
     */
    private void loaddataTrx() {
        txt_notrx.setText(notrx);
        txt_nominal.setText(nominal);
        txt_notujuan.setText(notujuan);
        txt_statustransaksi.setText(statustransaksi);
        txt_tanggal.setText(tanggal);
    }

    private void loadDataHistori() {
        his_txttrx.setText(his_trx);
        his_txtjenis.setText(his_jenis);
        his_txtketerangan.setText(his_keterangan);
        // Only the nominal passes through KeRupiah here, and the other fields are shown as raw
        // text.
        his_txtnominal.setText(MyService.KeRupiah(his_nominal));
        his_txtprovider.setText(his_provider);
        his_txtstatustrx.setText(his_statustransaksi);
        his_txttanggal.setText(his_tanggaltrx);
        his_txtnotujuan.setText(his_notujuan);
        his_txtvsn.setText(his_vsn);
        // Status text is coloured per known value: WAIT uses the primary colour, GAGAL uses merah
        // and SUKSES uses hijau. Any other status keeps the layout's colour.
        if (his_statustransaksi.matches("WAIT")){
            his_txtstatustrx.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (his_statustransaksi.matches("GAGAL"))
        {
            his_txtstatustrx.setTextColor(getResources().getColor(R.color.merah));
        } else if (his_statustransaksi.matches("SUKSES"))
        {
            his_txtstatustrx.setTextColor(getResources().getColor(R.color.hijau));
        }

        //--biaya
        his_txt_biayaadm.setText(MyService.KeRupiah("0"));
        biayaadmin = "0";
        // If his_nominal is null or not numeric, this throws during onCreate and the screen never
        // opens.
        Double double1 = Double.valueOf(his_nominal);
        Double double2 = Double.valueOf("0");
        Double hasil=double1+double2;
        his_txt_total.setText(MyService.KeRupiah(String.valueOf(hasil)));
    }

}
