package com.alvolor.sharedlibraries.kaUtils;

import android.content.Context;
import android.provider.Settings;

public class KaUDID {
	
	private String androidId;
	private static KaUDID instance = null;
	private Context context;
	
	protected KaUDID() {}
	
	/**
	 * KaUDID constructor.
	 * Keeps the application context.
	 */
	public KaUDID(Context c) {
		this.context = c.getApplicationContext();
	}
	
	/**
	 * Whichever getInstance runs first fixes the singleton. Created here, its context stays null,
	 * and later getInstance(Context) calls ignore their context.
	 */
	public static KaUDID getInstance() {
		if(instance == null) {
			instance = new KaUDID();
		}
		return instance;
	}
	
	public static KaUDID getInstance(Context c) {
		if(instance == null) {
			instance = new KaUDID(c);
		}
		return instance;
	}

    public Context getContext() {
        return context;
    }

    /**
     * Reads through the shared instance's context, not this object's, and caches the first result.
     */
    public String getAndroidId() {
		if(this.androidId == null){
			this.androidId = Settings.Secure.getString(KaUDID.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return this.androidId;
	}

	/**
	 * Queries the setting on every call, with no caching.
	 */
	public static String getAndroidId(Context context){
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
}
