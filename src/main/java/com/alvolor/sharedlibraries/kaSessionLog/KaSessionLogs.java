/*
 * Sends analytics events for one configured session to a logging endpoint by HTTP POST, and keeps
 * failed or overflow requests in a hash-keyed cache saved to a private file. startSession must run
 * first: log calls are dropped until appName, uid and version are non-empty. Each event becomes
 * ';;;'-separated text, is hashed with the session fields and sent unless sendingCap requests are
 * in flight, in which case it is cached. Callbacks decrement the in-flight count, cache failures,
 * and after a success drop the entry and resend cached ones into free slots. Cache changes are
 * written to disk on a background thread.
 */
package com.alvolor.sharedlibraries.kaSessionLog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.alvolor.sharedlibraries.kaEvents.Event;
import com.alvolor.sharedlibraries.kaEvents.EventListener;
import com.alvolor.sharedlibraries.kaHttpRequest.KaHttpRequest;
import com.alvolor.sharedlibraries.kaServerUtils.KaServerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class KaSessionLogs {
    
    public static String TAG = "KaSessionLogs";
    
    /**
     * File in app-private storage holding the serialized request cache, read once in the
     * constructor and rewritten after cache changes.
     */
    public static String FILENAME = "kaSessionLogsv2.sav";
    
    public static String LOG_URL = "http://logs.example/platform/logToSql.php";
    
    protected String appName;
    protected String uid;
    protected String version;
    protected String flight;
    
    public boolean debugLogEnabled = false;
   
    
    /**
     * Maps each request's hash to its parameter map (appName, uid, version, hash, log, flight),
     * which holds all that is needed to rebuild the request later.
     */
    protected ConcurrentHashMap<String, HashMap<String, String>> cachedRequests;
    
    /**
     * Most requests this instance keeps in flight; past it, new events go to the cache instead of
     * the network.
     */
    public int sendingCap = 10;
    /**
     * Started requests whose callback has not yet run; raised on start and lowered in both
     * callbacks.
     */
    private int activeRequestLog = 0;
    /**
     * Running event number, persisted under "logId" so it continues across restarts.
     */
    private long logId = 0;
    
    private Context mContext;
    private Handler mMainHandler = null;
    /**
     * True from starting a background save until saved() runs on the main thread.
     */
    protected boolean isSaving;
    
    private SharedPreferences preferences;
    
    
    private static KaSessionLogs sharedInstance = null;
    
    public KaSessionLogs(Context context){
        mContext = context;
        // The map must exist before loadCachedLogs copies the file contents into it, and
        // preferences must be set before loadDefaults reads logId from them.
        cachedRequests = new ConcurrentHashMap<String, HashMap<String, String>>();
        loadCachedLogs();
        preferences = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        loadDefaults();
        
        debugLogEnabled = false;
    }
    
    /**
     * Only the first call's context is kept; later calls return the same instance whatever context
     * they pass.
     */
    public static KaSessionLogs getSharedInstance(Context context) {
        if (sharedInstance == null) { 
            sharedInstance = new KaSessionLogs(context);
        }
        
        return sharedInstance;
    }

    public void startSession(String appName, String uid, String version, String flight){
        
        // Resets only the session fields; the request cache and logId are kept.
        clearCache();
        
        this.appName = new String(appName);
        this.uid = new String(uid);
        this.version = new String(version);
        this.flight = new String(flight);
        
        
        if (debugLogEnabled) { Log.v(TAG, "Session started.");  }
    }
    
    
    public void logEvent(String eventName, String eventCategory){
        
        if (isConfigured()) {
            if (debugLogEnabled) { Log.v(TAG, "Logging event: " + eventName); }

            eventName = eventName.replaceAll(" ", "").toLowerCase();

            // Spaces are stripped and both names lowercased: category "Game Flow" with name "Level
            // Up" gives "event_category=gameflow;;;event_name=levelup".
            String log = String.format("event_category=%s;;;event_name=%s", eventCategory.replaceAll(" ", "").toLowerCase(), eventName);
            sendRequestLog(log);
        }
        
    }

    public void logEvent(String eventName, String eventCategory, HashMap<String, String> eventData){
        if (isConfigured()) {
            if (debugLogEnabled) { Log.v(TAG, "Logging event: " + eventName); }
            // The id is raised and stored before the log is built, and the "logid" entry is
            // written into the caller's own map, so the map passed in is changed.
            increaseLogId();
            eventData.put("logid", Long.toString(this.logId));
            eventName = eventName.replaceAll(" ", "").toLowerCase();

            String log = String.format("event_category=%s;;;event_name=%s", eventCategory.replaceAll(" ","").toLowerCase(), eventName);
            // Appends ";;;key=value" pairs with keys lowercased, in HashMap order; {Score=10,
            // logid=5} may add ";;;score=10;;;logid=5".
            String parameter = convertToString(eventData);
            log += parameter;
            sendRequestLog(log);
        }
    }
    
    private void sendRequestLog(String log){
        if (isConfigured()) {
            if (debugLogEnabled) { Log.v(TAG, "Log data: " + log); }

            final String appName = this.appName;
            final String uid = this.uid;
            final String version = this.version;
            final String flight = this.flight;
            // Spaces are removed from the whole log, values included, before hashing, so the hash
            // covers exactly the log text that is sent.
            log = log.replaceAll(" ", "");

            String uidHash = KaServerUtils.md5(uid);

            ArrayList<String> paramList= new ArrayList<String>();

            paramList.add(uidHash);
            paramList.add(appName);
            paramList.add(flight);
            paramList.add(log);
            paramList.add(uid);
            paramList.add(version);

            // The digest covers md5(uid), appName, flight, log, uid and version joined in this
            // order; changing the order or any field changes the hash.
            String requestHash = KaServerUtils.md5(paramList);

            KaHttpRequest logRequest = new KaHttpRequest(LOG_URL);
            logRequest.setMethod(KaHttpRequest.KaHttpRequestMethod.POST);

            logRequest.addParameter("appName", appName);
            logRequest.addParameter("uid", uid);
            logRequest.addParameter("version", version);
            logRequest.addParameter("hash", requestHash);
            logRequest.addParameter("log", log);
            logRequest.addParameter("flight", flight);

            // The same parameters ride along as user data, since the callbacks and the cache store
            // and rebuild the request from this map.
            HashMap<String, String> userInfo = new HashMap<String, String>();
            userInfo.put("appName", appName);
            userInfo.put("uid", uid);
            userInfo.put("version", version);
            userInfo.put("hash", requestHash);
            userInfo.put("log", log);
            userInfo.put("flight",flight);

            logRequest.setUserData(userInfo);

            logRequest.addListener(new EventListener() {
                @Override
                public void onEvent(Event event) {
                    KaHttpRequest request = (KaHttpRequest) event.getSource();

                    int responseCode = request.getResponseCode();

                    // Only HTTP 200 reaches onRequestSuccess, which still checks the body; every
                    // other code is treated as a failure and cached.
                    switch (responseCode) {
                        case 200:
                            KaSessionLogs.this.onRequestSuccess(request);
                            break;

                        default:
                            KaSessionLogs.this.onRequestFail(request);
                            break;
                    }
                }
            });

            // When sendingCap requests are running the event is not sent now; it waits in the
            // cache until a later success triggers sendCachedLogs.
            if (activeRequestLog < sendingCap) {
                logRequest.start();
                // Only started requests count as active; their callbacks decrement the counter
                activeRequestLog++;
            } else {
                HashMap<String, String> requestDict = (HashMap<String, String>) logRequest.getUserData();
                saveToDisk(requestDict);
            }
        }
    }
    
    private String convertToString(HashMap<String, String> eventData)
    {
        String parameterString = "";
        for (String key: eventData.keySet()) {
            String lowerKey  = key.toLowerCase();
            String value = eventData.get(key);
            String dataString = String.format(";;;%s=%s", lowerKey, value);
            parameterString += dataString;
        }
        return parameterString;
    }
    
    
    
    private boolean isConfigured(){
        boolean isConfigured = true;
        // flight is not checked here.
        if((appName == null || appName.isEmpty())|| (uid == null || uid.isEmpty()) || (version == null || version.isEmpty())){
            isConfigured = false;
            if (debugLogEnabled) { Log.v(TAG, "Operation not completed! Configure KaSessionLogs first."); }
        }
        return isConfigured;
    }
    
    private void clearCache(){
        appName = null;
        uid = null;
        version = null;
        flight = null;
    }
    
    //========================================================================
    //! Http Request Callbacks
    //========================================================================
    
    
    private void onRequestSuccess(KaHttpRequest request)
    {
        // Decrementing first frees a slot before sendCachedLogs computes its room.
        activeRequestLog--;
        String responseString = request.getResponseString();
        
        HashMap<String, String> requestDict = (HashMap<String, String>) request.getUserData();
        // A shallow copy is cached so the stored map is not the request's own user-data object.
        requestDict = (HashMap<String, String>) requestDict.clone();
        
        // A 200 response still counts as failed unless its body holds the ok marker; any other
        // result sends the request to the cache.
        KaServerUtils.KaPlatformErrorCode errorCode = KaServerUtils.getErrorCode(responseString);
        
        if(errorCode == KaServerUtils.KaPlatformErrorCode.NoError){
            if (debugLogEnabled) { Log.v(TAG, "Successfully logged to server."); }
            // Success removes this entry if it was cached, then pulls more cached entries into the
            // freed slots.
            removeFromDisk(requestDict);
            sendCachedLogs();
        } else {
            if (debugLogEnabled) { Log.v(TAG, "Failed to log server, caching data to local disk."); }
            saveToDisk(requestDict);
        }
    }
    
    private void onRequestFail(KaHttpRequest request)
    {
        activeRequestLog--;
        if (debugLogEnabled) { Log.v(TAG, "Failed to log server, caching data to local disk."); }
        
        HashMap<String, String> requestDict = (HashMap<String, String>) request.getUserData();
        requestDict = (HashMap<String, String>) requestDict.clone();
        saveToDisk(requestDict);
    }
    
    //========================================================================
    //! Saving Data to local disk 
    //========================================================================
    
    private void saveToDisk(HashMap<String, String> userInfoDict){
        // Keyed by request hash, so saving the same request again replaces its entry instead of
        // adding one.
        String hash = userInfoDict.get("hash");
        HashMap<String, String> requestDict = cachedRequests.get(hash);
        
        if (requestDict != null) {
            if (debugLogEnabled) { Log.v(TAG, "Duplicate entry found: " + userInfoDict); }
        }
        
        cachedRequests.put(hash, userInfoDict);
        // A plain HashMap snapshot goes to the writer thread, so later changes to cachedRequests
        // do not reach the map being written.
        HashMap<String, HashMap<String, String>> runtimeSaveCopy = new HashMap<String, HashMap<String, String>>(cachedRequests);
        saveCachedLogs(runtimeSaveCopy);
        
    }
    
    private void removeFromDisk(HashMap<String, String> userInfoDict){
        String hash = userInfoDict.get("hash");
        
        cachedRequests.remove(hash);
        HashMap<String, HashMap<String, String>> runtimeSaveCopy = new HashMap<String, HashMap<String, String>>(cachedRequests);
        saveCachedLogs(runtimeSaveCopy);
    }
    
    //========================================================================
    //! Cached Requests
    //========================================================================
    
    private void loadCachedLogs() {
        
        if (debugLogEnabled) { Log.v(TAG, "Trying KaSessionLogs"); }
        
        // A null result, such as when the file does not exist yet, leaves the cache empty.
        HashMap<String, HashMap<String, String>> loadedRequests = KaSessionLogsDeserializer.deserialize(mContext, FILENAME);
        
        if (loadedRequests != null && !loadedRequests.isEmpty()) {        
            cachedRequests.putAll(loadedRequests);
        } 
        
        if (debugLogEnabled) { Log.v(TAG, "Done kaSessionLogs."); }
        
    }
    
    private void saveCachedLogs(final HashMap<String, HashMap<String, String>> requests) {
        // Only one writer thread runs at a time; calls made while isSaving is true start no thread
        // and their snapshot is not written.
        if (!isSaving) {
            isSaving = true;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    KaSessionLogs.this.savingCachedLogs(requests);
                }
            };

            Thread thread = new Thread(r);
            thread.start();
        } else {
            if (debugLogEnabled) { Log.v(TAG, "A saved file is queued.."); }
        }
    }
    
    private void savingCachedLogs(HashMap<String, HashMap<String, String>> requests) {
        KaSessionLogsSerializer.serialize(mContext, FILENAME, requests.clone());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                saved();
            }
        };
        // saved() is posted to the main looper, so isSaving is reset on the main thread only after
        // the file write has returned.
        getMainHandler().post(runnable);
    }
    
    private void sendCachedLogs(){
        ArrayList<String> requestsToRemove = new ArrayList<String>();
        // With sendingCap 10, 7 active requests and 5 cached entries, room is 3, so three entries
        // are resent and two stay cached.
        ArrayList<String> hashList = new ArrayList<String>(cachedRequests.keySet());
        
        // The room is taken once, as the loop itself raises activeRequestLog. Removal is deferred
        // until after the loop because removing here would shrink cachedRequests.size() in this
        // condition.
        int room = sendingCap - activeRequestLog;
        for (int i = 0; i < room && i < cachedRequests.size(); i++) {
            String key = hashList.get(i);
            HashMap<String, String> dict = cachedRequests.get(key);
            
            requestsToRemove.add(key);
            final String eAppName = dict.get("appName");
            final String eUid = dict.get("uid");
            final String eVersion = dict.get("version");
            final String eHash = dict.get("hash");
            final String eLog = dict.get("log");
            final String eFlight = dict.get("flight");
            KaHttpRequest logRequest = new KaHttpRequest(LOG_URL);
            logRequest.setMethod(KaHttpRequest.KaHttpRequestMethod.POST);

            logRequest.addParameter("appName", eAppName);
            logRequest.addParameter("uid", eUid);
            logRequest.addParameter("version", eVersion);
            logRequest.addParameter("hash", eHash);
            logRequest.addParameter("log", eLog);
            logRequest.addParameter("flight",eFlight);

            HashMap<String, String> userInfo = new HashMap<String, String>();
            userInfo.put("appName", eAppName);
            userInfo.put("uid", eUid);
            userInfo.put("version", eVersion);
            userInfo.put("hash", eHash);
            userInfo.put("log", eLog);
            userInfo.put("flight", eFlight);

            logRequest.setUserData(userInfo);

            logRequest.addListener(new EventListener() {
                @Override
                public void onEvent(Event event) {
                    KaHttpRequest request = (KaHttpRequest) event.getSource();

                    int responseCode = request.getResponseCode();

                    switch (responseCode) {
                        case 200:
                            KaSessionLogs.this.onRequestSuccess(request);
                            break;

                        default:
                            KaSessionLogs.this.onRequestFail(request);
                            break;
                    }
                }
            });
            
            // Resends use the same callbacks, so a failure puts the entry back into the cache
            // through saveToDisk.
            logRequest.start();
            activeRequestLog++;
        }

        // Resent entries leave only the in-memory cache here; the file changes at the next save.
        for (String key : requestsToRemove) {
            cachedRequests.remove(key);
        }
    }    
    
    private void saved() {
        isSaving = false;
    }
    
    private Handler getMainHandler() {
        // Created lazily on the main looper of the stored context.
        if (mMainHandler == null) {
            mMainHandler = new Handler(mContext.getMainLooper());
        }
        
        return mMainHandler;
    }
    
    private void loadDefaults() {
        
        logId = preferences.getLong("logId", 0);
    }
    
    private void increaseLogId(){
        logId++;
        // apply() writes the preference asynchronously; the in-memory logId is already updated.
        preferences.edit().putLong("logId", logId).apply();
    }
    
    
}
