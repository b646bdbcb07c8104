/*
 * Runs the purchase screens end to end against the test server started by AppTest. Each test signs
 * a member in, opens a purchase entry on home, types, picks or scans a target, then clicks an
 * operator row and a product row through row. It confirms in the pop-up dialog and checks the
 * receipt and the balance the server reports afterwards. row lays the RecyclerView out by hand so
 * its rows exist before they are searched. The Contacts provider answers the app's contact
 * lookups. Expected amounts rest on the server's members, such as 1002 starting at 500000 and 1003
 * at 75000.
 */
package com.brisato.t_bayarcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brisato.t_bayarcell.Activity.BerandaActivity;
import com.brisato.t_bayarcell.Activity.DetailProviderActivity;
import com.brisato.t_bayarcell.Activity.InputTlpActivity;
import com.brisato.t_bayarcell.Activity.ProviderActivity;
import com.brisato.t_bayarcell.Activity.ScanPulsaActivity;
import com.brisato.t_bayarcell.Activity.ScanTokenActivity;
import com.brisato.t_bayarcell.Activity.ScanVoucherActivity;
import com.brisato.t_bayarcell.Activity.TokenActivity;
import com.brisato.t_bayarcell.Activity.VoucherActivity;
import com.brisato.t_bayarcell.ActivityDialog.DialogActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.lang.reflect.Field;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying credit and data, tokens and e-wallet top-ups, vouchers, from home to the receipt. */
public class BuyTest extends AppTest {
    /**
     * The confirmation dialog's button that submits the purchase; clicking it is what leads to the
     * receipt screen.
     */
    private static final int NIFTY_TOPUP = com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button2;

    @Test
    public void creditForTypedNumberShowsReceiptAndLowersBalance() {
        BerandaActivity home = signIn("081200001002", "1002", "1234");
        click(home, R.id.riple_pulsa);
        InputTlpActivity input = next(InputTlpActivity.class);
        // The buy button stays hidden until the typed number is matched to an operator.
        assertEquals(View.GONE, input.findViewById(R.id.btn_beli).getVisibility());
        type(input, R.id.edt_notoken, "081200001003");
        // The operator label is filled only after typing, so the test waits for it before checking
        // the button again.
        await(() -> text(input, R.id.txt_prefix).equals("TELKOMSEL"));
        assertEquals(View.VISIBLE, input.findViewById(R.id.btn_beli).getVisibility());
        click(input, R.id.btn_beli);
        ProviderActivity providers = next(ProviderActivity.class);
        // row clicks the operator row, which opens the product list for that operator.
        assertEquals(List.of("TELKOMSEL", "REGULER"), row(providers, "TELKOMSEL", true));
        DetailProviderActivity products = next(DetailProviderActivity.class);
        // The product named 10.000 costs Rp 10.800; the same amount must appear in the confirm
        // text, on the receipt and in the balance drop.
        assertEquals(List.of("Pulsa Telkomsel 10.000", "Rp 10.800"), row(products, "Pulsa Telkomsel 10.000", true));
        Dialog confirm = dialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Pembelian pulsa ke no 081200001003 sebesar Rp 10.800"));
        confirm.findViewById(NIFTY_TOPUP).performClick();
        DialogActivity receipt = next(DialogActivity.class);
        assertEquals("081200001003", text(receipt, R.id.txt_notujuan));
        assertEquals("Rp 10.800", text(receipt, R.id.txt_nominal));
        assertEquals("SUKSES", text(receipt, R.id.txt_statustransaksi));
        assertFalse(text(receipt, R.id.txt_notrx).isEmpty());
        assertFalse(text(receipt, R.id.txt_tanggal).isEmpty());
        // 500000 - 10800 = 489200 left on the server after one purchase.
        assertEquals(500000 - 10800, server.balance("1002"));
        click(receipt, R.id.txt_tutup);
        assertTrue(receipt.isFinishing());
    }

