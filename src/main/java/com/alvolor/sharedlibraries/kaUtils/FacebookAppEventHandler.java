/*
 * Forwards app events and purchases to the Facebook SDK. initialize must run first to set up the
 * SDK with this handler's context and the app id. Both logging methods take string maps and copy
 * only recognized standard parameter keys into a typed Bundle.
 */
package com.alvolor.sharedlibraries.kaUtils;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.HashMap;

public class FacebookAppEventHandler {
	
	public static String EVENT_PARAM_CUSTOM_EVENT = "fb_custom_event";
	public static String EVENT_PARAM_VALUETOSUM = "fb_value_to_sum";
	
	Context context;
	String facebookAppId = "";
	
	public FacebookAppEventHandler(Context context) {
		this.context = context;
	}
	
	/**
	 * The SDK is initialized with the context before the application id is set.
	 */
	public void initialize(String facebookAppId) {
		this.facebookAppId = facebookAppId;
		FacebookSdk.sdkInitialize(this.context);
		
		FacebookSdk.setApplicationId(facebookAppId);
	}

	public void activateApp() {
		AppEventsLogger.activateApp(this.context);
	}

	public void deactivateApp() {
		AppEventsLogger.deactivateApp(this.context);
	}

	/**
	 * Logs nothing unless the map holds the custom event key. That key and the value-to-sum key
	 * are not copied into the Bundle, because getParameters picks only standard keys.
	 */
	public void logEvent(HashMap<String,String> params) {
		if(params.containsKey(EVENT_PARAM_CUSTOM_EVENT)){
			
			//Record the event name
			String eventName = params.get(EVENT_PARAM_CUSTOM_EVENT);
			
			//Record the params
			Bundle bundleParams = getParameters(params); 
			
			//Get and init event logger
			AppEventsLogger logger = AppEventsLogger.newLogger(this.context);
			
			//Send the event to Facebook
			if(params.containsKey(EVENT_PARAM_VALUETOSUM)){
			
				//Convert the param value to sum to Double
				Double valueToSum = Double.parseDouble(params.get(EVENT_PARAM_VALUETOSUM));
				
				//Log the event with params with the value to sum
				if(params.size() > 0){
					logger.logEvent(eventName, valueToSum, bundleParams);
				} else {
					logger.logEvent(eventName, valueToSum);
				}
				
			} else {
				//Log the event with the params without value to sum
				if(params.size() > 0){
					logger.logEvent(eventName, bundleParams);
				} else {
					logger.logEvent(eventName);
				}
			}
		}
	}
	
	/**
	 * Requires the value-to-sum key. Without it, Double.parseDouble receives null and throws
	 * NullPointerException.
	 */
	public void logPurchase(HashMap<String,String> params) {
				
		//Record the params
		Bundle bundleParams = getParameters(params); 
		
		//Get the amount
		BigDecimal valueToSum = BigDecimal.valueOf(Double.parseDouble(params.get(EVENT_PARAM_VALUETOSUM)));
		
		//Get and init event logger
		AppEventsLogger logger = AppEventsLogger.newLogger(this.context);
		
		//If params are available
		if(bundleParams.size() > 0){
			
			//Send the purchase with these params
			logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, valueToSum.doubleValue(), bundleParams);				
		} else {
			
			//Send the purchase without params
			logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, valueToSum.doubleValue());
		}
	}
	
	/**
	 * Unknown keys are dropped. The number of items, payment info and success entries are parsed
	 * as int (for example "3" becomes 3), and max rating is parsed as double. A parse failure
	 * throws to the caller.
	 */
	private Bundle getParameters(HashMap<String,String> params) {
		
		Bundle bundleParameters = new Bundle();
		
		//Content type
		if(params.containsKey(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE)){
			String contentType = params.get(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE);
			bundleParameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
		}
		
		//Content id
		if(params.containsKey(AppEventsConstants.EVENT_PARAM_CONTENT_ID)){
			String contentId = params.get(AppEventsConstants.EVENT_PARAM_CONTENT_ID);
			bundleParameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
		}
		
		//Currency
		if(params.containsKey(AppEventsConstants.EVENT_PARAM_CURRENCY)){
			String currency = params.get(AppEventsConstants.EVENT_PARAM_CURRENCY);
			bundleParameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
		}
		
		//Number of items
		if(params.containsKey(AppEventsConstants.EVENT_PARAM_NUM_ITEMS)){
			int numberOfItems = Integer.parseInt(params.get(AppEventsConstants.EVENT_PARAM_NUM_ITEMS));
			bundleParameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numberOfItems);
		}
		
		//Description
		if(params.containsKey(AppEventsConstants.EVENT_PARAM_DESCRIPTION)){
			String description = params.get(AppEventsConstants.EVENT_PARAM_DESCRIPTION);
			bundleParameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
		}
		
		//Level
		if(params.containsKey(AppEventsConstants.EVENT_PARAM_LEVEL)){
			String level = params.get(AppEventsConstants.EVENT_PARAM_LEVEL);
			bundleParameters.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
		}
		
		//Registration Method
		if(params.containsKey(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD)){
			String registrationMethod = params.get(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD);
			bundleParameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
		}
		
		//Search String
		if(params.containsKey(AppEventsConstants.EVENT_PARAM_SEARCH_STRING)){
			String searchString = params.get(AppEventsConstants.EVENT_PARAM_SEARCH_STRING);
			bundleParameters.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, searchString);
		}
		
		//Max Rating Value
		if(params.containsKey(AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE)){
			double maxRatingValue = Double.parseDouble(params.get(AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE));
			bundleParameters.putDouble(AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE, maxRatingValue);
		}
		
		//Payment Info Available
		if(params.containsKey(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE)){
			bundleParameters.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, Integer.parseInt(params.get(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE)));
		}
		
		//Success
		if(params.containsKey(AppEventsConstants.EVENT_PARAM_SUCCESS)){
			int success = Integer.parseInt(params.get(AppEventsConstants.EVENT_PARAM_SUCCESS));
			bundleParameters.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success);
		}
		
		return bundleParameters;
	}
}
