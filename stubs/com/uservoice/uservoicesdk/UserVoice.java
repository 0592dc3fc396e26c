// Stand-in for the UserVoice SDK: it records the configuration and each launch.
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.util.Log;

public class UserVoice {
    public static final String TAG = "UserVoice";

    public static void init(Config config, Context context) {
        Log.i(TAG, "init " + config);
    }

    public static void launchUserVoice(Context context) {
        Log.i(TAG, "launchUserVoice");
    }

    public static void launchForum(Context context) {
        Log.i(TAG, "launchForum");
    }

    public static void launchPostIdea(Context context) {
        Log.i(TAG, "launchPostIdea");
    }
}