    @Test
    public void numberFromContactsOrScannerShowsOperatorAndCekHargaListsPrices() {
        // Registered before sign-in so the app's contact queries reach the Contacts provider
        // below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        BerandaActivity home = signIn("081200001002", "1002", "1234");
        click(home, R.id.riple_data);
        InputTlpActivity input = next(InputTlpActivity.class);
        click(input, R.id.img_getcontact);
        // The pick is started for a result, so it is read from the shadow instead of through next.
        Intent pick = shadowOf(input).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns contact 7; the app then asks for its mobile number, and the field shows
        // 0856-5550-1234 as 085655501234, without the dashes.
        shadowOf(input).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("085655501234", text(input, R.id.edt_notoken));
        await(() -> text(input, R.id.txt_prefix).equals("INDOSAT"));

        click(input, R.id.img_qrcode);
        ScanPulsaActivity scan = next(ScanPulsaActivity.class);
        // The scanned +6281200001003 is written back as 081200001003, with +62 replaced by 0.
        scan.handleResult(new Result("+6281200001003", null, null, BarcodeFormat.QR_CODE));
        await(scan::isFinishing);
        assertEquals("081200001003", text(input, R.id.edt_notoken));
        assertEquals("TELKOMSEL", text(input, R.id.txt_prefix));
        assertEquals(View.VISIBLE, input.findViewById(R.id.btn_beli).getVisibility());

        // Cek Harga leads through the same operator list, but the product row is only read, not
        // clicked, so nothing is bought.
        click(input, R.id.btn_cekharga);
        ProviderActivity providers = next(ProviderActivity.class);
        assertEquals(List.of("TELKOMSEL", "INTERNET"), row(providers, "TELKOMSEL", true));
        DetailProviderActivity products = next(DetailProviderActivity.class);
        assertEquals(List.of("Data Telkomsel 1 GB 30 hari", "Rp 15.000"), row(products, "Data Telkomsel 1 GB", false));
    }

