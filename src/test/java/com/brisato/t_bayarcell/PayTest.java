/*
 * Robolectric tests of bill checking, balance top-up and balance transfer, each signed in as
 * member 1002 through home. Screens are opened by clicks on the home screen and picked up with
 * next, and the server's records are read back through its deposits and balance methods to confirm
 * what the app sent. Member 1002 starts with 500000, so the transfer test checks a refused
 * overdraft before a successful transfer. One test restarts the server on port 9999 from a seed
 * copy without any bank lines to reach the empty bank list.
 */
package com.brisato.t_bayarcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brisato.t_bayarcell.Activity.BerandaActivity;
import com.brisato.t_bayarcell.Activity.IsisaldoActivity;
import com.brisato.t_bayarcell.Activity.PembayaranActivity;
import com.brisato.t_bayarcell.Activity.ScanPembayaranActivity;
import com.brisato.t_bayarcell.Activity.TransferActivity;
import com.brisato.t_bayarcell.ActivityDialog.DialogPembayaranActivity;
import com.brisato.t_bayarcell.ActivityDialog.UplineActivity;
import com.brisato.t_bayarcell.Utils.MyService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tcelserver.TcelServer;

/** Bill check, balance top-up and balance transfer, signed in as member 1002. */
public class PayTest extends AppTest {

    @Test
    public void billCheckAfterTheAppWasClosedInTheBackground() {
        // The payment screen is built, its state saved, and then destroyed, as happens when the
        // system ends a background process.
        click(home(), R.id.riple_pln);
        Intent open = shadowOf(app).getNextStartedActivity();
        Bundle state = new Bundle();
        Robolectric.buildActivity(PembayaranActivity.class, open).setup().pause().saveInstanceState(state).stop().destroy();
        PembayaranActivity.status_yang_dicek = null; // the system ended the process while the screen was away
        // Rebuilt from the saved state while the static status_yang_dicek is null, the screen must
        // still keep its title and still check a bill.
        PembayaranActivity pay = Robolectric.buildActivity(PembayaranActivity.class, open).setup(state).get();
        assertEquals("PEMBAYARAN PLN", pay.getSupportActionBar().getTitle().toString());
        type(pay, R.id.edt_notoken, "512345678901");
        click(pay, R.id.btn_cekpembayaran);
        assertEquals("Budi Santoso", text(next(DialogPembayaranActivity.class), R.id.txt_nama));
    }

    @Test
    public void topUpWithNoBankListsNone() throws Exception {
        Path seed = Files.createTempFile("seed", ".txt");
        // Drops every line starting with bank| from the seed, so the restarted server knows no
        // banks.
        Files.write(seed, Files.readAllLines(Paths.get(System.getProperty("tcel.seed", "stubs/server/seed.txt"))).stream()
                .filter(l -> !l.startsWith("bank|")).collect(Collectors.toList()));
        server.stop();
        server = TcelServer.start(9999, seed.toString());
        click(home(), R.id.riple_saldo);
        IsisaldoActivity top = next(IsisaldoActivity.class);
        // The progress hud closing marks the end of the bank request, after which the bank spinner
        // must be empty.
        await(() -> !MyService.hud.isShowing());
        assertEquals("", text(top, R.id.spin_bank));
    }

    private BerandaActivity home() {
        return signIn("081200001002", "1002", "1234");
    }

    /**
     * The second button of the Nifty dialog confirms the top-up and transfer prompts.
     */
    private static final int NIFTY_OK = com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button2;

    /**
     * All texts in the dialog's window, for matching messages and button labels.
     */
    private List<String> shown(Dialog d) {
        return texts(d.getWindow().getDecorView());
    }

