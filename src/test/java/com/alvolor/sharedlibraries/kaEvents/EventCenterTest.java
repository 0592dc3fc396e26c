/*
 * Checks event dispatch through ObjectExtension, where a listener is reached only by the object it
 * was added to and only for its event name. Also checks the shared default EventCenter.
 */
package com.alvolor.sharedlibraries.kaEvents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.sharedlibraries.kaUtils.ObjectExtension;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EventCenterTest {

    @Test
    public void listenersHearTheirOwnObjectAndEventNameUntilRemoved() {
        ObjectExtension sender = new ObjectExtension();
        ObjectExtension other = new ObjectExtension();
        List<Event> heard = new ArrayList<Event>();
        EventListener listener = heard::add;

        sender.addListener("done", listener);
        // Added twice but heard once, since a repeated add of the same listener is ignored.
        sender.addListener("done", listener);
        // Neither another object's event of the same name nor this object's other event reaches
        // the listener, so only the third dispatch is heard.
        other.dispatchEvent("done");
        sender.dispatchEvent("started", sender);
        sender.dispatchEvent("done", sender, "data");
        assertEquals(1, heard.size());
        assertEquals("done", heard.get(0).getName());
        assertEquals(sender, heard.get(0).getSource());
        assertEquals("data", heard.get(0).getUserData());
        assertTrue(sender.hasListener("done", listener));
        assertFalse(other.hasListener("done", listener));

        sender.removeListener("done", listener);
        sender.dispatchEvent("done");
        assertFalse(sender.hasListener("done", listener));
        assertEquals(1, heard.size());
    }

    @Test
    public void theDefaultCenterIsShared() {
        List<Event> heard = new ArrayList<Event>();
        EventListener listener = heard::add;
        EventCenter.defaultCenter().addListener("shared", listener);
        EventCenter.defaultCenter().dispatchEvent("shared");
        // Removed before the assertion, since the default center lives for the whole JVM and would
        // otherwise keep the listener for later tests.
        EventCenter.defaultCenter().removeListener("shared", listener);
        assertEquals(1, heard.size());
    }
}
