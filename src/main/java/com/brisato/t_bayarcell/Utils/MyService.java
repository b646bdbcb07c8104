/*
 * Holds static helpers the screens share and, as the OneSignal open handler, starts the
 * notification list when a push is tapped. Both loading methods build a new ProgressDialog into
 * the static hud and show it without dismissing any dialog already there, so code that later
 * dismisses hud reaches only the newest one.
 */
package com.brisato.t_bayarcell.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.brisato.t_bayarcell.Notification.NotificationActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Small helpers shared by the screens: the loading dialog kept in {@link #hud}, rupiah formatting,
 * image loading, and the handler that opens the notification list when a push is tapped.
 */
public class MyService implements OneSignal.NotificationOpenedHandler {

    private Context context;
    public static ProgressDialog hud;

    public MyService(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // The application context is not an activity, so startActivity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(context.getApplicationContext(), NotificationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    public static void loadingService(Context context, String title, String message) {
        hud = new ProgressDialog(context);
        hud.setTitle(title);
        hud.setMessage(message);
        hud.setIndeterminate(true);
        hud.setCancelable(true);
        hud.show();
    }

    public static void loadingnotcancel(Context context, String title, String message) {
        hud = new ProgressDialog(context);
        hud.setTitle(title);
        hud.setMessage(message);
        hud.setIndeterminate(true);
        // Unlike loadingService, neither back nor a tap outside closes this dialog; it stays until
        // code dismisses hud.
        hud.setCancelable(false);
        hud.setCanceledOnTouchOutside(false);
        hud.show();
    }

    // "50000" -> "Rp 50.000", "52500.0" -> "Rp 52.500". Text that is not a number is returned as it is.
    public static String KeRupiah(String angka) {
        if (angka == null) {
            return "";
        }
        double nilai;
        try {
            nilai = Double.parseDouble(angka);
        } catch (NumberFormatException e) {
            return angka;
        }
        // The separators are set by hand so grouping uses '.' whatever the device locale is.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        // The pattern has no fraction digits, so with HALF_UP "10799.5" gives "Rp 10.800" and
        // "10799.4" gives "Rp 10.799".
        DecimalFormat format = new DecimalFormat("#,##0", symbols);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return "Rp " + format.format(nilai);
    }

    public static void GlideImage(Context context, String url, int placeholder, ImageView imageView) throws Exception {
        // The placeholder also serves as the error image, so a failed load leaves it in place.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }
}