    @Test
    public void billCheckShowsTheBillOrTheResendPrompt() {
        BerandaActivity home = home();
        click(home, R.id.riple_pln);
        PembayaranActivity pay = next(PembayaranActivity.class);
        // A four-digit number keeps the check button hidden; the scanned twelve-digit number below
        // makes it visible.
        type(pay, R.id.edt_notoken, "5123");
        assertEquals(View.GONE, pay.findViewById(R.id.btn_cekpembayaran).getVisibility());
        click(pay, R.id.img_qrcode);
        ScanPembayaranActivity scan = next(ScanPembayaranActivity.class);
        // Handing the scanner a QR result must fill the number into the payment screen and close
        // the scanner.
        scan.handleResult(new Result("512345678901", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scan.isFinishing());
        assertEquals("512345678901", text(pay, R.id.edt_notoken));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.btn_cekpembayaran).getVisibility());

        click(pay, R.id.btn_cekpembayaran);
        DialogPembayaranActivity bill = next(DialogPembayaranActivity.class);
        assertEquals("Pembayaran", text(bill, R.id.txt_judul));
        assertEquals("BELUM LUNAS", text(bill, R.id.txt_statustransaksi));
        assertEquals("512345678901", text(bill, R.id.txt_notujuan));
        assertEquals("Budi Santoso", text(bill, R.id.txt_nama));
        // The period is the current month as YearMonth prints it, such as 2024-03.
        assertEquals(YearMonth.now().toString(), text(bill, R.id.txt_periode));
        assertEquals("Rp 152.500", text(bill, R.id.txt_totaltagihan));
        assertEquals("Tarif R1/900 VA, admin 2.500", text(bill, R.id.txt_keterangan));
        click(bill, R.id.txt_tutup);
        assertTrue(bill.isFinishing());

