/*
 * Builds the native helper objects from one context and registers each with the shared UnityBinder
 * instance. The handler also keeps them in fields. The context must be an Activity, because
 * MailUDID is built from a cast that throws ClassCastException otherwise.
 */
package com.alvolor.sharedlibraries.kaUtils;

import android.app.Activity;
import android.content.Context;

import com.alvolor.savecave.AppInfoHelper;
import com.alvolor.sharedlibraries.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibraries.kaUnityUtils.UnityBinder;

public class PluginHandler {
	
    public PluginHandler(Context context) {
    	addPlugins(context);
    }
    
    
    /**
     * Order matters: AppInfoHelper is built before RedeemCreditsHelper and MailUDID, because each
     * of those receives its udid, and MailUDID also its bundle version, right after construction.
     */
    void addPlugins(Context context) {
    	versionMismatch = new VersionMismatch(context);
        
    	urlHelper = new URLHelper(context);
        
    	errorLog = new KaErrorLog(context);
        
    	appInfoHelper = new AppInfoHelper(context);
        
    	redeemCreditsHelper = new RedeemCreditsHelper(context);
        redeemCreditsHelper.SetUdid(appInfoHelper.udid());
        
    	metricsManager = new MetricsManager(context);
        
        userVoiceHelper = new UserVoiceHelper(context);
        
        mailCrashLogsBinding = new MailCrashLogsBinding(context);
        
        facebookAppEventHandler = new FacebookAppEventHandler(context);
        
        mailUDID = new MailUDID((Activity)context);
        mailUDID.setUDIDAndVersion(appInfoHelper.udid(), appInfoHelper.bundleVersion());
        
       
        
        // Registration comes after all construction and setup, so each object handed to
        // UnityBinder already has its identifiers set.
        UnityBinder.getSharedInstance().register(versionMismatch);
        UnityBinder.getSharedInstance().register(urlHelper);
        UnityBinder.getSharedInstance().register(errorLog);
        UnityBinder.getSharedInstance().register(appInfoHelper);
        UnityBinder.getSharedInstance().register(redeemCreditsHelper);
        UnityBinder.getSharedInstance().register(metricsManager);
        UnityBinder.getSharedInstance().register(userVoiceHelper);
        UnityBinder.getSharedInstance().register(mailCrashLogsBinding); 
        UnityBinder.getSharedInstance().register(facebookAppEventHandler);
        UnityBinder.getSharedInstance().register(mailUDID);
    }    
    
    private VersionMismatch versionMismatch;
    private URLHelper urlHelper;
    private KaErrorLog errorLog;
    private AppInfoHelper appInfoHelper;
    private RedeemCreditsHelper redeemCreditsHelper;
    private MetricsManager metricsManager;
    private UserVoiceHelper userVoiceHelper;
    private MailCrashLogsBinding mailCrashLogsBinding;  
    private FacebookAppEventHandler facebookAppEventHandler;
    private MailUDID mailUDID;
}
