/*
 * Lists the paired Bluetooth devices and connects to the chosen one on a worker thread. onCreate
 * stops with a status message when there is no Bluetooth adapter or it is switched off; otherwise
 * it fills two lists kept in step, so a tapped row index maps straight to its device. A successful
 * connect stores the socket in a static field read through getSocket and finishes with RESULT_OK.
 * A failure closes the socket, re-enables the list and shows an error toast.
 */
package com.brisato.t_bayarcell.BluetoothPrinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisato.t_bayarcell.R;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Lists the paired Bluetooth devices; a tap connects a serial (RFCOMM) socket to the chosen printer
 * and keeps it for PrintActivity, then finishes with RESULT_OK.
 */
public class DeviceList extends AppCompatActivity {

    /**
     * Fixed service UUID passed to createRfcommSocketToServiceRecord for every device.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Static, so it outlives this activity and can be read by other classes through getSocket; it
     * is written by the worker thread in connect.
     */
    private static BluetoothSocket socket;

    private String TAG = DeviceList.class.getSimpleName();
    private TextView txt_status;
    private ListView list_device;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * devices and deviceNames are filled together in the same order, so index i in one matches
     * index i in the other.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private ArrayList<String> deviceNames = new ArrayList<>();
    Context context;

    public static BluetoothSocket getSocket() {
        return socket;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        context = this;
        txt_status = (TextView) findViewById(R.id.txt_status);
        list_device = (ListView) findViewById(R.id.list_device);

        list_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView adapter is built from deviceNames, so its row position is also the
                // index into devices.
                connect(devices.get(position));
            }
        });

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth; returning here leaves the
        // list empty.
        if (bluetoothAdapter == null) {
            txt_status.setText("Perangkat ini tidak mendukung Bluetooth");
            return;
        }
        // Nothing in this activity checks again later, so after enabling Bluetooth the user has to
        // reopen the screen.
        if (!bluetoothAdapter.isEnabled()) {
            txt_status.setText("Bluetooth tidak aktif. Aktifkan Bluetooth lalu coba lagi");
            return;
        }
        showPairedDevices();
    }

    private void showPairedDevices() {
        // Both lists are cleared together so a repeated call does not duplicate entries or break
        // their index alignment.
        devices.clear();
        deviceNames.clear();
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            devices.add(device);
            // Each row shows the device name and, on a second line, its hardware address.
            deviceNames.add(device.getName() + "\n" + device.getAddress());
        }
        if (devices.isEmpty()) {
            txt_status.setText("Belum ada perangkat Bluetooth yang dipasangkan");
        } else {
            txt_status.setText("Pilih printer");
        }
        // The adapter is set even when no devices are bonded, so the list is simply empty next to
        // the status message.
        list_device.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, deviceNames));
    }

    private void connect(final BluetoothDevice device) {
        txt_status.setText("Menghubungkan ke " + device.getName() + " ...");
        // Disabling the list stops a second tap from starting another connection while this one is
        // running.
        list_device.setEnabled(false);
        // connect() blocks until the printer answers, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket bluetoothSocket = null;
                try {
                    bluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    bluetoothSocket.connect();
                    // The field is assigned only after connect() returns without an exception, so
                    // this method never publishes an unconnected socket.
                    socket = bluetoothSocket;
                    // setResult, finish and view updates are posted back to the UI thread because
                    // this code runs on the worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } catch (IOException e) {
                    Log.d(TAG, "connect: " + e);
                    // Still null when createRfcommSocketToServiceRecord itself threw, in which
                    // case there is nothing to close.
                    if (bluetoothSocket != null) {
                        try {
                            bluetoothSocket.close();
                        } catch (IOException ignored) {
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txt_status.setText("Pilih printer");
                            // Re-enabling the list lets the user try the same device again or pick
                            // another one.
                            list_device.setEnabled(true);
                            Toasty.error(context, "Gagal terhubung ke " + device.getName(), Toast.LENGTH_SHORT, true).show();
                        }
                    });
                }
            }
        }).start();
    }
}
