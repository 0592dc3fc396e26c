/*
 * Relays calls between Unity and Java objects registered under their short class names. Incoming
 * receive and get calls strip colons from the method name and find the target method by reflection
 * on the registered instance. Arguments arrive as a JSON array, and the runtime classes of its
 * elements choose the method overload. The get calls wrap the return value as {"result": value}.
 * Outgoing callUnityMethod calls build a JSON payload and pass it to UnityPlayer.UnitySendMessage,
 * addressed to the configurable receiver object and method names. A target must be registered
 * before it is called, or the call quietly does nothing.
 */
package com.alvolor.sharedlibraries.kaUnityUtils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * A class allowing the main library to communicate with the main application
 * through events.
 */

public class UnityBinder {

	/**
	 * Created lazily on first request. The receive and get methods dispatch through this instance
	 * even when they are called on another UnityBinder.
	 */
	private static UnityBinder sharedInstance = null;

	/**
	 * Maps a short class name (for example "Bar" for com.foo.Bar) to its registered instance, so
	 * at most one instance per simple name is held.
	 */
	private HashMap registeredListeners;
	/**
	 * Names of the Unity GameObject and its two methods used by UnitySendMessage. The
	 * WithParameter method is used only when the payload may carry a "parameter" entry.
	 */
	public String unityReceiverName;
	public String unityReceiverMethod;
	public String unityReceiverMethodWithParameter;
	
	private Gson gson;

