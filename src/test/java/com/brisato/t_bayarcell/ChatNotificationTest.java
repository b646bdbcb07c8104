/*
 * Checks the complaint chat tab on home and the push notification list. chat signs member 1002 in,
 * switches the bottom navigation to the complaint tab and waits until the server's reply is
 * listed. push passes a OneSignal notification to the SDK's handler, as opened or not, and stored
 * counts rows in the Notification table. The tests expect the server to hold one complaint for
 * 1002, ASKED, answered with ANSWER.
 */
package com.brisato.t_bayarcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.brisato.t_bayarcell.Activity.BerandaActivity;
import com.brisato.t_bayarcell.Db.Notification;
import com.brisato.t_bayarcell.Notification.NotificationActivity;
import com.brisato.t_bayarcell.Utils.MyService;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

/** Complaint chat and push notifications. */
public class ChatNotificationTest extends AppTest {
    private static final String ASKED = "Pulsa ke 081298765432 belum masuk";
    private static final String ANSWER = "Sudah kami proses, pulsa sudah masuk. Terima kasih.";

    /** Home of member 1002 with the chat tab selected, once its list is shown. */
    private BerandaActivity chat() {
        BerandaActivity home = signIn("081200001002", "1002", "1234");
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_komplain);
        await(() -> texts(list(home)).contains(ANSWER));
        return home;
    }

    private static RecyclerView list(Activity a) {
        // The notification screen and the chat tab use different RecyclerViews, so the id is
        // chosen by activity type.
        return a.findViewById(a instanceof NotificationActivity ? R.id.rv_notif : R.id.recycler_open_channel_chat);
    }

    private static void send(BerandaActivity home) {
        ((TextFieldBoxes) home.findViewById(R.id.text_field_boxes)).getEndIconImageButton().performClick();
    }

    @Test
    public void chatListsComplaintsAndSendsAMessage() {
        BerandaActivity home = chat();
        List<String> rows = texts(list(home));
        // texts flattens the whole list, so one other text sits between the question at 0 and the
        // answer at 2.
        assertEquals(ASKED, rows.get(0));
        assertEquals(ANSWER, rows.get(2));
        type(home, R.id.edt_pesankomplain, "Token PLN belum masuk");
        send(home);
        await(() -> texts(list(home)).contains("Token PLN belum masuk"));
        // The server keeps both complaints in order, and the input is cleared after sending.
        assertEquals(Arrays.asList(ASKED, "Token PLN belum masuk"), server.complaints("1002"));
        assertEquals("", text(home, R.id.edt_pesankomplain));
    }

    @Test
    public void emptyMessageSendsNothing() {
        BerandaActivity home = chat();
        ProgressDialog before = MyService.hud;
        send(home);
        pass(1000);
        // The same hud object means no loading dialog was started, so no request was made; the
        // server still holds only ASKED.
        assertSame(before, MyService.hud);
        assertEquals(Arrays.asList(ASKED), server.complaints("1002"));
    }

    @Test
    public void failedReloadAfterSendingEmptiesTheList() throws Exception {
        BerandaActivity home = chat();
        type(home, R.id.edt_pesankomplain, "Token PLN belum masuk");
        // From here every request gets this body; the send succeeds, and the reload after it gets
        // the same body with no list in it.
        serverAnswers("{\"success\":1,\"pesan\":\"Komplain terkirim\"}");
        send(home);
        // pass(20) inside the wait moves main looper time forward so delayed work can run between
        // checks.
        await(() -> { pass(20); return texts(list(home)).isEmpty(); });
    }

    @Test
    public void leavingChatBeforeItsHistoryFails() {
        BerandaActivity home = signIn("081200001002", "1002", "1234");
        // With the server stopped, the chat history request fails.
        server.stop();
        BottomNavigationView nav = home.findViewById(R.id.navigation);
        nav.setSelectedItemId(R.id.navigation_komplain);
        // Switching away before the failure arrives; after 1.5 s the history tab must still be the
        // one selected.
        nav.setSelectedItemId(R.id.navigation_history);
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(R.id.navigation_history, nav.getSelectedItemId());
    }

    private static void push(String id, String title, String body, boolean opened) {
        OSNotification n = new OSNotification();
        n.payload = new OSNotificationPayload();
        n.payload.notificationID = id;
        n.payload.title = title;
        n.payload.body = body;
        // With opened true the SDK also runs the open handler, which starts the notification list.
        OneSignal.handleNotification(n, opened);
    }

    private static int stored() {
        return new Select().from(Notification.class).count();
    }

    @Test
    public void pushIsStoredCountedAndReadCopiedDeleted() {
        // A push that arrives before sign-in is still counted on home.
        push("n1", "Promo", "Diskon pulsa 10%", false);
        BerandaActivity home = signIn("081200001002", "1002", "1234");
        assertEquals("1", text(home, R.id.txtcount));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtcount).getVisibility());

        push("n2", "Info", "Server sedang perawatan", true);
        NotificationActivity notif = next(NotificationActivity.class);
        RecyclerView rv = await(() -> list(notif).getChildCount() == 2 ? list(notif) : null);
        // The newest notification is listed first: n2 above n1.
        assertEquals(Arrays.asList("Info", "Server sedang perawatan"), texts(rv.getChildAt(0)).subList(0, 2));
        assertEquals(Arrays.asList("Promo", "Diskon pulsa 10%"), texts(rv.getChildAt(1)).subList(0, 2));
        // The intro view is shown for an unread notification.
        assertEquals(View.VISIBLE, rv.getChildAt(1).findViewById(R.id.notifintro).getVisibility());

        rv.getChildAt(1).findViewById(R.id.btn_detail).performClick();
        Dialog dialog = dialog();
        List<String> shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("Promo", "Diskon pulsa 10%")));
        // Opening the detail marks n1 read in the table.
        assertEquals(1, new Select().from(Notification.class).where("read = ? and notifid = ?", "yes", "n1").count());
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        await(() -> !dialog.isShowing());
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Promo\nDiskon pulsa 10%", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Pesan telah disalin..", ShadowToast.getTextOfLatestToast());
        RecyclerView after = await(() -> list(notif).getChildCount() == 2 ? list(notif) : null);
        // Once read, the row hides its intro.
        assertEquals(View.GONE, after.getChildAt(1).findViewById(R.id.notifintro).getVisibility());

        View delete = after.getChildAt(0).findViewById(R.id.img_delete);
        delete.performClick();
        // Only one row goes: one row is left and stored counts 1.
        delete.performClick(); // a quick second tap on the row just deleted
        await(() -> list(notif).getChildCount() == 1);
        assertEquals("Promo", ((TextView) list(notif).getChildAt(0).findViewById(R.id.notiftitle)).getText().toString());
        assertEquals(1, stored());
    }

    @Test
    public void deleteAllLeavesTheEmptyView() {
        // Only the splash and Login are reached, with no sign-in, before the pushes arrive.
        startApp();
        push("n1", "Promo", "Diskon pulsa 10%", false);
        push("n2", "Info", "Server sedang perawatan", true);
        NotificationActivity notif = next(NotificationActivity.class);
        await(() -> list(notif).getChildCount() == 2);
        Button all = null;
        // The "Hapus Semua" button is found by its text among the touchable views.
        for (View v : notif.getWindow().getDecorView().getTouchables())
            if (v instanceof Button && "Hapus Semua".contentEquals(((Button) v).getText())) all = (Button) v;
        all.performClick();
        assertEquals(0, stored());
        // Deleting all finishes the screen, and it is opened again empty.
        assertTrue(notif.isFinishing());
        NotificationActivity fresh = next(NotificationActivity.class);
        // The fresh screen shows its empty view instead of the list.
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.empty_notification).getVisibility());
        assertFalse(list(fresh).getVisibility() == View.VISIBLE);
    }
}
