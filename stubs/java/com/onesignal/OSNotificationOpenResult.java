// Stand-in for OneSignal SDK 3.x's OSNotificationOpenResult: the push service cannot be had here.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