        // A number the server does not know gives the resend prompt with a Cek Ulang button
        // instead of a bill.
        type(pay, R.id.edt_notoken, "999999999");
        click(pay, R.id.btn_cekpembayaran);
        Dialog prompt = dialog();
        assertTrue(shown(prompt).containsAll(Arrays.asList("Tidak terkirim !! , silahkan kirim ulang ?", "Cek Ulang")));
    }

    @Test
    public void topUpRecordsAWaitingDeposit() {
        BerandaActivity home = home();
        click(home, R.id.riple_saldo);
        IsisaldoActivity top = next(IsisaldoActivity.class);
        // Waits for the bank list to load; its first bank BCA is selected by default with its
        // account number.
        await(() -> text(top, R.id.spin_bank).equals("BCA"));
        assertEquals("1234567890", text(top, R.id.txt_rekbank));
        click(top, R.id.spin_bank);
        // Picking item 1 selects MANDIRI and fills in its account number and account name.
        shadowOf(((AlertDialog) dialog()).getListView()).performItemClick(1);
        assertEquals(Arrays.asList("MANDIRI", "1300012345678", "PT T-Bayar Cell"),
                Arrays.asList(text(top, R.id.spin_bank), text(top, R.id.txt_rekbank), text(top, R.id.txt_anbank)));

        // 9999 keeps the buy button hidden, while 10000 shows it.
        type(top, R.id.edt_nominalsaldo, "9999");
        assertEquals(View.GONE, top.findViewById(R.id.btn_beli).getVisibility());
        type(top, R.id.edt_nominalsaldo, "10000");
        click(top, R.id.btn_beli);
        Dialog confirm = dialog();
        assertTrue(shown(confirm).contains("Proses Topup saldo sebesar Rp 10.000"));
        confirm.findViewById(NIFTY_OK).performClick();
        SweetAlertDialog done = ((SweetAlertDialog) dialog());
        assertTrue(shown(done).contains("Permintaan deposit 10000 diterima. Silahkan transfer ke MANDIRI 1300012345678 a.n. PT T-Bayar Cell. Status: WAIT"));
        done.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        next(BerandaActivity.class);
        assertTrue(top.isFinishing());
        // The server's latest deposit for 1002 must record the amount, the bank and the WAIT
        // status.
        List<String> deposits = server.deposits("1002");
        assertEquals("10000 MANDIRI WAIT", deposits.get(deposits.size() - 1));
    }

    @Test
    public void transferToAPickedMember() {
        BerandaActivity home = home();
        click(home, R.id.riple_transfer);
        TransferActivity tr = next(TransferActivity.class);
        type(tr, R.id.edt_nominalsaldo, "100000");
        click(tr, R.id.btn_transfer);
        // With no destination picked yet, the transfer is refused with a toast.
        assertEquals("Nomor telepon tidak valid !!", ShadowToast.getTextOfLatestToast());

        // Tapping the phone or the member-id field opens the member picker; the started intent is
        // taken and discarded.
        for (int id : new int[] {R.id.edt_no_tlp, R.id.edt_idmember}) {
            click(tr, id);
            assertEquals(UplineActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        click(tr, R.id.edt_nama);
        UplineActivity upline = next(UplineActivity.class);
        RecyclerView list = upline.findViewById(R.id.recycler_view);
        // The picker's list is measured and laid out by hand at 1080 by 1920 on each try, until it
        // has three children; the middle one is Siti Aminah.
        View siti = await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() == 3 ? list.getChildAt(1) : null;
        });
        assertEquals(Arrays.asList("Siti Aminah", "1003", "+6281200001003"), texts(siti));
        siti.performClick();
        assertTrue(upline.isFinishing());
        // The picker's result is handed back to the transfer screen through its shadow, which
        // fills in the three fields.
        shadowOf(tr).receiveResult(upline.getIntent(), shadowOf(upline).getResultCode(), shadowOf(upline).getResultIntent());
        assertEquals(Arrays.asList("+6281200001003", "1003", "Siti Aminah"),
                Arrays.asList(text(tr, R.id.edt_no_tlp), text(tr, R.id.edt_idmember), text(tr, R.id.edt_nama)));

        // 600000 exceeds the balance of 500000, so the server refuses, and after cancelling the
        // balance is still 500000.
        type(tr, R.id.edt_nominalsaldo, "600000");
        click(tr, R.id.btn_transfer);
        dialog().findViewById(NIFTY_OK).performClick();
        SweetAlertDialog refused = ((SweetAlertDialog) dialog());
        assertTrue(shown(refused).containsAll(Arrays.asList("Saldo tidak cukup", "Kirim Ulang")));
        refused.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertEquals(500000, server.balance("1002"));

        type(tr, R.id.edt_nominalsaldo, "100000");
        click(tr, R.id.btn_transfer);
        Dialog confirm = dialog();
        assertTrue(shown(confirm).contains("Proses Topup saldo sebesar Rp 100.000 ke \nID Member : 1003\n"
                + "Nama upline : Siti Aminah\nNo Tujuan   : +6281200001003\n"));
        confirm.findViewById(NIFTY_OK).performClick();
        SweetAlertDialog done = ((SweetAlertDialog) dialog());
        assertTrue(shown(done).contains("Transfer 100000 ke Siti Aminah (+6281200001003) berhasil. Saldo anda 400000"));
        // 500000 − 100000 leaves 400000 for 1002, and 1003 ends at 175000, so it held 75000
        // before.
        assertEquals(400000, server.balance("1002"));
        assertEquals(175000, server.balance("1003"));
        done.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        next(BerandaActivity.class);
        assertTrue(tr.isFinishing());

        // Resetting the toasts makes sure that the toast checked below comes from the new screen.
        ShadowToast.reset();
        click(home, R.id.riple_transfer);
        // A fresh transfer screen keeps nothing from the member picked before, so it refuses again
        // for lack of a number.
        TransferActivity again = next(TransferActivity.class);
        type(again, R.id.edt_nominalsaldo, "100000");
        click(again, R.id.btn_transfer);
        assertEquals("Nomor telepon tidak valid !!", ShadowToast.getTextOfLatestToast());
    }
}
