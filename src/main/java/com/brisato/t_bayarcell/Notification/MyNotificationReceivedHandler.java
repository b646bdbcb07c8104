/*
 * Stores each incoming push notification that has both a title and a body as an unread
 * Notification row through ActiveAndroid, for the notification screen to list later. Any
 * additional data is only checked for a customkey entry, which is then logged.
 */
package com.brisato.t_bayarcell.Notification;

import android.util.Log;

import com.brisato.t_bayarcell.Db.Notification;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {

        JSONObject data = notification.payload.additionalData;
        String body = notification.payload.body;
        String title = notification.payload.title;
        String notifid = notification.payload.notificationID;
        if (body != null && title != null) {


            /**
             * This methode write notification into SQLite trough ActiveAndroid
             */

            Notification mNotif = new Notification();
            mNotif.title = title;
            mNotif.body = body;
            // The value 'no' marks the row unread; the notification screen sets read to 'yes' when
            // the message is opened.
            mNotif.read = "no";
            mNotif.notifid = notifid;
            try {
                mNotif.save();
                Log.e("notification state :", "notification saved !");
            } catch (Exception e) {
                Log.e("error notification :", "" + e.toString());
            }

        }


        if (data != null) {
            String customKey = data.optString("customkey", null);
            if (customKey != null) {
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
            }



        }
    }
}
