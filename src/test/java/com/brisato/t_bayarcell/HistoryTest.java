/*
 * Robolectric tests of the history screens reached from the bottom navigation of the home
 * activity. openHistory signs in, opens the history tab and waits for the wanted page, which lives
 * among the child fragments of TabHistoryFragment. The tests then assert on the texts of that
 * page's recycler view after searches, date picks and failing server replies. A row's detail
 * button opens DialogActivity, where the nominal and admin fee can be edited and the total
 * follows. Printing goes through DeviceList to a shadowed Bluetooth socket whose written bytes are
 * read back as the receipt.
 */
package com.brisato.t_bayarcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisato.t_bayarcell.Activity.BerandaActivity;
import com.brisato.t_bayarcell.ActivityDialog.DialogActivity;
import com.brisato.t_bayarcell.BluetoothPrinter.DeviceList;
import com.brisato.t_bayarcell.Fragment.HistoriDepositFragment;
import com.brisato.t_bayarcell.Fragment.HistoriTransferFragment;
import com.brisato.t_bayarcell.Fragment.HistoryFragment;
import com.brisato.t_bayarcell.Tab.TabHistoryFragment;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/** Transaction history (date, search, detail), receipt printing, deposit and transfer histories. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HistoryTest extends AppTest {

    /**
     * Set by openHistory and read by page and the search steps, so each test calls openHistory
     * before either.
     */
    private BerandaActivity home;

    @Test
    public void amountThatIsNoNumberIsRefused() {
        // Row TRX000002 has nominal 20.000 and no admin fee, so after both refused edits the total
        // stays 20.000 + 0 = 20.000.
        DialogActivity detail = detail(openHistory(HistoryFragment.class), "TRX000002");
        editAmount(detail, R.id.his_txt_biayaadm, "");
        assertEquals("Biaya administrasi tidak valid !!", ShadowToast.getTextOfLatestToast());
        editAmount(detail, R.id.his_txtnominal, "2*5");
        assertEquals("Nominal tidak valid !!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Rp 20.000", "Rp 0", "Rp 20.000"), Arrays.asList(text(detail,
                R.id.his_txtnominal), text(detail, R.id.his_txt_biayaadm), text(detail, R.id.his_txt_total)));
    }

    @Test
    public void searchThenDateShowsThatDate() {
        Fragment page = openHistory(HistoryFragment.class);
        // Waiting for the loaded row first means the later disappearance of TRX000001 comes from
        // the filter, not from an empty list still loading.
        rows(page, "TRX000002");
        click(home, R.id.action_search);
        ((EditText) await(() -> home.findViewById(R.id.search_src_text))).setText("0002");
        View list = page.getView().findViewById(R.id.recycler_view);
        // The lambda returns false while TRX000001 is listed, so this waits until the query "0002"
        // has filtered the list.
        await(() -> { pass(20); return !texts(list).contains("TRX000001"); });
        // DatePickerDialog months count from zero, so 2 is March; the page header then reads
        // 2024-3-15.
        pickDate(page, 2024, 2, 15);
        rows(page, "TRX000003");
        // Picking a date reloads the list for that day, so the earlier search result TRX000002
        // must not remain.
        assertFalse(texts(list).contains("TRX000002"));
    }

    @Test
    public void failedDepositReplyLeavesNoStaleRows() throws Exception {
        // The tab strip's child at index 2 opens the deposit page; the deposit-and-transfer test
        // relies on the same index.
        openHistory(HistoriDepositFragment.class);
        ((ViewGroup) home.findViewById(R.id.easytabs)).getChildAt(2).performClick();
        Fragment deposits = page(HistoriDepositFragment.class);
        // Rows of today's deposits must be present first, so the emptying below shows that the
        // failed reply cleared them.
        rows(deposits, "Rp 100.000");
        // From here the server answers with success 0 and a message, so the request for the picked
        // date fails.
        serverAnswers("{\"success\":0,\"pesan\":\"Gagal\"}");
        pickDate(deposits, 2024, 2, 15);
        View list = deposits.getView().findViewById(R.id.recycler_view);
        // Passes only once the list holds no text at all, rather than the 100.000 row of the
        // previous date.
        await(() -> { pass(20); return texts(list).isEmpty(); });
    }

    /** Member 1002 signed in, the history tab chosen from the bottom navigation. */
    private Fragment openHistory(Class<? extends Fragment> tab) {
        home = signIn("081200001002", "1002", "1234");
        click(home, R.id.navigation_history);
        // page returns null until the fragment exists and has a view, so await keeps asking until
        // the tab has been built.
        return await(() -> page(tab));
    }

    /** The page of the history tabs of a type, once it has its view. */
    private Fragment page(Class<? extends Fragment> tab) {
        // History pages are children of TabHistoryFragment's own fragment manager, so the search
        // goes through the activity's fragments to that one and then into its children.
        for (Fragment t : home.getSupportFragmentManager().getFragments())
            if (t instanceof TabHistoryFragment)
                for (Fragment f : t.getChildFragmentManager().getFragments())
                    if (tab.isInstance(f) && f.getView() != null) return f;
        return null;
    }

    /** The texts of the list once it shows the expected one; every row lies clear above the date button. */
    private List<String> rows(Fragment page, String expected) {
        ViewGroup list = page.getView().findViewById(R.id.recycler_view);
        // The lambda returns null until the expected text shows, with pass(20) on each try, and
        // then hands the full list of texts back through await.
        List<String> rows = await(() -> { pass(20); return texts(list).contains(expected) ? texts(list) : null; });
        // Layout check: a row's top y plus its height must not exceed the date button's top y; a
        // row at 1500 with height 200 against a button at 1680 fails, since 1700 > 1680.
        int[] fab = new int[2], row = new int[2];
        page.getView().findViewById(R.id.fab_tanggal).getLocationOnScreen(fab);
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).getLocationOnScreen(row);
            assertTrue("row under the date button", row[1] + list.getChildAt(i).getHeight() <= fab[1]);
        }
        return rows;
    }

    /** The user picks a date in the picker the date button opens. */
    private void pickDate(Fragment page, int year, int month, int day) {
        page.getView().findViewById(R.id.fab_tanggal).performClick();
        // dialog() is expected to yield the picker the date button just opened.
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month, day);
        // The positive button is what hands the new date to the page, which then reloads its list.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps an amount in the detail dialog and types a new one. */
    private void editAmount(DialogActivity detail, int id, String amount) {
        click(detail, id);
        // Tapping an amount opens an AlertDialog whose first EditText, found depth first in its
        // decor view, takes the new value.
        AlertDialog ask = (AlertDialog) dialog();
        ((EditText) find(ask.getWindow().getDecorView(), EditText.class)).setText(amount);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The short pass lets the dialog's result reach the detail screen, or a toast appear,
        // before the caller asserts.
        pass(10);
    }

    private void tap(DialogActivity detail, int id) {
        click(detail, id);
        pass(10);
    }

    /**
     * Depth-first, pre-order search: the view itself is checked first, then each child in index
     * order; the first match wins, and null comes back when no view of the type exists.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }

    /** Opens the detail dialog of a row of the transaction list. */
    private DialogActivity detail(Fragment page, String trx) {
        ViewGroup list = page.getView().findViewById(R.id.recycler_view);
        // Waits until the wanted transaction is listed before scanning the children.
        rows(page, trx);
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(trx)) list.getChildAt(i).findViewById(R.id.btn_infodetail).performClick();
        return next(DialogActivity.class);
    }

    @Test
    public void transactionHistoryByDateAndSearch() {
        Fragment page = openHistory(HistoryFragment.class);
        // The app's header leaves the month unpadded and pads the day, so 5 March 2024 reads
        // 2024-3-05.
        String today = new SimpleDateFormat("yyyy-M-dd").format(new Date());
        assertEquals("Tgl : " + today, ((TextView) page.getView().findViewById(R.id.txt_header)).getText());
        List<String> rows = rows(page, "TRX000002");
        // Today's list holds TRX000001 (SUKSES) and TRX000002 (GAGAL); TRX000003 belongs to 15
        // March 2024 only.
        assertTrue(rows.containsAll(Arrays.asList("TRX000001", "SUKSES", "Rp 10.800", "081298765432", "GAGAL")));
        assertFalse(rows.contains("TRX000003"));

        // the search in the action bar filters by transaction number
        click(home, R.id.action_search);
        EditText query = await(() -> home.findViewById(R.id.search_src_text));
        query.setText("0002");
        View list = page.getView().findViewById(R.id.recycler_view);
        await(() -> { pass(20); return !texts(list).contains("TRX000001"); });
        assertTrue(texts(list).contains("TRX000002"));
        query.setText("");
        // Emptying the query must bring back the rows it had hidden.
        rows(page, "TRX000001");

        pickDate(page, 2024, 2, 15);
        rows(page, "TRX000003");
        assertEquals("Tgl : 2024-3-15", ((TextView) page.getView().findViewById(R.id.txt_header)).getText());
        assertFalse(texts(list).contains("TRX000001"));

        // The list is first awaited until the previous day's TRX000003 leaves, then checked to be
        // empty.
        pickDate(page, 2024, 2, 16); // a date with no transaction: the list empties
        await(() -> { pass(20); return !texts(list).contains("TRX000003"); });
        assertEquals(Collections.emptyList(), texts(list));
    }

    @Test
    public void detailShowsTransactionAndTotalFollowsEdits() {
        DialogActivity detail = detail(openHistory(HistoryFragment.class), "TRX000002");
        assertTrue(texts(detail.findViewById(R.id.ln_history)).containsAll(Arrays.asList(
                "TRX000002", "085612345678", "INDOSAT", "Freedom Internet 2 GB 30 hari", "INTERNET", "GAGAL")));
        TextView status = detail.findViewById(R.id.his_txtstatustrx);
        // A failed transaction's status is drawn in the merah color; the print test checks hijau
        // for a successful one.
        assertEquals(detail.getResources().getColor(R.color.merah), status.getCurrentTextColor());
        assertEquals("Rp 20.000", text(detail, R.id.his_txtnominal));
        assertEquals("Rp 20.000", text(detail, R.id.his_txt_total));

        // The total is recomputed as nominal plus admin fee: 21.000 + 0 = 21.000, then 21.000 +
        // 2.500 = 23.500.
        editAmount(detail, R.id.his_txtnominal, "21000");
        assertEquals("Rp 21.000", text(detail, R.id.his_txtnominal));
        assertEquals("Rp 21.000", text(detail, R.id.his_txt_total));
        editAmount(detail, R.id.his_txt_biayaadm, "2500");
        assertEquals("Rp 2.500", text(detail, R.id.his_txt_biayaadm));
        assertEquals("Rp 23.500", text(detail, R.id.his_txt_total));
    }

    @Test
    public void printWithoutPrinterPicksPairedDeviceThenPrintsReceipt() throws Exception {
        // An enabled adapter with exactly one bonded device is what DeviceList lists as its only
        // item.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer58");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        DialogActivity detail = detail(openHistory(HistoryFragment.class), "TRX000001");
        assertEquals(detail.getResources().getColor(R.color.hijau),
                ((TextView) detail.findViewById(R.id.his_txtstatustrx)).getCurrentTextColor());
        // Admin 1.500 on a price of 10.800 gives the receipt total of 12.300.
        editAmount(detail, R.id.his_txt_biayaadm, "1500");
        // With no printer chosen yet, the first print tap opens DeviceList instead of printing.
        tap(detail, R.id.btn_print);
        DeviceList devices = next(DeviceList.class);
        assertEquals("Pilih printer", text(devices, R.id.txt_status));
        ListView list = devices.findViewById(R.id.list_device);
        // Each list item shows the device name and its address on two lines.
        assertEquals("Printer58\n00:11:22:33:44:55", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        await(devices::isFinishing);
        // Choosing a device closes only the device list; the detail screen stays open for the
        // second print tap.
        assertFalse(detail.isFinishing());

        tap(detail, R.id.btn_print);
        // With a device chosen, print writes the receipt and closes the detail screen.
        assertTrue(detail.isFinishing());
        // DeviceList keeps the socket statically; the shadow's output sink yields the bytes the
        // app wrote to it.
        InputStream sink = shadowOf(DeviceList.getSocket()).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        String receipt = new String(bytes, "UTF-8");
        // Each line must appear followed by a newline, with the labels padded so that the colons
        // line up.
        for (String line : new String[] {"No VSN    : 0412789123345678", "Ket       : Pulsa Telkomsel 10.000",
                "No Tujuan : 081298765432", "Harga     : Rp 10.800", "Status    : SUKSES",
                "Admin     : Rp 1.500", "Total     : Rp 12.300"})
            assertTrue(receipt, receipt.contains(line + "\n"));
    }

    @Test
    public void depositAndTransferHistoriesByDate() {
        Fragment transfers = openHistory(HistoriTransferFragment.class);
        View tabs = home.findViewById(R.id.easytabs);
        ((ViewGroup) tabs).getChildAt(0).performClick();
        assertTrue(rows(transfers, "Rp 25.000").contains("Transfer ke Siti Aminah (+6281200001003)"));
        pickDate(transfers, 2024, 2, 15);
        // On 15 March 2024 the transfer list holds rows of 50.000 and 450.000, and today's 25.000
        // transfer must be gone.
        assertTrue(rows(transfers, "Rp 50.000").contains("Rp 450.000"));
        assertFalse(texts(transfers.getView().findViewById(R.id.recycler_view)).contains("Rp 25.000"));

        ((ViewGroup) tabs).getChildAt(2).performClick();
        Fragment deposits = page(HistoriDepositFragment.class);
        assertTrue(rows(deposits, "Rp 100.000").contains("BCA"));
        pickDate(deposits, 2024, 2, 15);
        // Deposits of that date show a 250.000 MANDIRI row, and today's BCA row must not remain.
        assertTrue(rows(deposits, "Rp 250.000").contains("MANDIRI"));
        assertFalse(texts(deposits.getView().findViewById(R.id.recycler_view)).contains("BCA"));
    }
}
