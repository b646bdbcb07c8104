// Stand-in for Bungee (com.github.Binary-Finery:Bungee): not served by the registry. It sets the activity
// transition with the platform's own animations; the platform has no public zoom or vertical slide, so zoom
// fades and the slides use the platform's horizontal slide.
package spencerstudios.com.bungeelib;

import android.app.Activity;
import android.content.Context;

public class Bungee {

    public static void inAndOut(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void zoom(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void slideUp(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    public static void slideDown(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }
}
