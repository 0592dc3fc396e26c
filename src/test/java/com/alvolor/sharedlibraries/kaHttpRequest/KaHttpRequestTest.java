/*
 * Runs KaHttpRequest against PlatformServer without launching the app. Each request's listener
 * appends its finishing event to done, and the tests wait on the size of that list while pumping
 * the main looper.
 */
package com.alvolor.sharedlibraries.kaHttpRequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvolor.savecave.Launch;
import com.alvolor.sharedlibraries.kaEvents.Event;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class KaHttpRequestTest {
    /**
     * This host is reached through the JVM HTTP proxy that PlatformServer.start points at itself,
     * so the name is never looked up.
     */
    private static final String HOST = "http://www.platform-server.example";
    private PlatformServer server;
    private final List<Event> done = new ArrayList<Event>();

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void parametersGoEncodedInTheQueryForGetAndInTheBodyForPost() throws Exception {
        KaHttpRequest get = request(PlatformServer.ERROR_PAGE, KaHttpRequest.KaHttpRequestMethod.GET);
        // The GET is awaited before the POST starts, so server.received lists the two in that
        // order.
        Launch.await(() -> done.size() == 1);
        KaHttpRequest post = request(PlatformServer.LOG_PAGE, KaHttpRequest.KaHttpRequestMethod.POST);
        Launch.await(() -> done.size() == 2);

        // Both carry level=3+%26+%C3%A9, which is form encoding: a space becomes +, & becomes %26
        // and é its UTF-8 bytes. The GET sends it in the query and the POST in the body, and the
        // server records both the same way.
        assertEquals(Arrays.asList(PlatformServer.ERROR_PAGE + " level=3+%26+%C3%A9", PlatformServer.LOG_PAGE + " level=3+%26+%C3%A9"),
                server.received);
        assertEquals(get, done.get(0).getSource());
        assertEquals(200, get.getResponseCode());
        // The POST returns the server's answer as read, here a ;;;-separated string.
        assertEquals("status=ok;;;", post.getResponseString());
    }

    @Test
    public void aFailedRequestIsSentAgainAfterTheResendTimeout() throws Exception {
        KaHttpRequest request = new KaHttpRequest(HOST + "/no/such/page.php");
        request.setResendOnFail(true);
        // The timeout is in seconds, as the five-second idleFor below shows.
        request.setResendTimeout(5);
        request.addListener(done::add);
        request.start();
        Launch.await(() -> done.size() == 1);
        // A 404 still ends the request with an event; at this point the resend has not yet run.
        assertEquals(1, server.received.size());
        assertEquals(404, request.getResponseCode());

        // Advancing the main looper by five seconds fires the queued resend, which produces a
        // second event and a second hit on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Launch.await(() -> done.size() == 2);
        assertEquals(2, server.received.size());
    }

    private KaHttpRequest request(String page, KaHttpRequest.KaHttpRequestMethod method) {
        KaHttpRequest request = new KaHttpRequest(HOST + page);
        request.setMethod(method);
        request.addParameter("level", "3 & é");
        request.addListener(done::add);
        request.start();
        return request;
    }
}
