package com.alvolor.savecave;

import android.provider.Settings;

import com.alvolor.sharedlibraries.kaSessionLog.KaSessionLogs;
import com.alvolor.sharedlibraries.kaUnityUtils.UnityBinder;
import com.alvolor.sharedlibraries.kaUtils.KaUDID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
}
