/*
 * Drives the app's sign-up and sign-in screens end to end: it types into fields, clicks buttons
 * and checks the toasts, dialogs and view visibility that follow. The inherited server field is
 * read for side effects, such as the latest OTP sent to a phone or a member's upline, and those
 * values are then typed back into the OTP fields. Staying signed in is checked two ways: through
 * the boolean pref kept under the key "false", and by restarting from the splash. A restart leads
 * to Beranda when the server still knows the session, and back to Login once the session was
 * logged out.
 */
package com.brisato.t_bayarcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import cn.iwgang.countdownview.CountdownView;

import com.brisato.t_bayarcell.Activity.BerandaActivity;
import com.brisato.t_bayarcell.Activity.Getotp_Activity;
import com.brisato.t_bayarcell.Activity.Login;
import com.brisato.t_bayarcell.Activity.Register;
import com.brisato.t_bayarcell.Splash.SplashActivity;
import com.brisato.t_bayarcell.Utils.MCrypt;
import com.brisato.t_bayarcell.Utils.MyService;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Sign up, sign in with the OTP, stay signed in. */
public class SignInTest extends AppTest {
    /**
     * Id of the SweetAlert confirm button, used to press OK on the sign-up result and device-move
     * dialogs.
     */
    private static final int CONFIRM = cn.pedant.SweetAlert.R.id.confirm_button;

