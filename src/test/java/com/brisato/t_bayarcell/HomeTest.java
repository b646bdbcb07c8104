/*
 * Robolectric tests of the home screen, the profile tab, the update-profile screen, logout and the
 * close prompt, run against a TcelServer on port 9999 held in the inherited server field. Some
 * tests stop that server and start a new one from a rewritten seed file, or let a plain socket
 * take the port and never answer, to drive the app's error dialog and its reload. Dialogs are
 * matched by text through shown, which reads ShadowDialog's latest dialog, and the buttons of the
 * library dialogs are clicked by their library ids. The tour is found as a TapTargetView laid
 * directly on the activity's decor view.
 */
package com.brisato.t_bayarcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brisato.t_bayarcell.Activity.BerandaActivity;
import com.brisato.t_bayarcell.Activity.Login;
import com.brisato.t_bayarcell.Activity.UpdateProfileActivity;
import com.brisato.t_bayarcell.Db.Notification;
import com.brisato.t_bayarcell.Fragment.MainMenuFragment;
import com.brisato.t_bayarcell.Model.ListUserLoginModel;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.pixplicity.easyprefs.library.Prefs;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tcelserver.TcelServer;

/** Home: member, balance, banners, badge, tour, menu, back; profile: show, update, logout. */
public class HomeTest extends AppTest {
    /**
     * NIFTY_1 confirms the close and logout prompts; NIFTY_2 is the button that retries after the
     * server error.
     */
    private static final int NIFTY_1 = com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button1;
    private static final int NIFTY_2 = com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button2;
    /**
     * Confirm button of SweetAlertDialog, used for the update-profile question and its success
     * message.
     */
    private static final int SWEET_OK = cn.pedant.SweetAlert.R.id.confirm_button;

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void homeShowsMemberBannersBadgeAndTourOnce() {
        // Three stored notifications, two of them unread, make the badge read 2.
        List<Notification> stored = new ArrayList<>();
        for (String read : new String[] {"no", "no", "yes"}) {
            Notification n = new Notification();
            n.notifid = "1"; n.title = "Promo"; n.body = "Isi"; n.read = read;
            n.save();
            stored.add(n);
        }
        BerandaActivity home = signIn("081200001002", "1002", "1234");
        assertEquals("Hai Budi Santoso ( +6281200001002 )", text(home, R.id.nama_member));
        assertEquals("Rp 500.000", text(home, R.id.txt_saldo));
        assertEquals("2", text(home, R.id.txtcount));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtcount).getVisibility());
        pass(5100);
        assertTrue(texts(home.findViewById(R.id.imageSlider)).containsAll(Arrays.asList("Promo pulsa murah setiap hari",
                "Bayar tagihan PLN, BPJS dan PDAM", "Top up OVO, GoPay dan Grab")));
        // Four tour steps in this order; for each, the target must lie fully on screen above the
        // bottom navigation, and then a touch at its centre followed by a click moves the tour on.
        for (int id : new int[] {R.id.notifintro, R.id.txt_saldo, R.id.riple_tsel, R.id.riple_telkom}) {
            TapTargetView tour = await(() -> tour(home));
            pass(1000);
            View target = home.findViewById(id);
            int[] at = new int[2];
            target.getLocationOnScreen(at);
            int[] nav = new int[2];
            home.findViewById(R.id.navigation).getLocationOnScreen(nav);
            // With the target at y 1500, height 200 and the navigation at y 1650, the check fails,
            // since 1700 > 1650.
            assertTrue("target out of view", at[1] >= 0 && at[1] + target.getHeight() <= nav[1]);
            long now = SystemClock.uptimeMillis();
            tour.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                    at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, 0));
            tour.performClick();
            pass(1000);
        }
        // After the last step no tour view is left, the tapview preference holds "1" and the
        // closing toast has shown.
        assertNull(tour(home));
        assertEquals("1", Prefs.getString(MainMenuFragment.tapview, ""));
        assertEquals("Mari kita mulai !", ShadowToast.getTextOfLatestToast());
        // With every notification read, the rebuilt home page hides the badge, and the stored
        // preference keeps the tour from showing again.
        for (Notification n : stored) { n.read = "yes"; n.save(); }
        tab(home, R.id.navigation_user);
        tab(home, R.id.navigation_home);
        await(() -> text(home, R.id.nama_member).startsWith("Hai"));
        assertEquals(View.GONE, home.findViewById(R.id.txtcount).getVisibility());
        pass(1000);
        assertNull(tour(home));
    }

    @Test
    public void menuOpensItsScreensComingSoonAndBackCloses() throws Exception {
        BerandaActivity home = signIn("081200001002", "1002", "1234");
        int[] items = {R.id.riple_pulsa, R.id.riple_data, R.id.riple_voucherfisik, R.id.riple_token, R.id.riple_ovo,
                R.id.riple_grab, R.id.riple_gojek, R.id.riple_emoney, R.id.riple_tcash, R.id.riple_pln, R.id.riple_bpjs,
                R.id.riple_pdam, R.id.riple_telkom, R.id.riple_saldo, R.id.riple_transfer, R.id.notifintro};
        StringBuilder opened = new StringBuilder();
        // Each menu item must start an activity; the intent is built into a real activity so that
        // its action bar title can be recorded with its short class name, one line per item.
        for (int id : items) {
            click(home, id);
            Intent i = await(() -> shadowOf(app).getNextStartedActivity());
            AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(
                    Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
            opened.append(i.getComponent().getShortClassName()).append(' ')
                    .append(screen.getSupportActionBar().getTitle()).append('\n');
        }
        assertEquals(".Activity.InputTlpActivity Beli Pulsa\n.Activity.InputTlpActivity Beli Data\n"
                + ".Activity.VoucherActivity BELI VOUCHER\n.Activity.TokenActivity BELI TOKEN PLN\n"
                + ".Activity.TokenActivity TOPUP OVO\n.Activity.TokenActivity TOPUP GRAB\n"
                + ".Activity.TokenActivity TOPUP GOJEK\n.Activity.TokenActivity TOPUP E-MONEY\n"
                + ".Activity.TokenActivity TOPUP TCASH\n.Activity.PembayaranActivity PEMBAYARAN PLN\n"
                + ".Activity.PembayaranActivity PEMBAYARAN BPJS\n.Activity.PembayaranActivity PEMBAYARAN PDAM\n"
                + ".Activity.PembayaranActivity PEMBAYARAN TELKOM\n.Activity.IsisaldoActivity Topup Saldo\n"
                + ".Activity.TransferActivity TRANSFER SALDO\n.Notification.NotificationActivity Notifikasi\n",
                opened.toString());
        // These two items open no screen and only show a Coming Soon dialog.
        for (int id : new int[] {R.id.riple_tsel, R.id.riple_multifinance}) {
            click(home, id);
            shown("Coming Soon").dismiss();
        }
        home.onBackPressed();
        // Back on the home screen asks before closing, and the first button finishes the activity.
        shown("Tutup Aplikasi ?").findViewById(NIFTY_1).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void unreachableServerShowsReloadThatChecksAgain() throws Exception {
        signIn("081200001002", "1002", "1234");
        server.stop();
        // With the server down, starting the app again still reaches BerandaActivity, which shows
        // the error dialog.
        startApp();
        BerandaActivity home = next(BerandaActivity.class);
        Dialog oops = shown("Maaf, ada gangguan... !!");
        // The server is back, still knowing this device's session.
        Path seed = Files.createTempFile("seed", ".txt");
        // The seed comes from the tcel.seed property or the default path; member 1002's line gets
        // ListUserLoginModel.onesignal_id appended, and every other line is copied unchanged.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("tcel.seed", "stubs/server/seed.txt"))).stream()
                .map(l -> l.startsWith("member|1002|") ? l + ListUserLoginModel.onesignal_id : l)
                .collect(Collectors.toList());
        Files.write(seed, lines);
        server = TcelServer.start(9999, seed.toString());
        // The retry button runs the check again against the restarted server.
        oops.findViewById(NIFTY_2).performClick();
        // The lambda returns null while the member name is empty, so await waits for the home page
        // to fill it.
        assertEquals("Hai Budi Santoso ( +6281200001002 )", await(() -> {
            String t = text(home, R.id.nama_member);
            return t.isEmpty() ? null : t;
        }));
    }

    @Test
    public void profileShowsMemberUpdatesNameAndLogsOut() {
        BerandaActivity home = signIn("081200001002", "1002", "1234");
        tab(home, R.id.navigation_user);
        // Waits until the profile page has loaded the member before reading its fields.
        await(() -> text(home, R.id.txt_idmember).equals("1002"));
        assertEquals("Budi Santoso", text(home, R.id.txt_namamember));
        assertEquals("+6281200001002", text(home, R.id.txt_notlpmember));
        assertEquals("Jl. Asia Afrika No. 8, Bandung", text(home, R.id.txt_alamatmember));
        ImageView photo = home.findViewById(R.id.img_profile);
        // Waits until the profile image has loaded, checked through a single pixel of its bitmap.
        await(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(48, 48) == 0xff9e9e9e);

        click(home, R.id.btn_update);
        UpdateProfileActivity update = next(UpdateProfileActivity.class);
        assertEquals("Budi Santoso", text(update, R.id.txt_namamember));
        assertEquals("Jl. Asia Afrika No. 8, Bandung", text(update, R.id.txt_alamatmember));
        type(update, R.id.txt_namamember, "Budi Setiawan");
        click(update, R.id.btn_update);
        // The update is asked for once and confirmed once; the success message then leads back to
        // a new BerandaActivity.
        shown("Yakin untuk update profile !?").findViewById(SWEET_OK).performClick();
        shown("Profil berhasil diubah").findViewById(SWEET_OK).performClick();
        BerandaActivity back = next(BerandaActivity.class);
        await(() -> text(back, R.id.nama_member).equals("Hai Budi Setiawan ( +6281200001002 )"));

        tab(back, R.id.navigation_user);
        await(() -> text(back, R.id.txt_namamember).equals("Budi Setiawan"));
        click(back, R.id.btn_logout);
        // Logging out must end the server session, clear every preference and open the Login
        // screen.
        shown("Yakin untuk Logout aplikasi ?").findViewById(NIFTY_1).performClick();
        await(() -> back.isFinishing());
        assertFalse(server.loggedIn("1002"));
        assertTrue(Prefs.getAll().isEmpty());
        next(Login.class);
    }

    @Test
    public void wrongOldPinShowsServerReason() {
        BerandaActivity home = signIn("081200001002", "1002", "1234");
        tab(home, R.id.navigation_user);
        await(() -> text(home, R.id.txt_idmember).equals("1002"));
        click(home, R.id.btn_update);
        UpdateProfileActivity update = next(UpdateProfileActivity.class);
        // A wrong old PIN makes the server refuse, and its reason is shown in a dialog.
        type(update, R.id.txt_pinlama, "9999");
        type(update, R.id.txt_pinbaru, "5678");
        click(update, R.id.btn_update);
        shown("Yakin untuk update profile !?").findViewById(SWEET_OK).performClick();
        shown("PIN lama salah");
    }

    @Test
    public void turningThePhoneWhileTheCheckIsOnItsWayKeepsTheApp() throws Exception {
        signIn("081200001002", "1002", "1234");
        startApp();
        // The start intent of the home screen is taken before the server stops, so the activity
        // can be built by hand below.
        Intent start = await(() -> shadowOf(app).getNextStartedActivity());
        server.stop();
        try (ServerSocket silent = new ServerSocket(9999)) { // takes the check and answers nothing until closed
            // The socket accepts the session check but never answers; the activity is recreated
            // while that check is pending, and closing the socket at the end of the try block lets
            // the check fail.
            Robolectric.buildActivity(BerandaActivity.class, start).setup().recreate();
        }
        shown("Maaf, ada gangguan... !!");
        // Restarts the server with its default seed for the tests that follow.
        server = TcelServer.start(9999);
    }

    @Test
    public void updatedNameShowsWhenUpdatingAgain() {
        BerandaActivity home = signIn("081200001002", "1002", "1234");
        tab(home, R.id.navigation_user);
        await(() -> text(home, R.id.txt_idmember).equals("1002"));
        click(home, R.id.btn_update);
        UpdateProfileActivity update = next(UpdateProfileActivity.class);
        type(update, R.id.txt_namamember, "Budi Setiawan");
        click(update, R.id.btn_update);
        shown("Yakin untuk update profile !?").findViewById(SWEET_OK).performClick();
        // Leaving the success message with back and then cancelling the update must still have
        // kept the new name, as the next update screen shows.
        shown("Profil berhasil diubah").onBackPressed();
        click(update, R.id.btn_batal);
        click(home, R.id.btn_update);
        assertEquals("Budi Setiawan", text(next(UpdateProfileActivity.class), R.id.txt_namamember));
    }

    @Test
    public void profileTurnedBeforeItsCheckAnswersKeepsRunning() {
        BerandaActivity home = signIn("081200001002", "1002", "1234");
        server.stop();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_user);
        home.recreate();
        shown("Maaf, ada gangguan... !!");
    }

    /** The latest dialog once it shows the text. */
    private Dialog shown(String text) {
        return await(() -> {
            // The lambda returns null until the latest dialog is showing and contains the text, so
            // await keeps polling.
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text) ? d : null;
        });
    }

    private void tab(BerandaActivity home, int item) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(item);
        // An always-true condition lets await run once after the tab switch.
        await(() -> true);
    }

    private static TapTargetView tour(Activity a) {
        // The tour view is looked for only among the direct children of the decor view; the first
        // one found is returned, or null when none is there.
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof TapTargetView) return (TapTargetView) decor.getChildAt(i);
        return null;
    }
}
