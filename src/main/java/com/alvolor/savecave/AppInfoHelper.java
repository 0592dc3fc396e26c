/*
 * Gathers app and device facts as strings: app version, package name, build time, Android ID,
 * maker and model, OS release, and whether the app is debuggable. Each method reads its value
 * fresh from the stored context or the Build constants, and nothing is cached.
 */
package com.alvolor.savecave;

import android.content.Context;
import android.os.Build;

import com.alvolor.sharedlibraries.kaUtils.AppInfo;
import com.alvolor.sharedlibraries.kaUtils.KaUDID;

import java.util.Date;

public class AppInfoHelper
{
    private Context context;

    public AppInfoHelper(Context context)
    {
        // Keeping the application context rather than the one passed in means a caller's activity
        // is not held for as long as this helper lives.
        this.context = context.getApplicationContext();
    }

    //app
    public String bundleVersion()
    {
        return AppInfo.getBuildVersion(context);
    }

    public String packageName()
    {
        return AppInfo.getPackageName(context);
    }

    public String buildDate() {
        Date buildTime = BuildConfig.buildTime;
        return buildTime.toString();
    }

    public String udid()
    {
        return KaUDID.getAndroidId(context);
    }

    public String deviceName()
    {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String osVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public String buildConfiguration()
    {
        return AppInfo.debuggable(context) ? "debug" : "release";
    }
}
