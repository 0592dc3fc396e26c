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
	 * A density between two buckets takes the higher one, e.g. 1.75 is XHDPI, and anything above
	 * 2, e.g. 4, is XXDPI.
	 */
	public static DeviceInfoDpi getDeviceDpi(Context activity) {
		DeviceInfoDpi deviceDpi;
		
		float density = activity.getResources().getDisplayMetrics().density;
		if(density <= 0.75f) deviceDpi = DeviceInfoDpi.LDPI;
		else if(density <= 1f) deviceDpi = DeviceInfoDpi.MDPI;
		else if(density <= 1.5f) deviceDpi = DeviceInfoDpi.HDPI;
		else if(density <= 2f) deviceDpi = DeviceInfoDpi.XHDPI;
		else deviceDpi = DeviceInfoDpi.XXDPI;
		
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
