// Stand-in for OneSignal SDK 3.x's OSNotification: the push service cannot be had here.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
