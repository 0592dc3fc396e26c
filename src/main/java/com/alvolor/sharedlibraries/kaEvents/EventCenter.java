package com.alvolor.sharedlibraries.kaEvents;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps listeners by event name and calls each one, in the order they were added, when that event
 * is dispatched. A listener is added to a name once.
 */
public class EventCenter {

    private static EventCenter defaultCenter = null;

    private HashMap<String, ArrayList<EventListener>> listeners = new HashMap<String, ArrayList<EventListener>>();

    public static EventCenter defaultCenter() {
        if (defaultCenter == null) {
            defaultCenter = new EventCenter();
        }

        return defaultCenter;
    }

    public void addListener(String eventName, EventListener listener) {
        ArrayList<EventListener> eventListeners = listeners.get(eventName);

        if (eventListeners == null) {
            eventListeners = new ArrayList<EventListener>();
            listeners.put(eventName, eventListeners);
        }
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void removeListener(String eventName, EventListener listener) {
        ArrayList<EventListener> eventListeners = listeners.get(eventName);

        if (eventListeners != null) {
            eventListeners.remove(listener);
        }
    }

    public boolean hasListener(String eventName, EventListener listener) {
        ArrayList<EventListener> eventListeners = listeners.get(eventName);
        return eventListeners != null && eventListeners.contains(listener);
    }

    public void dispatchEvent(String eventName) {
        dispatchEvent(eventName, null, null);
    }

    public void dispatchEvent(String eventName, Object sender) {
        dispatchEvent(eventName, sender, null);
    }

    public void dispatchEvent(String eventName, Object sender, Object userData) {
        ArrayList<EventListener> eventListeners = listeners.get(eventName);

        if (eventListeners != null) {
            Event event = new Event(eventName, sender, userData);
            // A copy, so that a listener may remove itself while the event is handed on.
            for (EventListener listener : new ArrayList<EventListener>(eventListeners)) {
                listener.onEvent(event);
            }
        }
    }
}
