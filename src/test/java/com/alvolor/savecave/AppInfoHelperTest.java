/*
 * Checks the answers that the AppInfoHelper and VersionMismatch helpers give through UnityBinder
 * after a fresh launch. Each answer arrives as {"result":"…"} JSON, and result() strips it to the
 * bare value before it is compared.
 */
package com.alvolor.savecave;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoHelperTest {

    @Test
    public void theHelperAnswersWhatTheAppAndDeviceSay() throws Exception {
        Launch.start();

        assertEquals("com.alvolor.savethecave", result("packageName"));
        assertEquals("1.0", result("bundleVersion"));
        assertEquals(BuildConfig.buildTime.toString(), result("buildDate"));
        assertEquals(Launch.ANDROID_ID, result("udid"));
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, result("deviceName"));
        assertEquals(Build.VERSION.RELEASE, result("osVersion"));
        assertEquals("release", result("buildConfiguration"));
        // Setting the debuggable flag on the live ApplicationInfo switches the answer to debug
        // without a relaunch, so the flag is read anew on each query.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("debug", result("buildConfiguration"));
    }

    @Test
    public void aVersionMismatchIsTheFirstRunOrAnotherVersion() throws Exception {
        Launch.start();

        // The first query after a fresh launch is a mismatch and records the version, so the next
        // one is not; changing versionName to 0.9 makes the following query a mismatch again.
        assertEquals("true", mismatch());
        assertEquals("false", mismatch());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.alvolor.savethecave").versionName = "0.9";
        assertEquals("true", mismatch());
        assertEquals("false", mismatch());
    }

    private static String mismatch() throws Exception {
        return result("VersionMismatch", "isVersionMismatch");
    }

    private static String result(String method) throws Exception {
        return result("AppInfoHelper", method);
    }

    private static String result(String helper, String method) throws Exception {
        // The greedy pattern spans the whole string, so {"result":"1.0"} becomes 1.0; an answer of
        // any other shape is returned unchanged and fails the comparison.
        return Launch.binder().getMessage(helper, method).replaceAll("\\{\"result\":\"(.*)\"}", "$1");
    }
}
