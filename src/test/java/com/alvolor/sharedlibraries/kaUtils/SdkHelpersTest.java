/*
 * Checks the SDK helpers that Unity reaches through the binder: MetricsManager for Flurry,
 * FacebookAppEventHandler and UserVoiceHelper. The calls are checked through what the stub SDKs
 * log under their tags. Each test starts from a fresh launch, which registers the helpers.
 */
package com.alvolor.sharedlibraries.kaUtils;

import static org.junit.Assert.assertEquals;

import com.alvolor.savecave.Launch;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.uservoice.uservoicesdk.UserVoice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SdkHelpersTest {

    @Before
    public void start() {
        Launch.start();
    }

    @Test
    public void flurryStartsOnlyWhenNotDebuggableAndLogsEvents() {
        // The helper registered by the launch is not debuggable, so it turns on Flurry logging and
        // starts with its key. The debuggable helper below starts nothing.
        Launch.binder().receiveMessageWithParameter("MetricsManager", "startFlurrySession", "[\"FLURRY-KEY\"]");
        // The JSON object argument arrives as a map of strings, which is logged as {item=torch}.
        Launch.binder().receiveMessageWithParameter("MetricsManager", "logFlurryEvent", "[\"Shop\",{\"item\":\"torch\"}]");
        MetricsManager debugMetrics = new MetricsManager(RuntimeEnvironment.getApplication());
        debugMetrics.setDebuggable(true);
        debugMetrics.startFlurrySession("DEBUG-KEY");

        assertEquals(Arrays.asList("setLogEnabled true", "init FLURRY-KEY", "logEvent Shop {item=torch}"), Launch.messages(FlurryAgent.TAG));
    }

    @Test
    public void facebookAppEventsGetTheirNamesValuesAndTypedParameters() {
        Launch.binder().receiveMessageWithParameter("FacebookAppEventHandler", "initialize", "[\"1234\"]");
        Launch.binder().receiveMessage("FacebookAppEventHandler", "activateApp");
        // fb_custom_event names the event and fb_level passes on as a String, while the unknown
        // key "other" is dropped.
        logEvent("logEvent", "{\"fb_custom_event\":\"level_up\",\"fb_level\":\"3\",\"other\":\"x\"}");
        // fb_value_to_sum becomes the summed value 2.5, which leaves the parameters empty.
        logEvent("logEvent", "{\"fb_custom_event\":\"level_up\",\"fb_value_to_sum\":\"2.5\"}");
        // Without fb_custom_event, nothing is logged.
        logEvent("logEvent", "{\"fb_level\":\"4\"}");
        // A purchase logs fb_mobile_purchase with its value. The currency goes as a String, the
        // maximum rating as a Double, and the item count, payment info and success as Integers.
        logEvent("logPurchase", "{\"fb_value_to_sum\":\"4.99\",\"fb_currency\":\"USD\",\"fb_num_items\":\"2\","
                + "\"fb_max_rating_value\":\"5\",\"fb_payment_info_available\":\"1\",\"fb_success\":\"0\"}");
        // With only a value given, the purchase is logged with no parameters at all.
        logEvent("logPurchase", "{\"fb_value_to_sum\":\"1\"}");
        Launch.binder().receiveMessage("FacebookAppEventHandler", "deactivateApp");

        assertEquals(Arrays.asList("sdkInitialize", "setApplicationId 1234"), Launch.messages(FacebookSdk.TAG));
        assertEquals(Arrays.asList("activateApp",
                "logEvent level_up {fb_level=3 (String)}",
                "logEvent level_up 2.5 {}",
                "logEvent fb_mobile_purchase 4.99 {fb_currency=USD (String), fb_max_rating_value=5.0 (Double), "
                        + "fb_num_items=2 (Integer), fb_payment_info_available=1 (Integer), fb_success=0 (Integer)}",
                "logEvent fb_mobile_purchase 1.0",
                "deactivateApp"), Launch.messages(AppEventsLogger.TAG));
    }

    @Test
    public void userVoiceFallsBackToItsDefaultsAndLaunches() {
        UserVoiceHelper userVoice = new UserVoiceHelper(RuntimeEnvironment.getApplication());
        HashMap<String, String> config = new HashMap<String, String>();
        config.put("url", "help.example");
        config.put("forumId", "");
        // An empty forumId falls back to 0, and the site is taken from url.
        userVoice.initializeWithDict(config);
        config.put("forumId", "7");
        userVoice.initializeWithDict(config);
        Launch.binder().receiveMessage("UserVoiceHelper", "launchUserVoice");
        Launch.binder().receiveMessage("UserVoiceHelper", "launchForum");
        // launchIdeaForum reaches UserVoice.launchPostIdea.
        Launch.binder().receiveMessage("UserVoiceHelper", "launchIdeaForum");

        assertEquals(Arrays.asList(
                "init site=help.example forumId=0 forum=true contactUs=true postIdea=true knowledgeBase=false",
                "init site=help.example forumId=7 forum=true contactUs=true postIdea=true knowledgeBase=false",
                "launchUserVoice", "launchForum", "launchPostIdea"), Launch.messages(UserVoice.TAG));
    }

    private static void logEvent(String method, String params) {
        Launch.binder().receiveMessageWithParameter("FacebookAppEventHandler", method, "[" + params + "]");
    }
}