    @Test
    public void signUpMakesTheMemberThenLogin() {
        click(startApp(), R.id.txt_register);
        Register reg = next(Register.class);
        type(reg, R.id.edt_nama, "Dewi Lestari");
        type(reg, R.id.edt_nohp, "081299990001");
        type(reg, R.id.edt_alamat, "Jl. Melati 3, Bogor");
        type(reg, R.id.edt_kodereferal, "");
        // Typing an empty referral code is expected to leave the field showing "1001", so the form
        // supplies that default itself.
        assertEquals("1001", text(reg, R.id.edt_kodereferal));
        type(reg, R.id.edt_kodereferal, "1002");
        click(reg, R.id.btn_daftar);
        String code = await(() -> server.lastOtp("081299990001"));
        // The OTP row only appears after the server has sent a code, so the wait for the code
        // comes first.
        await(() -> reg.findViewById(R.id.lnotp).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.txt_countdown).getVisibility());
        assertEquals(View.GONE, reg.findViewById(R.id.btn_daftar).getVisibility());
        assertFalse(reg.findViewById(R.id.edt_nohp).isEnabled());
        type(reg, R.id.edt_otp, wrong(code));
        await(() -> !MyService.hud.isShowing());
        assertEquals("Kode OTP salah", ShadowToast.getTextOfLatestToast());
        // A wrong OTP must not create the member, so no upline is recorded for the phone yet.
        assertNull(server.upline("081299990001"));
        type(reg, R.id.edt_otp, code);
        Dialog done = dialog();
        assertTrue(String.join(" ", texts(done.getWindow().getDecorView()))
                .contains("silahkan login dengan no tlp : 081299990001"));
        // The referral code typed before sending becomes the new member's upline.
        assertEquals("1002", server.upline("081299990001"));
        done.findViewById(CONFIRM).performClick();
        next(Login.class);
    }

    @Test
    public void signUpWithNoOrRegisteredPhoneSaysWhy() {
        // Opens sign-up from the other register control on Login, not the text link used in the
        // test above.
        click(startApp(), R.id.btnregister);
        Register reg = next(Register.class);
        type(reg, R.id.edt_nama, "Budi Lagi");
        click(reg, R.id.btn_daftar);
        // The missing phone is caught before any request, so the progress HUD never shows.
        assertFalse(MyService.hud.isShowing());
        assertEquals("Masukan No Telepon", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.edt_nohp, "081200001002");
        click(reg, R.id.btn_daftar);
        await(() -> !MyService.hud.isShowing());
        // The server's refusal reaches the toast with an "Exception" prefix, and the OTP row stays
        // hidden.
        assertEquals("Exception Nomor telepon sudah terdaftar", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, reg.findViewById(R.id.lnotp).getVisibility());
    }

    @Test
    public void signInChecksFieldsAndWrongData() {
        Login login = startApp();
        // Each row is phone, member id, PIN and the toast expected for them. All three fields are
        // retyped every pass, so only the first empty one decides the message; the last row fills
        // all three but uses the short phone "0812", which fails the validity check.
        String[][] steps = {{"", "", "", "Masukan No Telepon"}, {"081200001002", "", "", "Masukan ID Member anda"},
                {"081200001002", "1002", "", "Masukan PIN anda"}, {"0812", "1002", "1234", "No Telepon tidak valid"}};
        for (String[] s : steps) {
            type(login, R.id.edt_notoken, s[0]);
            type(login, R.id.edt_idmember, s[1]);
            type(login, R.id.txt_pin, s[2]);
            click(login, R.id.btnlogin);
            assertEquals(s[3], ShadowToast.getTextOfLatestToast());
        }
        // The member id "1002" is still in its field from the last step, so only the PIN is wrong
        // here.
        type(login, R.id.edt_notoken, "081200001002");
        type(login, R.id.txt_pin, "9999");
        click(login, R.id.btnlogin);
        assertTrue(texts(dialog().getWindow().getDecorView())
                .contains("No Telepon atau ID Member salah tidak terdaftar / PIN salah !!"));
        // A failed sign-in must not start the OTP screen or any other activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signInWithOtpResendOpensHomeAndKeepsIt() {
        Getotp_Activity otp = loginTo("081200001002", "1002", "1234");
        CountdownView countdown = otp.findViewById(R.id.txt_countdown);
        View resend = otp.findViewById(R.id.btn_mintaotplagi);
        await(() -> server.lastOtp("081200001002"));
        // A remaining time above 110000 ms shows a fresh countdown of about two minutes has begun;
        // while it runs, the resend button stays hidden.
        await(() -> countdown.getRemainTime() > 110000);
        assertEquals(View.GONE, resend.getVisibility());
        // Letting 121000 ms pass outlasts the countdown, so the countdown hides and resend
        // appears.
        pass(121000);
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(View.VISIBLE, resend.getVisibility());
        click(otp, R.id.btn_mintaotplagi);
        await(() -> countdown.getRemainTime() > 110000);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals(View.GONE, resend.getVisibility());
        type(otp, R.id.txtotp, server.lastOtp("081200001002"));
        BerandaActivity home = next(BerandaActivity.class);
        // The lambda yields null until the name view's text begins with "Hai", so the wait
        // continues until the greeting is filled in.
        assertEquals("Hai Budi Santoso ( +6281200001002 )", await(() -> {
            String t = text(home, R.id.nama_member);
            return t.startsWith("Hai") ? t : null;
        }));
        // A successful OTP sign-in sets the pref under the key "false", which the restart tests
        // rely on.
        assertTrue(Prefs.getBoolean("false", false));
    }

    @Test
    public void wrongOtpGivesTheServerReason() {
        Getotp_Activity otp = loginTo("081200001002", "1002", "1234");
        String code = await(() -> server.lastOtp("081200001002"));
        await(() -> !MyService.hud.isShowing());
        type(otp, R.id.txtotp, wrong(code));
        await(() -> !MyService.hud.isShowing());
        assertEquals("Kode OTP salah", ShadowToast.getTextOfLatestToast());
        assertFalse(otp.isFinishing());
        assertFalse(Prefs.getBoolean("false", false));
    }

    @Test
    public void otpTypedAfterItsRequestFailedGivesTheError() {
        Login login = startApp();
        type(login, R.id.edt_notoken, "081200001002");
        type(login, R.id.edt_idmember, "1002");
        type(login, R.id.txt_pin, "1234");
        click(login, R.id.btnlogin);
        // Waits only until Login has asked to start the OTP screen, then stops the server before
        // that screen is built, so its OTP request fails.
        await(() -> shadowOf(app).peekNextStartedActivity());
        server.stop();
        Getotp_Activity otp = next(Getotp_Activity.class);
        await(() -> !MyService.hud.isShowing());
        type(otp, R.id.txtotp, "1234");
        await(() -> !MyService.hud.isShowing());
        // With the server gone, the typed OTP ends in an error toast beginning with "Exception",
        // and the pref stays unset.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exception"));
        assertFalse(Prefs.getBoolean("false", false));
    }

    @Test
    public void memberOnAnotherDeviceMovesHere() {
        Login login = startApp();
        type(login, R.id.edt_notoken, "081200001004");
        type(login, R.id.edt_idmember, "1004");
        type(login, R.id.txt_pin, "4321");
        click(login, R.id.btnlogin);
        // Member 1004 is signed in elsewhere, so Login asks to move the session before sending an
        // OTP.
        Dialog d = dialog();
        assertTrue(String.join(" ", texts(d.getWindow().getDecorView()))
                .contains("Akun ini sedang login di perangkat lain. Pindah ke perangkat ini?"));
        d.findViewById(CONFIRM).performClick();
        Getotp_Activity otp = next(Getotp_Activity.class);
        String code = await(() -> server.lastOtp("081200001004"));
        await(() -> !MyService.hud.isShowing());
        type(otp, R.id.txtotp, code);
        BerandaActivity home = next(BerandaActivity.class);
        await(() -> text(home, R.id.nama_member).startsWith("Hai Andi Wijaya"));
    }

    @Test
    public void nextStartGoesStraightHome() {
        signIn("081200001002", "1002", "1234");
        // Drops the intents queued during sign-in, so the checks after the restart see only the
        // activities it starts.
        shadowOf(app).clearNextStartedActivities();
        restart();
        BerandaActivity home = next(BerandaActivity.class);
        await(() -> text(home, R.id.nama_member).startsWith("Hai Budi Santoso"));
    }

    @Test
    public void sessionTheServerForgotGoesBackToLogin() throws Exception {
        signIn("081200001002", "1002", "1234");
        shadowOf(app).clearNextStartedActivities();
        // Logs the member out on the server directly, sending the member id encrypted with MCrypt
        // and hex-encoded, as another device would.
        post("logout", "id_member=" + MCrypt.bytesToHex(new MCrypt().encrypt("1002")));
        restart();
        BerandaActivity home = next(BerandaActivity.class);
        next(Login.class);
        // Beranda finds the session unknown, finishes itself, opens Login, clears the pref and
        // starts nothing further.
        assertTrue(home.isFinishing());
        assertFalse(Prefs.getBoolean("false", false));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private Getotp_Activity loginTo(String phone, String id, String pin) {
        Login login = startApp();
        type(login, R.id.edt_notoken, phone);
        type(login, R.id.edt_idmember, id);
        type(login, R.id.txt_pin, pin);
        click(login, R.id.btnlogin);
        return next(Getotp_Activity.class);
    }

    /** The app started again: the splash, then Login, which finds the kept sign-in. */
    private void restart() {
        // Runs the splash as a fresh start, then lets 3100 ms pass so its wait ends and Login
        // opens.
        Robolectric.buildActivity(SplashActivity.class).setup();
        pass(3100);
        next(Login.class);
    }

    private static String wrong(String code) {
        // Gives a code that can never match: for "0000" it returns "1111", and for any other code
        // it returns "0000".
        return code.equals("0000") ? "1111" : "0000";
    }

    /** A call of the server's own HTTP action, as another device would make it. */
    private static void post(String aksi, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                "https://localhost:9999/apipulsa/tcel.php?aksi=" + aksi).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes("UTF-8"));
        }
        // Requires HTTP 200, so the test stops here if the server refused the action.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
