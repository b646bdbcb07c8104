/*
 * Runs once when the process starts, before any activity. It sets up the local database, the
 * string library, default shared preferences, one shared OkHttp client, the networking library and
 * OneSignal push. When OneSignal reports the device id, the id is stored in a static field and,
 * encrypted and hex-encoded, in preferences. Prefs and mcrypt must be built before the
 * idsAvailable callback can use them.
 */
package com.brisato.t_bayarcell;

import android.app.Application;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.androidnetworking.AndroidNetworking;
import com.brisato.t_bayarcell.Model.ListUserLoginModel;
import com.brisato.t_bayarcell.Notification.MyNotificationReceivedHandler;
import com.brisato.t_bayarcell.Utils.MCrypt;
import com.brisato.t_bayarcell.Utils.MyService;
import com.onesignal.OneSignal;
import com.pixplicity.easyprefs.library.Prefs;
import com.stringcare.library.SC;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    /**
     * One static client shared across the app. It stays null until onCreate has run.
     */
    public static OkHttpClient okHttpClient;
    MCrypt mcrypt;

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before the OneSignal callback is registered, because that callback encrypts with
        // it.
        mcrypt = new MCrypt();

        //DB
        ActiveAndroid.initialize(this);
        new Configuration.Builder(this);

        //SC
        SC.init(getApplicationContext());

        //PRefs
        new Prefs.Builder()
                .setContext(this)
                .setMode(MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        //okhttp
        okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        //AndroidNetworking
        AndroidNetworking.initialize(this);

        //OneSignal
        OneSignal.startInit(this)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(new MyService(this))
                .setNotificationReceivedHandler(new MyNotificationReceivedHandler())
                .autoPromptLocation(false)
                .init();

        OneSignal.enableSound(true);
        OneSignal.enableVibrate(true);

        // Logcat gets verbose output, with no visual log alerts.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        // The callback may run later, after onCreate has returned.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String onesignal_id, String registrationId) {
                Log.d("debug", "User:" + onesignal_id);
                ListUserLoginModel.onesignal_id = onesignal_id;

                try {
                    // encrypt returns bytes, which bytesToHex turns into text stored under the key
                    // held in ListUserLoginModel.imei_number. If this fails, the stack trace is
                    // printed and nothing is written, but the static id set above is kept.
                    Prefs.putString(ListUserLoginModel.imei_number,MCrypt.bytesToHex( mcrypt.encrypt(onesignal_id)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("OneID","UserId :"+ ListUserLoginModel.onesignal_id);
                // registrationId can be null, and it is only logged when present.
                if (registrationId != null) {
                    Log.d("debug", "registrationId:" + registrationId);
                }
            }
        });

    }
}
