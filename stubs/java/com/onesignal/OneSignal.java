// Stand-in for the OneSignal SDK 3.x: the push service cannot be had here. The device id is a random UUID made
// once and kept in SharedPreferences "OneSignal"; there is no registration id. A push is handed in through
// handleNotification, as the service would deliver it.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class OneSignal {

    public enum LOG_LEVEL {
        NONE, VERBOSE
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    private static final String TAG = "OneSignal";
    private static Context appContext;
    private static NotificationReceivedHandler receivedHandler;
    private static NotificationOpenedHandler openedHandler;
    private static LOG_LEVEL logCatLevel = LOG_LEVEL.NONE;

    public static class Builder {
        private final Context context;
        private NotificationReceivedHandler received;
        private NotificationOpenedHandler opened;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /** Nothing to unsubscribe from without the service. */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            opened = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            received = handler;
            return this;
        }

        /** The stand-in never asks for location. */
        public Builder autoPromptLocation(boolean enable) {
            return this;
        }

        public void init() {
            appContext = context;
            receivedHandler = received;
            openedHandler = opened;
        }
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** The stand-in shows no notifications, so there is no sound to switch. */
    public static void enableSound(boolean enable) {
    }

    /** The stand-in shows no notifications, so there is no vibration to switch. */
    public static void enableVibrate(boolean enable) {
    }

    /** logCatLevel VERBOSE logs the stand-in's events; the visual level is not used (no log dialogs). */
    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
        OneSignal.logCatLevel = logCatLevel;
    }

    /** Answers on the main thread with this device's id and a null registration id. */
    public static void idsAvailable(final IdsAvailableHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = appContext.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
                String userId = prefs.getString("userId", null);
                if (userId == null) {
                    userId = UUID.randomUUID().toString();
                    prefs.edit().putString("userId", userId).apply();
                }
                log("idsAvailable " + userId);
                handler.idsAvailable(userId, null);
            }
        });
    }

    /** Delivers a push: the received handler, then the opened handler when the user opened it. */
    public static void handleNotification(OSNotification notification, boolean opened) {
        log("notification " + notification.payload.notificationID + (opened ? " opened" : " received"));
        if (receivedHandler != null) {
            receivedHandler.notificationReceived(notification);
        }
        if (opened && openedHandler != null) {
            OSNotificationOpenResult result = new OSNotificationOpenResult();
            result.notification = notification;
            openedHandler.notificationOpened(result);
        }
    }

    private static void log(String message) {
        if (logCatLevel == LOG_LEVEL.VERBOSE) {
            Log.v(TAG, message);
        }
    }
}
