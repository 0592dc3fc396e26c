// Stand-in for the Facebook SDK: it records what it is given.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    public static final String TAG = "FacebookSdk";

    public static void sdkInitialize(Context context) {
        Log.i(TAG, "sdkInitialize");
    }

    public static void setApplicationId(String applicationId) {
        Log.i(TAG, "setApplicationId " + applicationId);
    }
}
