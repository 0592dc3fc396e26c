/*
 * Reports, as the string true or false, whether the build version differs from the one saved on
 * the previous call, and saves the current version on every call.
 */
package com.alvolor.sharedlibraries.kaUtils;

import android.content.Context;
import android.util.Log;

public class VersionMismatch {
	
	private Context context;
	
	private static final String VERSION_KEY = "app_version";
	private static final String MISMATCH_KEY = "mismatch";
	
	public VersionMismatch(Context context) {
		this.context = context.getApplicationContext();
	}
	
	/**
	 * Returns true on the first call, when nothing is stored. For example, stored 1.2 with current
	 * 1.3 gives true and stores 1.3, so the next call gives false. The comparison is exact string
	 * equality.
	 */
	public String isVersionMismatch() {
		boolean versionExists = UserDefaults.contains(context,VERSION_KEY);
		String appVersion = AppInfo.getBuildVersion(context);
				
		Log.d("VersionMismatch.isVersionMismatch", appVersion + " --- " + versionExists);
		
		String sMismatch;
		if (versionExists) {
			String existingVersion = UserDefaults.getString(context, VERSION_KEY);
			
			int v = existingVersion.compareTo(appVersion);
			
			Log.d("VersionMismatch.isVersionMismatch", existingVersion + " --- " + appVersion);
			
			
			if (v != 0) {
				sMismatch = "true";
			} else {
				sMismatch = "false";
			}
			UserDefaults.putString(context, VERSION_KEY, appVersion);			
		} else {
			sMismatch = "true";
			
			UserDefaults.putString(context, VERSION_KEY, appVersion);
		}
				
		return sMismatch;
	}	
}
