/*
 * Sends app events to session logs. logEvent and logEvents stamp each payload with the unique id,
 * build version and flight through setDefaultParameters. logToMetrics then adds device, OS
 * version, date, time and a stored cheater flag, and hands the payload to the shared KaSessionLogs
 * instance. The first stamped event while enabled starts the KaSessionLogs session. Flight and
 * debuggable must therefore be set before that event if they are to reach it. The enabled flag
 * gates session start, Flurry calls and logging, and debuggable blocks Flurry initialisation and
 * forces the flight to -1.
 */
package com.alvolor.sharedlibraries.kaUtils;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.alvolor.sharedlibraries.kaSessionLog.KaSessionLogs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;

public class MetricsManager {
	/**
	 * Reads the app and device identifiers once, at construction, and keeps the application
	 * context rather than the context passed in.
	 */
	public MetricsManager(Context context) {
		this.context = context.getApplicationContext();
		
		buildVersion = AppInfo.getBuildVersion(this.context);
		appName = AppInfo.getPackageName(this.context);
		osVersion = DeviceInfo.getSystemVersion();
		deviceModel = DeviceInfo.getDeviceModel();
		uniqueId = KaUDID.getAndroidId(this.context);
		
		enabled = true;
    	debuggable = false;
	}
	
	public boolean getEnabled() {
		return this.enabled;
	}
	public void setEnabled(boolean value) {
		this.enabled = value;
	}
	
	public boolean getDebuggable() {
		return this.debuggable;
	}
	public void setDebuggable(boolean value) {
		this.debuggable = value;
	}
	
	/**
	 * Flurry is started only when enabled and not debuggable, so its log setting is always true
	 * here.
	 */
	public void startFlurrySession(String apiKey) {
		if (enabled && !debuggable) {
			FlurryAgent.setLogEnabled(enabled);
			FlurryAgent.init(this.context, apiKey);
		}
	}
	
	public void logFlurryEvent(String category, HashMap<String, String> payload) {
		if (enabled) {
			FlurryAgent.logEvent(category, payload);
		}
	}
	
	/**
	 * Changes and reuses the caller's payload map rather than copying it, and a null payload fails
	 * on its first put in setDefaultParameters.
	 */
	public void logEvent(String category, String sub, HashMap<String, String> payload) {
		Log.d("logEvent", category + " " + sub);
		payload = setDefaultParameters(payload);
		logToMetrics(payload,category,sub);
	}
	
	/**
	 * Works like logEvent with the arguments packed in an array: index 0 is the category, 1 the
	 * sub and 2 the payload map. A shorter array or other element types throw.
	 */
	public void logEvents(Object[] params) {
		String category = (String)params[0];
		String sub = (String)params[1];
		HashMap<String, String> payload = (HashMap<String, String>)params[2];
		Log.d("logEvent", category + " " + sub);
		payload = setDefaultParameters(payload);
		logToMetrics(payload,category,sub);
	}
	
	/**
	 * Applies only to later events, and debuggable overwrites it with -1 on the next event.
	 */
	public void setFlightVersion(String version) {
		Log.d("setFlightVersion", version);
		flight = version;
	}
	
	public void logToMetrics(HashMap<String, String> metricsDictionary, String category, String sub) {
		if (enabled) {
			HashMap<String, String> payload = addSessionLogsParameters(metricsDictionary);
			// KaSessionLogs takes sub before category, the reverse of this method's parameter
			// order.
			KaSessionLogs.getSharedInstance(context).logEvent(sub, category, payload);
		}
	}
	
	public HashMap<String, String> addSessionLogsParameters(HashMap<String, String> metricsDictionary) {
		metricsDictionary.put("device", deviceModel);
		metricsDictionary.put("osVersion", osVersion);
		metricsDictionary.put("date", getDate());
		metricsDictionary.put("time", getTime());
		metricsDictionary.put("cheater", Boolean.toString(UserDefaults.getBoolean(context, "cheater")));

		return metricsDictionary;
	}
	
	/**
	 * Runs before each event. The stored flightVersion default is read only while flight is null
	 * or empty, so a value given to setFlightVersion takes precedence.
	 */
	public HashMap<String, String> setDefaultParameters(HashMap<String, String> metricsDictionary) {
		// Set the flight value and initialize the session if required
		if (debuggable) {
			flight = "-1";
		} else if (flight == null || flight.isEmpty()) {
			flight = UserDefaults.getString(context, "flightVersion");
		}
		// sessionStarted limits this to one session start per manager, so the debuggable value
		// copied to KaSessionLogs is the one set at the first event.
		if (enabled && !sessionStarted) {
			sessionStarted = true;
			KaSessionLogs.getSharedInstance(context).startSession(appName, uniqueId, buildVersion, flight);
			KaSessionLogs.getSharedInstance(context).debugLogEnabled = debuggable;
		}
		
		// Set the default parameters that we want to send with every logToMetrics call
		metricsDictionary.put("uniqueid", uniqueId);
		metricsDictionary.put("version", buildVersion);
		metricsDictionary.put("flight", flight);

		return metricsDictionary;
	}
	
	private String getDate() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	     Calendar cal = Calendar.getInstance();
	     
	     return dateFormat.format(cal.getTime());
	}
	
	private String getTime() {
		DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
	     Calendar cal = Calendar.getInstance();
	     
	     return dateFormat.format(cal.getTime());
	}
	
	/**
	 * Copies each key and value of a Dictionary into a new HashMap sized to match, and returns
	 * null for a null dictionary.
	 */
	private static <K, V> HashMap<K, V> convertToHashMap(Dictionary<K, V> dict) {
	    if (dict == null) {
	        return null;
	    }

	    HashMap<K, V> map = new HashMap<K, V>(dict.size());
	    Enumeration<K> keys = dict.keys();
	    while (keys.hasMoreElements()) {
            K key = keys.nextElement();
            map.put(key, dict.get(key));
	    }

	    return map;
	}
	
	public Context context;
	private String flight, buildVersion, appName, osVersion, deviceModel, uniqueId;
	private boolean sessionStarted = false, enabled, debuggable;
}
