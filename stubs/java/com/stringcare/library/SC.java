// Stand-in for StringCare (com.stringcare:library): not served by the registry. The app only initialises it
// and never asks it to reveal a string, so init has nothing to do.
package com.stringcare.library;

import android.content.Context;

public class SC {

    public static void init(Context context) {
    }
}
