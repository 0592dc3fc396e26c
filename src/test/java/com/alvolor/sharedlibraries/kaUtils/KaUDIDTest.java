/*
 * Checks that KaUDID returns the Android id set by the launch, both from a new instance and from
 * the shared one.
 */
package com.alvolor.sharedlibraries.kaUtils;

import static org.junit.Assert.assertEquals;

import com.alvolor.savecave.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KaUDIDTest {

    @Test
    public void anInstanceReadsTheAndroidIdThroughItsOwnContext() {
        Launch.start();
        assertEquals(Launch.ANDROID_ID, new KaUDID(RuntimeEnvironment.getApplication()).getAndroidId());

        // A shared instance first made with no context takes the one given later.
        KaUDID.getInstance();
        assertEquals(Launch.ANDROID_ID, KaUDID.getInstance(RuntimeEnvironment.getApplication()).getAndroidId());
    }
}
