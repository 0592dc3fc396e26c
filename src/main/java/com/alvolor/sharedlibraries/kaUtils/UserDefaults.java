/*
 * Static wrappers that read and write single keys of the default shared preferences for a given
 * context.
 */
package com.alvolor.sharedlibraries.kaUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values kept across launches in the app's default shared preferences. A key never stored reads
 * as "" or false.
 */
public class UserDefaults {

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after it sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    /**
     * Lets a caller tell a stored "" or false apart from a key that was never set.
     */
    public static boolean contains(Context context, String key) {
        return preferences(context).contains(key);
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
