package com.alvolor.sharedlibraries.kaEvents;

/**
 * What an EventCenter hands to its listeners: the event's name, who sent it and the data sent
 * with it.
 */
public class Event {
    private String name;
    private Object source;
    private Object userData;

    public Event(String name, Object source, Object userData) {
        this.name = name;
        this.source = source;
        this.userData = userData;
    }

    public String getName() {
        return name;
    }

    public Object getSource() {
        return source;
    }

    public Object getUserData() {
        return userData;
    }
}
