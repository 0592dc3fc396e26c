/*
 * Single callback through which a listener registered for a named event receives it.
 */
package com.alvolor.sharedlibraries.kaEvents;

public interface EventListener {
    void onEvent(Event event);
}
