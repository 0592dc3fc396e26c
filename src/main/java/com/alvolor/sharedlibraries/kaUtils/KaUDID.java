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
	 * Created here, the shared instance has no context until a getInstance(Context) call gives one.
	 */
	public static KaUDID getInstance() {
		if(instance == null) {
			instance = new KaUDID();
		}
		return instance;
	}
	
	public static KaUDID getInstance(Context c) {
		if(instance == null || instance.context == null) {
			instance = new KaUDID(c);
		}
		return instance;
	}

    public Context getContext() {
        return context;
    }

    /**
     * Reads through this object's context, and caches the first result.
     */
    public String getAndroidId() {
		if(this.androidId == null){
			this.androidId = KaUDID.getAndroidId(this.context);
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
