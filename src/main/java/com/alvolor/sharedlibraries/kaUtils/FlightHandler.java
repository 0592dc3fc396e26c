/*
 * Requests the app's flight configuration through KaFlights: the Test flight for debuggable builds
 * and the Live flight otherwise. When the data arrives, it appends a flightVersion entry to the
 * GameConfig array. The constructor registers this handler for the retrieved and failed events
 * before any request can be made.
 */
package com.alvolor.sharedlibraries.kaUtils;

import android.content.Context;
import android.util.Log;

import com.alvolor.sharedlibraries.kaEvents.Event;
import com.alvolor.sharedlibraries.kaEvents.EventListener;
import com.alvolor.sharedlibraries.kaFlights.KaFlights;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightHandler extends ObjectExtension implements EventListener {
	private static final String CONFIG_HASH_KEY = "appConfigHash";
	
	protected Context mContext;
	protected KaFlights mFlights;
	
	public FlightHandler(Context context) {
		// Keeps the application context, so the handler does not hold on to the caller's context.
		mContext = context.getApplicationContext();
		
		mFlights = new KaFlights(mContext);
		mFlights.setHashKey(CONFIG_HASH_KEY);
		mFlights.addListener(KaFlights.EVENT_FLIGHT_RETRIEVED, this);
		mFlights.addListener(KaFlights.EVENT_FLIGHT_FAILED, this);
	}
	
	public void requestFlightData() {
		if (AppInfo.debuggable(mContext)) {
			mFlights.requestCurrentAppFlight(KaFlights.KaFlightType.Test);
		} else {
			mFlights.requestCurrentAppFlight(KaFlights.KaFlightType.Live);
		}
	}
	
	@Override
	public void onEvent(Event event) {
		if (event.getName().equals(KaFlights.EVENT_FLIGHT_RETRIEVED)) {	
			// The retrieved JSON is changed in place, so any other holder of that object sees the
			// added entry.
			JSONObject flightData = (JSONObject)event.getUserData();
			KaFlights flight = (KaFlights)event.getSource();
			modifyFlightData(flightData, flight.getFlightNum());
		} else if (event.getName().equals(KaFlights.EVENT_FLIGHT_FAILED)) {
			
		}
	}
	
	void modifyFlightData(JSONObject flightData, int flight) {
		JSONArray gameConfig;
		try {
			gameConfig = flightData.getJSONArray("GameConfig");
			JSONObject flightVersion = new JSONObject();
			// For flight 7 this appends {"ConfigValue":"7","ConfigKey":"flightVersion"} as the
			// last array element, with the number stored as a string.
			flightVersion.put("ConfigValue", Integer.toString(flight));
			flightVersion.put("ConfigKey", "flightVersion");
			gameConfig.put(flightVersion);
		} catch (JSONException e) {
			Log.v("FlightHandler", "JSONObject from KaFlights is invalid!");
			e.printStackTrace();
		}
	}
}