    @Test
    public void smallBalanceRefusedByAppThenByServer() {
        // Member 1003 starts at 75000, less than the 100.000 product costs.
        BerandaActivity home = signIn("081200001003", "1003", "1234");
        click(home, R.id.riple_pulsa);
        InputTlpActivity input = next(InputTlpActivity.class);
        type(input, R.id.edt_notoken, "081200001002");
        await(() -> input.findViewById(R.id.btn_beli).getVisibility() == View.VISIBLE);
        click(input, R.id.btn_beli);
        row(next(ProviderActivity.class), "TELKOMSEL", true);
        DetailProviderActivity products = next(DetailProviderActivity.class);
        // The app refuses on its own, with a toast and no confirm dialog.
        row(products, "Pulsa Telkomsel 100.000", true);
        assertEquals("Saldo tidak cukup !!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // 75000 - 49900 = 25100 remains after the first 50.000 purchase.
        row(products, "Pulsa Telkomsel 50.000", true);
        dialog().findViewById(NIFTY_TOPUP).performClick();
        next(DialogActivity.class);
        assertEquals(75000 - 49900, server.balance("1003"));
        // A second 49900 purchase exceeds the 25100 left; the app still shows the confirm dialog,
        // and the refusal comes from the server.
        row(products, "Pulsa Telkomsel 50.000", true);
        dialog().findViewById(NIFTY_TOPUP).performClick();
        // The newest dialog may first be another one, so the test waits until one carrying "Kirim
        // Ulang" shows.
        Dialog prompt = await(() -> texts(dialog().getWindow().getDecorView()).contains("Kirim Ulang") ? dialog() : null);
        assertTrue(texts(prompt.getWindow().getDecorView())
                .contains("Kami mengalami masalah , silahkan kirim ulang Transaksi ?"));
        // The refused purchase leaves the balance at 25100.
        assertEquals(75000 - 49900, server.balance("1003"));
    }

    @Test
    public void plnTokenFromScanIsBought() {
        BerandaActivity home = signIn("081200001002", "1002", "1234");
        click(home, R.id.riple_token);
        TokenActivity token = next(TokenActivity.class);
        click(token, R.id.img_qrcode);
        ScanTokenActivity scan = next(ScanTokenActivity.class);
        // A meter number from the scan is copied as it is, and the scanner finishes at once.
        scan.handleResult(new Result("512345678901", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scan.isFinishing());
        assertEquals("512345678901", text(token, R.id.edt_notoken));
        assertEquals(View.VISIBLE, token.findViewById(R.id.btn_beli).getVisibility());
        click(token, R.id.btn_beli);
        assertEquals(List.of("PLNTOKEN", "TOKEN"), row(next(ProviderActivity.class), "PLNTOKEN", true));
        row(next(DetailProviderActivity.class), "Token PLN 20.000", true);
        dialog().findViewById(NIFTY_TOPUP).performClick();
        DialogActivity receipt = next(DialogActivity.class);
        assertEquals("512345678901", text(receipt, R.id.txt_notujuan));
        assertEquals("Rp 20.500", text(receipt, R.id.txt_nominal));
        // 500000 - 20500 = 479500 after one Token PLN 20.000.
        assertEquals(500000 - 20500, server.balance("1002"));
    }

    @Test
    public void voucherNumberLongerThanFiveIsBought() {
        BerandaActivity home = signIn("081200001002", "1002", "1234");
        click(home, R.id.riple_voucherfisik);
        VoucherActivity voucher = next(VoucherActivity.class);
        // Five characters are not enough, so the buy button stays hidden.
        type(voucher, R.id.txt_novoucher, "12345");
        assertEquals(View.GONE, voucher.findViewById(R.id.btn_beli).getVisibility());
        click(voucher, R.id.img_qrcode);
        ScanVoucherActivity scan = next(ScanVoucherActivity.class);
        // "GPV-123456" has ten characters, enough to show the buy button.
        scan.handleResult(new Result("GPV-123456", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scan.isFinishing());
        assertEquals("GPV-123456", text(voucher, R.id.txt_novoucher));
        assertEquals(View.VISIBLE, voucher.findViewById(R.id.btn_beli).getVisibility());
        click(voucher, R.id.btn_beli);
        ProviderActivity providers = next(ProviderActivity.class);
        row(providers, "VOUCHER GOOGLE PLAY", true);
        row(next(DetailProviderActivity.class), "Voucher Google Play 20.000", true);
        assertTrue(texts(dialog().getWindow().getDecorView())
                .contains("Pembelian Voucher VOUCHER GOOGLE PLAY VOUCHER sebesar Rp 21.000"));
        dialog().findViewById(NIFTY_TOPUP).performClick();
        DialogActivity receipt = next(DialogActivity.class);
        assertEquals("GPV-123456", text(receipt, R.id.txt_notujuan));
        assertEquals(500000 - 21000, server.balance("1002"));
    }

    @Test
    public void numberWithUnknownPrefixHidesOperatorAndBuy() {
        BerandaActivity home = signIn("081200001002", "1002", "1234");
        click(home, R.id.riple_pulsa);
        InputTlpActivity input = next(InputTlpActivity.class);
        type(input, R.id.edt_notoken, "081200001003");
        await(() -> text(input, R.id.txt_prefix).equals("TELKOMSEL"));
        type(input, R.id.edt_notoken, "02112345678");
        await(() -> text(input, R.id.txt_prefix).isEmpty());
        assertEquals(View.GONE, input.findViewById(R.id.btn_beli).getVisibility());
    }

    @Test
    public void shortVoucherScanLeavesScannerReading() throws Exception {
        BerandaActivity home = signIn("081200001002", "1002", "1234");
        click(home, R.id.riple_voucherfisik);
        click(next(VoucherActivity.class), R.id.img_qrcode);
        ScanVoucherActivity scan = next(ScanVoucherActivity.class);
        ZXingScannerView view = (ZXingScannerView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        // Mimics the view dropping its handler when it delivers a result, so the check below shows
        // whether the activity registered itself again.
        view.setResultHandler(null); // the view lets go of its handler as it hands a result over
        scan.handleResult(new Result("GPV", null, null, BarcodeFormat.QR_CODE));
        // "GPV" is three characters, rejected with a toast.
        assertEquals("No Voucher tidak valid !!", ShadowToast.getTextOfLatestToast());
        // mResultHandler is private, so it is read by reflection; finding the activity there means
        // the scanner keeps reading.
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        assertEquals(scan, handler.get(view));
    }

    /** Texts of the list row (recycler_view) that starts with the given text, once loaded; clicks it if asked. */
    private List<String> row(Activity a, String start, boolean click) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        View item = await(() -> {
            // Measured and laid out at 1080 x 4000 on every poll, because rows exist only after
            // layout and the data may arrive after earlier polls.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> t = texts(list.getChildAt(i));
                // A row matches when its first visible text starts with the given text, so a
                // shorter prefix such as "Data Telkomsel 1 GB" still matches.
                if (!t.isEmpty() && t.get(0).startsWith(start)) return list.getChildAt(i);
            }
            return null;
        });
        // The click goes to the whole row view, and the row's texts are returned after it.
        if (click) item.performClick();
        return texts(item);
    }

    /** The device's contacts: one contact, id 7, with the mobile number 0856-5550-1234. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // A lookup of contact 7 yields one row holding the id in the first column asked for.
            if (uri.getPath().startsWith("/contacts/7")) c.addRow(new Object[] {"7"});
            else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && "7".equals(args[0])
                    && selection.contains(ContactsContract.CommonDataKinds.Phone.TYPE + " = "
                    + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)) c.addRow(new Object[] {"0856-5550-1234"});
            return c;
        }

        /**
         * Writes and type lookups are not needed and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
