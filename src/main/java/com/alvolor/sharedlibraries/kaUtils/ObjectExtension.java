/*
 * Gives an object its own event channel: each instance owns a private EventCenter and forwards
 * listener registration, lookup and dispatch to it. Listeners added here therefore hear only
 * events dispatched through the same instance.
 */
package com.alvolor.sharedlibraries.kaUtils;

import com.alvolor.sharedlibraries.kaEvents.EventCenter;
import com.alvolor.sharedlibraries.kaEvents.EventListener;

public class ObjectExtension {
	
	public ObjectExtension() {
		eventCenter = new EventCenter();
	}
	
	public void addListener(String eventName, EventListener listener) {
		eventCenter.addListener(eventName, listener);
	}
	
	public void removeListener(String eventName, EventListener listener) {
		eventCenter.removeListener(eventName, listener);
	}
	
	public boolean hasListener(String eventName, EventListener listener) {
		return eventCenter.hasListener(eventName, listener);
	}
	
	public void dispatchEvent(String eventName) {
		eventCenter.dispatchEvent(eventName);
	}
	
	public void dispatchEvent(String eventName, Object sender) {
		eventCenter.dispatchEvent(eventName, sender);
	}
	
	public void dispatchEvent(String eventName, Object sender, Object userData) {
		eventCenter.dispatchEvent(eventName, sender, userData);
	}
	
	private EventCenter eventCenter;
}