	public static UnityBinder getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new UnityBinder();
		}

		return sharedInstance;
	}

	/**
	 * Each instance gets its own empty map, but the receive and get methods still look up
	 * listeners in the shared instance's map.
	 */
	public UnityBinder() {
		registeredListeners = new HashMap();
		unityReceiverName = "NativeCallReceiver";
		unityReceiverMethod = "ReceiveFromNativeNoParameter";
		unityReceiverMethodWithParameter = "ReceiveFromNativeWithParameter";
		gson = new Gson();
	}
	
	public void receiveMessageWithParameter(String instanceName, String methodName, String parameter) {
		
		Log.d("UnityBinder.receiveMessageWithParameter", instanceName +" " + methodName + " " + parameter);
		// Removes every colon, so "setScore:" becomes "setScore" and can match a Java method name.
		String s = methodName.replaceAll(":", "");
		getSharedInstance().Invoke(instanceName, s, parameter);
		
	}
	
	public void receiveMessage(String instanceName, String methodName) {
		Log.d("UnityBinder.receiveMessage", instanceName +" " + methodName + " ");
		getSharedInstance().Invoke(instanceName, methodName);
	}
	
	/**
	 * Returns, for example, {"result":5}. A null result from a failed or missing invocation makes
	 * org.json drop the key, which yields "{}".
	 */
	public String getMessageWithParameter(String instanceName, String methodName, String parameter) throws JSONException {
		Log.d("UnityBinder.getMessage", instanceName +" " + methodName + " ");
		String s = methodName.replaceAll(":", "");
		Object value = getSharedInstance().InvokeAndReturnValue(instanceName, s, parameter);
		JSONObject holder = new JSONObject();
		holder.put("result",value);
		String json = jsonObjectToJsonString(holder);
		return json;
		
	}
	
	public String getMessage(String instanceName, String methodName) throws JSONException {
		Log.d("UnityBinder.getMessage", instanceName +" " + methodName + " ");
		Object value = getSharedInstance().InvokeAndReturnValue(instanceName, methodName);
		JSONObject holder = new JSONObject();
		holder.put("result",value);
		String json = jsonObjectToJsonString(holder);
		return json;
		
	}

	/**
	 * Class.toString() gives "class com.foo.Bar". The last space-separated token, split on dots,
	 * gives "Bar". Returns false for null or for a name that is already taken, and in that case
	 * the earlier instance stays.
	 */
	public <T> boolean register(T registeringInstance) {

		if(registeringInstance != null) {
			String className = registeringInstance.getClass().toString();
			String[] classStringArray = className.split(" ");
			
			if(classStringArray.length != 0) {
				className = classStringArray[classStringArray.length-1];
				classStringArray = className.split("\\.");
				
				if(classStringArray.length != 0) {
					className = classStringArray[classStringArray.length-1];
					
					if(!registeredListeners.containsKey(className)) {
						registeredListeners.put(className, registeringInstance);
						return true;
					}
				}
			} 
		}
		
		return false;
	}

	/**
	 * Removes whatever instance is stored under the short name, even if it is a different object
	 * of the same class.
	 */
	public <T> boolean unregister(T unregisteringInstance) {

		if(unregisteringInstance != null) {
			// Listeners are keyed by the short class name, as in register
			String className = unregisteringInstance.getClass().toString();
			String[] classStringArray = className.split(" ");
			className = classStringArray[classStringArray.length-1];
			classStringArray = className.split("\\.");
			className = classStringArray[classStringArray.length-1];
	
			if(registeredListeners.containsKey(className)) {
				registeredListeners.remove(className);
				return true;
			} 
		}
		
		return false;
	}
	
	/**
	 * Sends eventName as both eventName and methodName to the WithParameter receiver. A null
	 * parameter is left out by org.json.
	 */
	public void callUnityMethod(String eventName, Object o) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("parameter", o);
		data.put("methodName", eventName);
		data.put("eventName", eventName);
		String json = jsonObjectToJsonString(data);
	    UnityPlayer.UnitySendMessage(unityReceiverName, unityReceiverMethodWithParameter, json);
	}
	
	public void callUnityMethod(String objectName, String eventName, Object o) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("gameObject", objectName);
		data.put("methodName", eventName);
		data.put("parameter", o);
		data.put("eventName", eventName);
		String json = jsonObjectToJsonString(data);
		Log.v("", "json: "+json);
	    UnityPlayer.UnitySendMessage(unityReceiverName, unityReceiverMethodWithParameter, json);
	}
		
	/**
	 * Carries no parameter, so it goes to the no-parameter receiver method.
	 */
	public void callUnityMethod(String objectName, String eventName) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("gameObject", objectName);
		data.put("methodName", eventName);
		data.put("eventName", eventName);
		String json = jsonObjectToJsonString(data);
	    UnityPlayer.UnitySendMessage(unityReceiverName, unityReceiverMethod, json);
	}
	
	/**
	 * The payload holds only eventName.
	 */
	public void callUnityMethod(String methodName) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("eventName", methodName);
		String json = jsonObjectToJsonString(data);
	    UnityPlayer.UnitySendMessage(unityReceiverName, unityReceiverMethod, json);
	}
	
	void createInvocation(String eventName, String methodName, Class[] parameterTypes) {
		if(registeredListeners.containsKey(eventName)) {
			Object registeredInstance = registeredListeners.get(eventName);
			
			try {
				Class c = registeredInstance.getClass();
				Method method = c.getMethod(eventName, parameterTypes);
				
			} catch (Exception e) {
				Log.v("UnityBinder", "Error creating invocation" + e);
			}
		}
	}
	
	/**
	 * For example, json "[3,\"a\"]" yields Integer and String arguments, so the target must
	 * declare m(Integer, String); a primitive int parameter would not match. "[]" looks up a
	 * no-argument method. Bad JSON, a missing method and a throwing target are all logged and
	 * swallowed.
	 */
	void Invoke(String eventName, String methodName, String json) {
		try {
			if(!registeredListeners.containsKey(eventName)) return;
			if(methodName == null) return;
			if(json == null) return;
			
			JSONArray vals = new JSONArray(json);
			ArrayList parameters = new ArrayList();
			ArrayList<Class> classes = new ArrayList<Class>();

			for (int i = 0; i < vals.length(); i++) {
				Object z = vals.get(i);
				// A JSON object becomes a HashMap<String,String>, so the matching parameter type
				// must be HashMap.
				if(z.getClass().equals(JSONObject.class)) {
					String objString = z.toString();
					z = gson.fromJson(objString, new TypeToken<HashMap<String,String>>() {}.getType());
				}
				parameters.add(z);
				classes.add(z.getClass());
			}
			
			Class[] ca = new Class[classes.size()];
			ca = classes.toArray(ca);
			
			Object[] parameterList = new Object[parameters.size()];
			parameterList = parameters.toArray(parameterList);
						
			Object registeredInstance = registeredListeners.get(eventName);
			Class c = registeredInstance.getClass();
			// getDeclaredMethod searches only methods declared on the instance's own class, not
			// inherited ones.
			Method methodToFind = c.getDeclaredMethod(methodName, ca);
			if (methodToFind != null) {
				methodToFind.invoke(registeredInstance, parameterList);
			}
		}
		catch(Exception e) {
			Log.v(getClass().toString(), e.toString());
		}			
	}
	
	/**
	 * Uses getMethod, which finds public methods, inherited ones included.
	 */
	void Invoke(String eventName, String methodName) {
		Log.d("UnityBinder.Invoke", eventName +" " + methodName + " " + !registeredListeners.containsKey(eventName));
		if(!registeredListeners.containsKey(eventName)) {
			Log.d("UnityBinder.Invoke.return", "return");
			return;
		} 
		
		try {
			Object registeredInstance = registeredListeners.get(eventName);
			Class c = registeredInstance.getClass();
			Method methodToFind = c.getMethod(methodName);
			if (methodToFind != null) { 
				methodToFind.invoke(registeredInstance);
			}
		}
		catch(Exception e) {
			Log.v(getClass().toString(), e.toString());
		}				
	}
	
	/**
	 * Parses arguments the same way as Invoke. Returns the target's result, or null for a missing
	 * listener, a null input, any failure, or a void method.
	 */
	Object InvokeAndReturnValue(String eventName, String methodName, String json) {
		
		if(!registeredListeners.containsKey(eventName)) return null;
		if(methodName == null) return null;
		if(json == null) return null;
		
		try {
			JSONArray vals = new JSONArray(json);
			ArrayList parameters = new ArrayList();
			ArrayList<Class> classes = new ArrayList<Class>();

			for (int i = 0; i < vals.length(); i++) {
				Object z = vals.get(i);
				if(z.getClass().equals(JSONObject.class)) {
					String objString = z.toString();
					z = gson.fromJson(objString, new TypeToken<HashMap<String,String>>() {}.getType());
				}
				parameters.add(z);
				classes.add(z.getClass());
			}
			
			Class[] ca = new Class[classes.size()];
			ca = classes.toArray(ca);
			
			Object[] parameterList = new Object[parameters.size()];
			parameterList = parameters.toArray(parameterList);
			
			Object registeredInstance = registeredListeners.get(eventName);
			Class c = registeredInstance.getClass();
			Method methodToFind = c.getDeclaredMethod(methodName, ca);
			if (methodToFind != null) {
				return methodToFind.invoke(registeredInstance, parameterList);
			}
		}
		catch(Exception e) {
			Log.v(getClass().toString(), e.toString());
		}				
		return null;	
	}
	
	/**
	 * Only public no-argument methods are found, and null is returned when nothing is invoked.
	 */
	Object InvokeAndReturnValue(String eventName, String methodName) {
		Object result = null;
		if(registeredListeners.containsKey(eventName) && methodName != null) {
			try {
				Object registeredInstance = registeredListeners.get(eventName);
				Class c = registeredInstance.getClass();
				Method methodToFind = c.getMethod(methodName);
				if (methodToFind != null) {
					result = methodToFind.invoke(registeredInstance);
				}
			}
			catch(Exception e) {
				Log.v(getClass().toString(), e.toString());
			}				
		}
		return result;
	}

	/**
	 * Yields null if serialization throws, and that null is passed on to Unity or to the caller.
	 */
	String jsonObjectToJsonString(JSONObject jsonObject) {
		String jsonStringObject = null;

		try {
			jsonStringObject = jsonObject.toString();
		}
		catch(Exception e) {
			Log.v(getClass().toString(), e.toString());
		}

		return jsonStringObject;
	}
}
