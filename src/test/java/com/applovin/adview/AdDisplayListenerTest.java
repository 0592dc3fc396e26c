/*
 * Checks that AdDisplayListener makes each displayed ad the activity's current ad (g) and hands
 * display and hide calls on to the activity, which the stub logs.
 */
package com.applovin.adview;

import static org.junit.Assert.assertEquals;

import com.alvolor.savecave.Launch;
import com.applovin.impl.sdk.AppLovinAdImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdDisplayListenerTest {

    @Test
    public void aDisplayedAdBecomesCurrentAndIsHandedOnUnlessHeldBack() {
        AppLovinInterstitialActivity activity = Robolectric.buildActivity(AppLovinInterstitialActivity.class).get();
        AdDisplayListener listener = new AdDisplayListener(activity);
        AppLovinAdImpl first = new AppLovinAdImpl("first");
        AppLovinAdImpl second = new AppLovinAdImpl("second");

        listener.adDisplayed(first);
        assertEquals(first, activity.g);
        // With i set, the next ad still becomes current but its display is not handed on, so only
        // "displayed first" is logged.
        activity.i = true;
        listener.adDisplayed(second);
        assertEquals(second, activity.g);
        listener.adHidden(second);

        assertEquals(Arrays.asList("displayed first", "hidden second"), Launch.messages(AppLovinInterstitialActivity.TAG));
    }
}
