package com.brisato.t_bayarcell;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisato.t_bayarcell.Activity.BerandaActivity;
import com.brisato.t_bayarcell.Activity.Getotp_Activity;
import com.brisato.t_bayarcell.Activity.Login;
import com.brisato.t_bayarcell.Splash.SplashActivity;
import com.brisato.t_bayarcell.Utils.MyService;
import com.balysv.materialripple.MaterialRippleLayout;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tcelserver.TcelServer;

/** The app on Robolectric with the server stand-in running: starts, moves between screens, waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected TcelServer server;
    protected Application app;

    /** The server's certificate is in the trust store before the app makes its first HTTPS client. */
    @BeforeClass
    public static void trustServer() throws Exception {
        // Runs once per class, before any test builds the app's HTTPS client.
        TcelServer.tls();
    }

    @Before
    public void startServer() throws Exception {
        // A fresh server for each test on port 9999, the same port serverAnswers binds.
        server = TcelServer.start(9999);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private HttpsServer failing;

    /** From now on every request gets this body, as from a backend that fails; stopped after the test. */
    protected void serverAnswers(String body) throws IOException {
        // The regular server has to give up port 9999 before the replacement can bind it.
        server.stop();
        failing = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 9999), 0);
        failing.setHttpsConfigurator(new HttpsConfigurator(TcelServer.tls()));
        // The context "/" matches every path, so every endpoint gets this body with status 200 and
        // a fixed length.
        failing.createContext("/", ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        failing.start();
    }

    @After
    public void stopFailing() {
        // Set only in a test that called serverAnswers. stop(0) closes at once, without waiting
        // for open exchanges.
        if (failing != null) failing.stop(0);
    }

    /** Idles the main looper until the value is there (not null, not false), at most 15 s. */
    protected <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs work posted to the main looper, such as responses handed back from background
            // threads.
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            // A Supplier<Boolean> is therefore awaited until it yields true.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            // Checked after the value, so a value ready at the deadline still counts.
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            // Background requests need real time to finish; idling the looper alone does not
            // advance them.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Lets the given time pass on the main looper. */
    protected void pass(int millis) {
        // Moves the paused looper's clock forward, so delayed posts due within that span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the app started, created as the system would; null when none. */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A next(Class<A> type) {
        // Fails after 15 s rather than returning null. Each started intent is taken once, in the
        // order started.
        Intent intent = await(() -> shadowOf(app).getNextStartedActivity());
        if (!intent.getComponent().getClassName().equals(type.getName()))
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        // setup() takes the activity through create, start and resume, using the intent that
        // started it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The user allows what the app asks for. */
    protected void allowPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS);
    }

    /** The app's start: the splash, its wait, then Login. */
    protected Login startApp() {
        // Granted before the splash is built, so checks made at start already see them.
        allowPermissions();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // 3100 ms of looper time must cover the splash's wait, or no Login is started.
        pass(3100);
        return next(Login.class);
    }

    /** Signs in from the app's start: Login, the OTP screen, then home. */
    protected BerandaActivity signIn(String phone, String id, String pin) {
        Login login = startApp();
        type(login, R.id.edt_notoken, phone);
        type(login, R.id.edt_idmember, id);
        type(login, R.id.txt_pin, pin);
        click(login, R.id.btnlogin);
        Getotp_Activity otp = next(Getotp_Activity.class);
        // The OTP is looked up under the +62 form of the number.
        String code = await(() -> server.lastOtp(toPlus62(phone)));
        // The code is typed only after the loading dialog has closed, so hud must have been set by
        // then.
        await(() -> !MyService.hud.isShowing());
        type(otp, R.id.txtotp, code);
        BerandaActivity home = next(BerandaActivity.class);
        // The greeting appears once member data has loaded, so home is ready when returned.
        await(() -> text(home, R.id.nama_member).startsWith("Hai"));
        return home;
    }

    protected static String toPlus62(String phone) {
        // "081200001002" -> "+6281200001002". A number not starting with 0 is returned unchanged.
        return phone.startsWith("0") ? "+62" + phone.substring(1) : phone;
    }

    protected void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        // Idling lets work posted by text watchers run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        // a MaterialRippleLayout hands its click listener to its child, which a tap reaches
        if (v instanceof MaterialRippleLayout) v = ((ViewGroup) v).getChildAt(0);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The latest dialog other than a loading one, once it shows. */
    protected Dialog dialog() {
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Loading dialogs are skipped, and only the most recent dialog is looked at; an older
            // dialog still showing is not found.
            return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
        });
    }

    /** The texts of the visible views under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // GONE and INVISIBLE subtrees are both skipped. Empty texts are left out, and the order is
        // depth-first.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
