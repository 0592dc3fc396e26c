/*
 * Extends the Unity native activity to create a PluginHandler when the activity is created. On API
 * 19 and newer, it also hides the status and navigation bars each time the activity resumes.
 */
package com.alvolor.savecave;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alvolor.sharedlibraries.kaUtils.PluginHandler;

public class KaNativeActivity extends UnityPlayerNativeActivity {

    PluginHandler pluginHandler;

    @Override
    public void onCreate(Bundle myBundle) {

        Log.d("KaNativeActivity.onCreate","onCreate called");
        super.onCreate(myBundle);
        // A new handler is built on every onCreate, after the Unity player's own setup in
        // super.onCreate.
        pluginHandler = new PluginHandler(this);
    }

    @Override
    public void onResume() {
        Log.d("KaNativeActivity.onResume","onResume called");
        super.onResume();

        if (Build.VERSION.SDK_INT >= 19) {
            int hideNavFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            int hideStatusBar = View.SYSTEM_UI_FLAG_FULLSCREEN;

            // Sticky immersive mode lets a swipe show the bars for a moment, after which they hide
            // again. Setting the flags on every resume brings back full screen when the activity
            // returns to the foreground.
            int flags = hideStatusBar | hideNavFlags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            findViewById(android.R.id.content).setSystemUiVisibility(flags);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
