// Stand-in for the Facebook SDK's app events logger: it records each call and what it is given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    public static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp");
    }

    public static void deactivateApp(Context context) {
        Log.i(TAG, "deactivateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "logEvent " + eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.i(TAG, "logEvent " + eventName + " " + valueToSum);
    }

    /**
     * These calls are only logged and nothing reaches Facebook. A null Bundle would throw in
     * describe, whereas the SDK accepts null parameters.
     */
    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "logEvent " + eventName + " " + describe(parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, "logEvent " + eventName + " " + valueToSum + " " + describe(parameters));
    }

    // Each parameter with the class of its value, e.g. {fb_num_items=2 (Integer)}.
    private static String describe(Bundle parameters) {
        StringBuilder text = new StringBuilder("{");
        for (String key : new java.util.TreeSet<String>(parameters.keySet())) {
            Object value = parameters.get(key);
            text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(value)
                    .append(" (").append(value.getClass().getSimpleName()).append(')');
        }
        return text.append('}').toString();
    }
}
