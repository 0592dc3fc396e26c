/*
 * Checks FlightHandler's flight download through its KaFlights against the stub PlatformServer. A
 * good answer raises EVENT_FLIGHT_RETRIEVED with the parsed JSON, and unchanged data raises
 * EVENT_FLIGHT_RETRIEVED_SAME on the default EventCenter. Answers with a bad status or mismatched
 * flight lines, and a missing server, raise EVENT_FLIGHT_FAILED. Every event lands in one list,
 * and each request waits for that list to grow by one.
 */
package com.alvolor.sharedlibraries.kaUtils;

import static org.junit.Assert.assertEquals;

import com.alvolor.savecave.Launch;
import com.alvolor.sharedlibraries.kaEvents.Event;
import com.alvolor.sharedlibraries.kaEvents.EventCenter;
import com.alvolor.sharedlibraries.kaEvents.EventListener;
import com.alvolor.sharedlibraries.kaFlights.KaFlights;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class FlightHandlerTest {
    private PlatformServer server;
    private final List<Event> events = new ArrayList<Event>();
    /**
     * One listener records every kind of event, so the list order is the order in which the events
     * arrived.
     */
    private final EventListener record = events::add;

    @After
    public void stopServer() {
        server.stop();
        // The default EventCenter outlives the test, so the listener added to it must be removed
        // here.
        EventCenter.defaultCenter().removeListener(KaFlights.EVENT_FLIGHT_RETRIEVED_SAME, record);
    }

    @Test
    public void theFlightIsParsedWithItsVersionAndOnlyValidNewDataIsRetrieved() throws Exception {
        Launch.start();
        server = PlatformServer.start();
        FlightHandler handler = new FlightHandler(RuntimeEnvironment.getApplication());
        handler.mFlights.addListener(KaFlights.EVENT_FLIGHT_RETRIEVED, record);
        handler.mFlights.addListener(KaFlights.EVENT_FLIGHT_FAILED, record);
        EventCenter.defaultCenter().addListener(KaFlights.EVENT_FLIGHT_RETRIEVED_SAME, record);

        request(handler, 1);
        assertEquals(KaFlights.EVENT_FLIGHT_RETRIEVED, events.get(0).getName());
        JSONObject flight = (JSONObject) events.get(0).getUserData();
        // The stub's flight text is turned into tables of rows, and GameConfig ends with a
        // flightVersion row of 12.
        assertEquals("{\"GameConfig\":[{\"ConfigKey\":\"startingCoins\",\"ConfigValue\":\"100\"},"
                + "{\"ConfigKey\":\"lives\",\"ConfigValue\":\"3\"},{\"ConfigValue\":\"12\",\"ConfigKey\":\"flightVersion\"}],"
                + "\"Levels\":[{\"level\":\"1\",\"enemies\":\"5\"}]}", flight.toString());
        assertEquals(Launch.ANDROID_ID, PlatformServer.params(server.receivedAt(PlatformServer.FLIGHTS_PAGE).get(0)).get("udid"));

        // The same data again, here for another app and version.
        handler.mFlights.requestCustomFlight("com.example.other", "2.0", KaFlights.KaFlightType.Test);
        Launch.await(() -> events.size() == 2);
        assertEquals(KaFlights.EVENT_FLIGHT_RETRIEVED_SAME, events.get(1).getName());
        Map<String, String> query = PlatformServer.params(server.receivedAt(PlatformServer.FLIGHTS_PAGE).get(1));
        // The query carries the app name and version that were passed in, while its flight field
        // reads live.
        assertEquals("com.example.other 2.0 live", query.get("appName") + " " + query.get("version") + " " + query.get("flight"));

        // An error status fails even though both flight lines agree. Below, an ok status fails
        // when the flight lines disagree, 12 against 13.
        server.answers.put(PlatformServer.FLIGHTS_PAGE, "status=error;;;\nflight=12;;;\nflight=12;;;\n");
        request(handler, 3);
        server.answers.put(PlatformServer.FLIGHTS_PAGE, "status=ok;;;\nflight=12;;;\nflight=13;;;\n");
        request(handler, 4);
        assertEquals(KaFlights.EVENT_FLIGHT_FAILED, events.get(2).getName());
        assertEquals(KaFlights.EVENT_FLIGHT_FAILED, events.get(3).getName());
        // With no server reachable, the request fails too.
        Launch.noServer();
        request(handler, 5);
        assertEquals(KaFlights.EVENT_FLIGHT_FAILED, events.get(4).getName());
    }

    /**
     * Each call waits until the list holds count events, so the next request starts only after
     * this one's event has arrived.
     */
    private void request(FlightHandler handler, int count) throws InterruptedException {
        handler.requestFlightData();
        Launch.await(() -> events.size() == count);
    }
}
