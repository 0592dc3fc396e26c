/*
 * Sends session log events through the Unity binder's MetricsManager.logEvent to the stub
 * PlatformServer. One test checks the posted fields, hash and log text, and that the log id
 * carries on across launches. The other logs while no server answers, so the logs are cached and
 * written to a file, then checks that a later success resends them no more than sendingCap at a
 * time.
 */
package com.alvolor.sharedlibraries.kaSessionLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvolor.savecave.Launch;
import com.alvolor.sharedlibraries.kaServerUtils.KaServerUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class KaSessionLogsTest {
    private PlatformServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void anEventReachesTheLogServerWithItsFieldsAndLogIds() throws Exception {
        Launch.start();
        server = PlatformServer.start();

        logEvent("Buy Item", "{\"item\":\"torch\"}");
        // Sending runs off the test thread, so the test polls until the log page has received one
        // request.
        Launch.await(() -> server.receivedAt(PlatformServer.LOG_PAGE).size() == 1);
        Map<String, String> post = PlatformServer.params(server.receivedAt(PlatformServer.LOG_PAGE).get(0));

        String log = post.get("log");
        assertEquals("com.alvolor.savethecave", post.get("appName"));
        assertEquals(Launch.ANDROID_ID, post.get("uid"));
        assertEquals("1.0", post.get("version"));
        assertEquals("", post.get("flight"));
        // The hash is the digest of the uid's digest followed by the other fields in key order:
        // appName, flight, log, uid, version.
        assertEquals(KaServerUtils.md5(new ArrayList<String>(Arrays.asList(KaServerUtils.md5(Launch.ANDROID_ID),
                "com.alvolor.savethecave", "", log, Launch.ANDROID_ID, "1.0"))), post.get("hash"));
        // The category and event name come first, lowercased, with the space in "Buy Item"
        // dropped.
        assertTrue(log, log.startsWith("event_category=shop;;;event_name=buyitem;;;"));
        for (String field : new String[] {"item=torch", "logid=1", "uniqueid=" + Launch.ANDROID_ID, "version=1.0",
                "cheater=false", "flight=;;;"}) {
            // The leading ";;;" makes each field start at a separator. The appended one lets
            // "flight=;;;" match, which checks for an empty flight, even when it is the last
            // field.
            assertTrue(log, (log + ";;;").contains(";;;" + field));
        }

        // A new launch goes on from the stored log id.
        Launch.start();
        logEvent("Buy Item", "{\"item\":\"rope\"}");
        Launch.await(() -> server.receivedAt(PlatformServer.LOG_PAGE).size() == 2);
        // The raw form body is URL-encoded, so "logid=2" shows up as logid%3D2.
        assertTrue(server.receivedAt(PlatformServer.LOG_PAGE).get(1).contains("logid%3D2"));
    }

    @Test
    public void failedLogsAreCachedAndResentAfterASuccessWithinTheCap() throws Exception {
        Launch.start();
        Launch.noServer();
        KaSessionLogs sessionLogs = KaSessionLogs.getSharedInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 6; i++) {
            logEvent("Level " + i, "{}");
        }
        // The six failed sends are cached in memory, and the next wait checks that they were also
        // written to the FILENAME file.
        Launch.await(() -> sessionLogs.cachedRequests.size() == 6);
        Launch.await(() -> KaSessionLogsDeserializer.deserialize(RuntimeEnvironment.getApplication(), KaSessionLogs.FILENAME) != null);

        server = PlatformServer.start();
        sessionLogs.sendingCap = 4;
        logEvent("Level 6", "{}");
        // Until the first answer is handled; the cached logs that it sends are not answered yet.
        Launch.await(() -> server.received.size() > 1);
        // The pause leaves time for any send past the cap of 4 to arrive before counting, so the
        // count must be the new log plus four cached ones.
        Thread.sleep(1000);
        assertEquals(1 + 4, server.received.size());

        // The last two cached logs then go out, for 1 + 6 = 7 requests in all, and the cache
        // empties.
        Launch.await(() -> server.received.size() == 7 && sessionLogs.cachedRequests.isEmpty());
    }

    private static void logEvent(String sub, String payload) {
        // The arguments reach logEvent as a JSON array: the category, the event name, then the
        // payload object.
        Launch.binder().receiveMessageWithParameter("MetricsManager", "logEvent", "[\"Shop\",\"" + sub + "\"," + payload + "]");
    }
}
