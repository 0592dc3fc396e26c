/*
 * Checks that a launch leaves AppInfoHelper answering on the binder and puts the content view into
 * immersive full screen.
 */
package com.alvolor.savecave;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startRegistersTheHelpersAndHidesTheSystemBars() throws Exception {
        KaNativeActivity activity = Launch.start().get();

        assertEquals("{\"result\":\"com.alvolor.savethecave\"}", Launch.binder().getMessage("AppInfoHelper", "packageName"));
        int flags = activity.findViewById(android.R.id.content).getSystemUiVisibility();
        // The flags must equal exactly these three, so any other visibility flag set on the
        // content view fails the test.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, flags);
    }
}
