// Stand-in for ActiveAndroid's Configuration (library line not served by the registry). The app only makes a
// Builder and drops it; ActiveAndroid.initialize reads the settings from the manifest.
package com.activeandroid;

import android.content.Context;

public class Configuration {

    public static class Builder {
        /**
         * The context is ignored here; ActiveAndroid's Builder keeps it.
         */
        public Builder(Context context) {
        }
    }
}
