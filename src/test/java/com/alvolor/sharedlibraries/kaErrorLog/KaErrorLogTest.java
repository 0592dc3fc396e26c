/*
 * Tests KaErrorLog end to end through the binder and PlatformServer. An error is sent as form
 * fields appName, errorDescription and additionalInfo, and its description is then cached in a
 * private file. The cache stops the same description from being sent again, whether by this
 * instance or by a new one, until the app's version changes. A second test points the proxy at a
 * dead port so the first send fails, then checks that the resend waits REQUEST_TIMEOUT on the main
 * looper.
 */
package com.alvolor.sharedlibraries.kaErrorLog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvolor.savecave.Launch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class KaErrorLogTest {
    private PlatformServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void anAcceptedErrorIsSentOnceAndKept() throws Exception {
        Launch.start();
        server = PlatformServer.start();

        Launch.binder().receiveMessageWithParameter("KaErrorLog", "logError", "[\"Crash in level 3\",\"boss é <fight>\"]");
        // Waits until the deserializer finds the cache file; the assertions below then expect the
        // request to have been received as well.
        Launch.await(() -> KaErrorLogDeserializer.deserialize(RuntimeEnvironment.getApplication(), KaErrorLog.FILENAME) != null);

        // Percent-encoding example: a space becomes %20, é becomes its UTF-8 bytes %C3%A9, and <
        // and > become %3C and %3E.
        assertEquals(Arrays.asList("appName=com.alvolor.savethecave&errorDescription=Crash%20in%20level%203"
                + "&additionalInfo=boss%20%C3%A9%20%3Cfight%3E"), server.receivedAt(PlatformServer.ERROR_PAGE));
        assertEquals(new ArrayList<String>(Arrays.asList("Crash in level 3")),
                KaErrorLogDeserializer.deserialize(RuntimeEnvironment.getApplication(), KaErrorLog.FILENAME));

        // Neither this instance nor one that reads the cache after a restart sends it again.
        Launch.binder().receiveMessageWithParameter("KaErrorLog", "logError", "[\"Crash in level 3\",\"again\"]");
        // A fresh KaErrorLog has to read the cache from disk, as the app would after a restart.
        new KaErrorLog(RuntimeEnvironment.getApplication()).logError("Crash in level 3", "after a restart");
        Launch.settle();
        assertEquals(1, server.receivedAt(PlatformServer.ERROR_PAGE).size());

        // A new version of the app clears the cache and reports its errors again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.alvolor.savethecave").versionName = "1.1";
        new KaErrorLog(RuntimeEnvironment.getApplication()).logError("Crash in level 3", "in 1.1");
        Launch.await(() -> server.receivedAt(PlatformServer.ERROR_PAGE).size() == 2);
    }

    @Test
    public void aFailedSendIsRetriedAfterTheDelay() throws Exception {
        Launch.start();
        Launch.noServer();

        Launch.binder().receiveMessageWithParameter("KaErrorLog", "logError", "[\"Out of memory\",\"\"]");
        // A scheduled task time above zero shows that the failed send has queued a retry on the
        // main looper.
        Launch.await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        server = PlatformServer.start();
        Launch.settle();
        // Nothing arrives yet, because the retry is still waiting in the looper's queue.
        assertEquals(0, server.received.size());

        // Advancing the looper's clock by REQUEST_TIMEOUT milliseconds runs the queued retry,
        // which now reaches the server just started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(KaErrorLog.REQUEST_TIMEOUT));
        Launch.await(() -> server.received.size() == 1);
        // The empty additionalInfo is sent as the text null.
        assertEquals("appName=com.alvolor.savethecave&errorDescription=Out%20of%20memory&additionalInfo=null",
                server.receivedAt(PlatformServer.ERROR_PAGE).get(0));
    }
}
