/*
 * Writes a fixed receipt layout as raw bytes to btsocket's output stream: reset, a centred app
 * name and rule, the seven given lines left-aligned, a closing rule with blank lines, then a
 * flush. btsocket must hold a connected socket before printDemo runs, and any stream error is
 * thrown to the caller.
 */
package com.brisato.t_bayarcell.BluetoothPrinter;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.brisato.t_bayarcell.R;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a receipt to the Bluetooth printer whose socket DeviceList connected. Only its static
 * members are used; it is never launched.
 */
public class PrintActivity {

    /**
     * Set by callers before printing; printDemo reads it without a check.
     */
    public static BluetoothSocket btsocket;

    // ESC/POS: reset the printer, centre, left-align.
    private static final byte[] PRINTER_RESET = {0x1B, 0x40};
    private static final byte[] ALIGN_CENTER = {0x1B, 0x61, 0x01};
    private static final byte[] ALIGN_LEFT = {0x1B, 0x61, 0x00};

    public static void printDemo(Context context, String line1, String line2, String line3, String line4,
                                 String line5, String line6, String line7) throws Exception {
        OutputStream outputStream = btsocket.getOutputStream();

        outputStream.write(PRINTER_RESET);
        outputStream.write(ALIGN_CENTER);
        // Text is encoded as UTF-8 bytes; the printer receives exactly these bytes.
        outputStream.write((context.getString(R.string.app_name) + "\n").getBytes(StandardCharsets.UTF_8));
        outputStream.write("--------------------------------\n".getBytes(StandardCharsets.UTF_8));
        outputStream.write(ALIGN_LEFT);
        // String concatenation turns a null argument into the text "null", so a null line prints
        // that word.
        String[] lines = {line1, line2, line3, line4, line5, line6, line7};
        for (String line : lines) {
            outputStream.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // The three extra newlines after the rule add blank space below the receipt.
        outputStream.write("--------------------------------\n\n\n\n".getBytes(StandardCharsets.UTF_8));
        // Flushes so every byte is sent now; the socket is left open and can be used again.
        outputStream.flush();
    }
}
