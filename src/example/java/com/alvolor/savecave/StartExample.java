package com.alvolor.savecave;

import android.provider.Settings;

import com.alvolor.sharedlibraries.kaUnityUtils.UnityBinder;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the part of the game's C# scripts: Android starts the activity, then the scripts call the
 * helpers through UnityBinder. Run it with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Robolectric.buildActivity(KaNativeActivity.class).setup();
        UnityBinder unity = UnityBinder.getSharedInstance();

        System.out.println("packageName:        " + unity.getMessage("AppInfoHelper", "packageName"));
        System.out.println("bundleVersion:      " + unity.getMessage("AppInfoHelper", "bundleVersion"));
        System.out.println("udid:               " + unity.getMessage("AppInfoHelper", "udid"));
        System.out.println("isVersionMismatch:  " + unity.getMessage("VersionMismatch", "isVersionMismatch"));
        System.out.println("isVersionMismatch:  " + unity.getMessage("VersionMismatch", "isVersionMismatch"));

        unity.callUnityMethod("ExampleObject", "ExampleEvent", "hello");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("UnitySendMessage:   " + item.msg);
        }
    }
}
