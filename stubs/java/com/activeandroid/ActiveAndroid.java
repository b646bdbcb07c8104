// Stand-in for ActiveAndroid (com.michaelpardo:activeandroid): its 3.1.0-SNAPSHOT line (needed for From.count())
// is not served by the registry. Opens the app's SQLite database; tables are made from the model annotations.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ActiveAndroid {

    private static SQLiteOpenHelper helper;

    /** Opens the database named by the manifest meta-data AA_DB_NAME, or "Application.db". */
    public static void initialize(Context context) {
        String name = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                name = info.metaData.getString("AA_DB_NAME");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (helper != null) {
            helper.close();
        }
        TableInfo.created.clear();
        // The version is always 1 here, while ActiveAndroid reads AA_DB_VERSION. Tables are made
        // later by TableInfo.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), name != null ? name : "Application.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }
}
