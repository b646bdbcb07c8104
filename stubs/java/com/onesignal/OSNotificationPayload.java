// Stand-in for OneSignal SDK 3.x's OSNotificationPayload: the push service cannot be had here.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String notificationID;
    public String title;
    public String body;
    public JSONObject additionalData;
}
