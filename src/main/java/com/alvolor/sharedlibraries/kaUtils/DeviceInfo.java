package com.alvolor.sharedlibraries.kaUtils;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public static String getDeviceModel() {
		return Build.MODEL;
	}
	
	/**
	 * Density is compared exactly, so only 0.75, 1, 1.5, 2 and 3 map to their own bucket. Any
	 * other value, e.g. 1.75 or 4, falls back to LDPI.
	 */
	public static DeviceInfoDpi getDeviceDpi(Context activity) {
		DeviceInfoDpi deviceDpi;
		
		float density = activity.getResources().getDisplayMetrics().density;
		if(density == 0.75f) deviceDpi = DeviceInfoDpi.LDPI;
		else if(density == 1f) deviceDpi = DeviceInfoDpi.MDPI;
		else if(density == 1.5f) deviceDpi = DeviceInfoDpi.HDPI;
		else if(density == 2f) deviceDpi = DeviceInfoDpi.XHDPI;
		else if(density == 3f) deviceDpi = DeviceInfoDpi.XXDPI;
		else deviceDpi = DeviceInfoDpi.LDPI;
		
		return deviceDpi;
	}
	
	public enum DeviceInfoDpi {
		LDPI,
		MDPI,
		HDPI,
		XHDPI,
		XXDPI
	}
}
