/*
 * Drives the app end to end under Robolectric and prints what it answers. It fixes the device's
 * ANDROID_ID, launches KaNativeActivity, then queries and calls the helpers through the shared
 * UnityBinder as the game's scripts would. An error and a metrics event are then given to the
 * binder, and the main looper is pumped until PlatformServer has received two requests. Finally it
 * prints those requests and the messages logged under the UnityPlayer tag.
 */
package com.alvolor.savecave;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.alvolor.sharedlibraries.kaUnityUtils.UnityBinder;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import platform.PlatformServer;

/**
 * Plays the part of the game's C# scripts: Android starts the activity, then the scripts call the
 * helpers through UnityBinder. Run it with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Written before the activity is built, so anything that reads the ANDROID_ID during
        // startup sees this value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Robolectric.buildActivity(KaNativeActivity.class).setup();
        // Fetched only after setup, once the activity has started and the helpers can answer.
        UnityBinder unity = UnityBinder.getSharedInstance();

        System.out.println("packageName:        " + unity.getMessage("AppInfoHelper", "packageName"));
        System.out.println("bundleVersion:      " + unity.getMessage("AppInfoHelper", "bundleVersion"));
        System.out.println("udid:               " + unity.getMessage("AppInfoHelper", "udid"));
        // Asked twice: on a first run the first query reports a mismatch and records the version,
        // so the second reports none, as AppInfoHelperTest expects.
        System.out.println("isVersionMismatch:  " + unity.getMessage("VersionMismatch", "isVersionMismatch"));
        System.out.println("isVersionMismatch:  " + unity.getMessage("VersionMismatch", "isVersionMismatch"));

        unity.callUnityMethod("ExampleObject", "ExampleEvent", "hello");

        // The platform servers' stand-in, with the JVM's HTTP proxy pointed at it.
        PlatformServer platform = PlatformServer.start();
        unity.receiveMessageWithParameter("KaErrorLog", "logError", "[\"Example error\",\"sent by the start example\"]");
        unity.receiveMessageWithParameter("MetricsManager", "logEvent", "[\"Example\",\"Start\",{\"screen\":\"title\"}]");
        // Up to 200 rounds of 50 ms, about ten seconds, stopping early once both requests have
        // arrived; idling the main looper runs work posted to it.
        for (int wait = 0; wait < 200 && platform.received.size() < 2; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        platform.stop();
        for (String request : platform.received) {
            System.out.println("server received:    " + request);
        }
        // Messages sent back toward the scripts are read from the log, where they are recorded
        // under UnityPlayer.TAG.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("UnitySendMessage:   " + item.msg);
        }
    }
}
