/*
 * Fetches a flight configuration from a remote endpoint and turns its line-based text reply into a
 * JSONObject. Each request method builds a KaHttpRequest with app, device, version and flight
 * parameters plus a hash, and registers this object as its listener. onEvent checks the HTTP
 * status and, when hashKey is set, skips parsing if an MD5 of the reply matches the stored one.
 * Otherwise a ParseFlightTask validates the reply, which records the flight number, and builds the
 * JSON in the background. Back on the main thread it stores the new hash and dispatches a
 * retrieved or failed event.
 */
package com.alvolor.sharedlibraries.kaFlights;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.alvolor.sharedlibraries.kaEvents.Event;
import com.alvolor.sharedlibraries.kaEvents.EventCenter;
import com.alvolor.sharedlibraries.kaEvents.EventListener;
import com.alvolor.sharedlibraries.kaHttpRequest.KaHttpRequest;
import com.alvolor.sharedlibraries.kaServerUtils.KaServerUtils;
import com.alvolor.sharedlibraries.kaUtils.AppInfo;
import com.alvolor.sharedlibraries.kaUtils.KaUDID;
import com.alvolor.sharedlibraries.kaUtils.ObjectExtension;
import com.alvolor.sharedlibraries.kaUtils.UserDefaults;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class KaFlights extends ObjectExtension implements EventListener {
	public static final String KAFLIGHTS_URL = "http://www.kooappsservers.com/alvolorFlights/getData.php";
	
	public enum KaFlightType {
		Test,
		Live;
	}
	
	public static final String EVENT_FLIGHT_RETRIEVED = "com.alvolor.shared.KaFlight.EVENT_FLIGHT_RETRIEVED";
	public static final String EVENT_FLIGHT_FAILED = "com.alvolor.shared.KaFlight.EVENT_FLIGHT_FAILED";
	public static final String EVENT_FLIGHT_RETRIEVED_SAME = "com.alvolor.shared.KaFlight.EVENT_FLIGHT_RETRIEVED_SAME";
	
	// Members
	private Context context;
	private int mFlightNum;
	private String hashKey;	// If not set, it will always run parse task.
	
	
	/**
	 * The context is needed later for the package name, the device id and UserDefaults storage, so
	 * it is held for this object's lifetime.
	 */
	public KaFlights(Context context) {
		this.context = context;
	}
	
	public void requestCurrentAppFlight(KaFlightType mode) {
		final KaHttpRequest request = new KaHttpRequest(KAFLIGHTS_URL);
		request.setMethod(KaHttpRequest.KaHttpRequestMethod.GET);
		
		request.addParameter("appName", AppInfo.getPackageName(this.context));
		request.addParameter("udid", KaUDID.getInstance(this.context).getAndroidId());
		request.addParameter("version", AppInfo.getBuildVersion(this.context));
		request.addParameter("flight", getFlightTypeString(mode));
		
		// Computed from a copy of the four parameters already set, before the hash parameter
		// itself is added.
		String hash = KaServerUtils.generateHash(request.getParameters(), "udid");
		request.addParameter("hash", hash);
		
		// The finished request is delivered back to onEvent as the event source, and that method
		// casts it back to KaHttpRequest.
		request.addListener(this);
		request.start();
	}
	
	/**
	 * Same as requestCurrentAppFlight except that the app name and version come from the caller
	 * instead of AppInfo.
	 */
	public void requestCustomFlight(String appName, String appVersion, KaFlightType mode) {
		final KaHttpRequest request = new KaHttpRequest(KAFLIGHTS_URL);
		request.setMethod(KaHttpRequest.KaHttpRequestMethod.GET);
		
		request.addParameter("appName", appName);
		request.addParameter("udid", KaUDID.getInstance(this.context).getAndroidId());
		request.addParameter("version", appVersion);
		request.addParameter("flight", getFlightTypeString(mode));
		
		String hash = KaServerUtils.generateHash(request.getParameters(), "udid");
		request.addParameter("hash", hash);
		
		request.addListener(this);
		request.start();
	}
	
	// Every flight type is currently requested as "live".
	private String getFlightTypeString(KaFlightType flight) {
		switch(flight) {
		default:
			return "live";
		}
	}

	@Override
	public void onEvent(Event e) {
		final KaHttpRequest request = (KaHttpRequest)e.getSource();
		
		// Any other code, including 0 when the request threw before a status was read, ends in
		// EVENT_FLIGHT_FAILED without parsing.
		if (request.getResponseCode() == 200) {
			String dataResponse = request.getResponseString();
			
			// With a hashKey, a reply whose MD5 equals the stored value is reported as unchanged
			// and never parsed again.
			if (this.hashKey != null) {
				String newHash = KaServerUtils.md5(dataResponse);
				String storedHash = UserDefaults.getString(this.context, this.hashKey);
				
				if (!newHash.equals(storedHash)) {
					ParseFlightTask task = new ParseFlightTask();
					task.hash = newHash;
					
					// From API 11 on, plain execute runs AsyncTasks one at a time, so the thread
					// pool keeps parsing from waiting behind other tasks.
					if (Build.VERSION.SDK_INT >= 11) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataResponse);						
					} else {
						task.execute(dataResponse);
					}
				} else {
					// Unlike the other outcomes, this one is sent on EventCenter.defaultCenter()
					// rather than through the inherited dispatchEvent.
					EventCenter.defaultCenter().dispatchEvent(EVENT_FLIGHT_RETRIEVED_SAME);
				}
			} else {
				// Without a hashKey the task's hash stays null, so nothing is stored after parsing
				// and every reply is parsed.
				ParseFlightTask task = new ParseFlightTask();
				
				if (Build.VERSION.SDK_INT >= 11) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataResponse);						
				} else {
					task.execute(dataResponse);
				}
			}
		} else {
			dispatchEvent(EVENT_FLIGHT_FAILED);
		}
	}

	/**
	 * Returns null when the response is null or fails isFlightValid, and that null makes the task
	 * dispatch EVENT_FLIGHT_FAILED.
	 */
	private JSONObject generateJSONObject(String response) throws JSONException {
		JSONObject finalJSONObject = null;
		
		if (response == null) {
			
		} else {
			if (!isFlightValid(response)) {
				// do nothing
			} else {
				finalJSONObject = new JSONObject();
				
				String[] keyValuePairArray = response.split("\n");
				
				for (String keyValuePair : keyValuePairArray) {
					
					// Only lines holding both markers are data lines; isFlightValid reads the
					// remaining lines as header lines.
					if (keyValuePair.contains("dataType") && keyValuePair.contains("dataValue")) {
						String[] categoryKeyValuePair = keyValuePair.split(";;;");
						
						// Example: "dataType=bonus;;;dataValue=a=1;b=2;;;x" splits into three
						// parts, adding {"a":"1","b":"2"} to the "bonus" array. Split drops
						// trailing empty strings, so a line ending right after ";;;" with only two
						// segments is skipped.
						if (categoryKeyValuePair.length == 3) {
							String dataCategory = categoryKeyValuePair[0].split("=")[1];
							JSONArray dataArray = finalJSONObject.optJSONArray(dataCategory);
							
							// Several lines with the same category append to one shared array
							// instead of replacing it.
							if (dataArray == null) {
								dataArray = new JSONArray();
								finalJSONObject.put(dataCategory, dataArray);
							}
							
							String dataValuePairString = categoryKeyValuePair[1].replace("dataValue=", "");
							String[] dataValuePairArray = dataValuePairString.split(";");
							
							JSONObject dataValue = new JSONObject();
							
							for (String dataValuePair : dataValuePairArray) {
								String[] keyValueArray = dataValuePair.split("=");
								
								// Pairs without exactly one "=", such as "a" or "a=1=2", are
								// silently dropped.
								if (keyValueArray.length == 2) {
									dataValue.put(keyValueArray[0], keyValueArray[1]);
								}
							}
							
							dataArray.put(dataValue);
						}
					}
				}
			}
		}
		
		return finalJSONObject;
	}
	
	/**
	 * Passes only when a header line status=ok exists and the first two flight values match.
	 * Example: "status=ok", "flight=7", "flight=7" gives true and sets mFlightNum to 7, while
	 * flights 7 and 8 give false. Any status other than ok returns false at once.
	 */
	private Boolean isFlightValid(String response) {
		ArrayList<Integer> flightNumArray = new ArrayList<Integer>();
		Boolean statusValid = false;
		
		String[] keyValuePairArray = response.split("\n");
		
		for (String keyValuePair : keyValuePairArray) {
			if (!keyValuePair.contains("dataType") && !keyValuePair.contains("dataValue")) {
				// Header lines may carry ";;;", which is removed before splitting, so
				// "status=ok;;;" reads as key status and value ok.
				String[] keyValueArray = keyValuePair.replace(";;;", "").split("=");
				
				if (keyValueArray.length == 2) {
					String key = keyValueArray[0];
					String value = keyValueArray[1];
					
					if (key.equals("status")) {
						statusValid = true;
						if (!value.equals("ok")) {
							return false;
						}
					} else if (key.equals("flight")) {
						flightNumArray.add(Integer.parseInt(value));
					}
				}
			}
		}
		
		Boolean isValid = false;
		
		if (!statusValid) {
			isValid = false;
		} else {
			if (flightNumArray.size() < 2) {
				isValid = false;
			} else {
				if (flightNumArray.get(0).equals(flightNumArray.get(1))) {
					// Set here, inside the background parse, so getFlightNum holds the new number
					// by the time EVENT_FLIGHT_RETRIEVED is dispatched.
					this.mFlightNum = flightNumArray.get(0);
					isValid = true;
				}
			}
		}
		
		return isValid;
	}
	
	public int getFlightNum() {
		return this.mFlightNum;
	}
	
	private void onParseSuccessful(JSONObject result) {
		dispatchEvent(EVENT_FLIGHT_RETRIEVED, this, result);
	}
	
	private class ParseFlightTask extends AsyncTask<String, Void, JSONObject> {
		// Stored under hashKey only once the flight has parsed, so a flight that failed is not
		// taken for the same one when it comes again.
		private String hash;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			
			try {
				result = generateJSONObject(params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			if (result != null) {
				// The hash is written under the current hashKey at post time, only after a
				// non-null parse result.
				if (hash != null) UserDefaults.putString(context, hashKey, hash);
				onParseSuccessful(result);
			} else {
				dispatchEvent(EVENT_FLIGHT_FAILED);
			}
		}
	}

	public String getHashKey() {
		return hashKey;
	}

	public void setHashKey(String hashKey) {
		this.hashKey = hashKey;
	}
}
