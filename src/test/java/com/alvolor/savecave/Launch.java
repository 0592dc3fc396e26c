package com.alvolor.savecave;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.alvolor.sharedlibraries.kaSessionLog.KaSessionLogs;
import com.alvolor.sharedlibraries.kaUnityUtils.UnityBinder;
import com.alvolor.sharedlibraries.kaUtils.KaUDID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does, for a test: the process-wide singletons, which Robolectric keeps
 * from one test to the next, are dropped first so that each test gets its own helpers.
 */
public class Launch {
    public static final String ANDROID_ID = "a1b2c3d4e5f60718";

    public static ActivityController<KaNativeActivity> start() {
        try {
            for (Class<?> singleton : new Class<?>[] {UnityBinder.class, KaSessionLogs.class, KaUDID.class}) {
                for (String name : new String[] {"sharedInstance", "instance"}) {
                    try {
                        java.lang.reflect.Field field = singleton.getDeclaredField(name);
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (NoSuchFieldException e) {
                        // Each class has one of the two.
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
        return Robolectric.buildActivity(KaNativeActivity.class).setup();
    }

    public static UnityBinder binder() {
        return UnityBinder.getSharedInstance();
    }

    /** Runs the main looper, as Android would, until the condition holds; 10 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for half a second, for answers that should change nothing. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Points the HTTP proxy at a loopback port where no server listens. */
    public static void noServer() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", Integer.toString(socket.getLocalPort()));
        }
    }

    /** What was logged under the tag, as the stand-ins record what they are given. */
    public static List<String> messages(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
