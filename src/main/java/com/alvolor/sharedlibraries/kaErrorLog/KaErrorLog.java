/*
 * Sends each distinct error string to a platform server as a GET request and remembers which ones
 * the server accepted. Accepted strings are kept in a list that is saved to a private file, so
 * they are skipped after a restart, and the list is wiped when the app version changes. Requests
 * report back through onEvent. An HTTP 200 response with no platform error code marks the error as
 * sent; any other outcome resends it after ten seconds through logError. Saving runs on a worker
 * thread and then reports back to the main looper, so only one write is in progress at a time.
 */
package com.alvolor.sharedlibraries.kaErrorLog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.alvolor.sharedlibraries.kaEvents.Event;
import com.alvolor.sharedlibraries.kaEvents.EventListener;
import com.alvolor.sharedlibraries.kaHttpRequest.KaHttpRequest;
import com.alvolor.sharedlibraries.kaServerUtils.KaServerUtils;
import com.alvolor.sharedlibraries.kaUtils.AppInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class KaErrorLog implements EventListener {

    public static final String TAG = "KaErrorLog";
    public static final String ERROR_LINK = "http://www.platform-server.example/platform/submitErrorLog.php";
    public static final String FILENAME = "kaErrorCached.sav";
    public static final long REQUEST_TIMEOUT = 10000;

    /**
     * Built by the first getSharedInstance call; later calls return the same object and ignore the
     * context they pass.
     */
    private static KaErrorLog sharedInstance = null;

    /**
     * While true, logError sends nothing.
     */
    public boolean isDebug;
    protected boolean isSaving;
    protected boolean isSavingQueued;

    /**
     * Error strings the server has accepted; logError skips any string found here.
     */
    protected ArrayList<String> cachedErrors;
    /**
     * Requests in flight; each one is removed when its completion event arrives.
     */
    protected ArrayList<KaHttpRequest> requests;
    protected String appName;
    protected String serverUrl;

    private Context mContext;
    private Handler mHandler = null;
    private Handler mMainHandler = null;

    public KaErrorLog(Context context)
    {
        isDebug = false;

        isSaving = false;
        isSavingQueued = false;

        mContext = context.getApplicationContext();
        requests = new ArrayList<KaHttpRequest>();
        cachedErrors = loadCachedErrors();
        appName = AppInfo.getPackageName(mContext);
        serverUrl = ERROR_LINK;

        // The check returns false when the stored app version differs from the current one. The
        // cache is then cleared, so errors accepted under an older build are sent again.
        if (checkVersionMismatch() == false) {
            clearCache();
        }
    }

    public static KaErrorLog getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new KaErrorLog(context);
        }

        return sharedInstance;
    }

    public void logError(String errorString, String description) {
        // Null strings, debug mode and already accepted strings are dropped. An error still
        // waiting for its reply is not in the cache yet, so a repeat call in that window sends a
        // second request.
        if (errorString != null && !isDebug && !cachedErrors.contains(errorString)) {
            if (description == null || description.isEmpty()) {
                description = "null";
            }

            // Attached to the request as user data, so the success path and any retry can recover
            // both values.
            HashMap<String, String> requestDict = new HashMap<String, String>();
            requestDict.put("error", errorString);
            requestDict.put("description", description);

            // The error and description are percent-escaped, so for example the error "a b" is
            // sent as errorDescription=a%20b, while appName is inserted unescaped.
            String link = String.format("%s?appName=%s&errorDescription=%s&additionalInfo=%s",
                    serverUrl,
                    appName,
                    KaErrorLogStringUtil.stringByAddingPercentEscapesUsingEncoding(errorString, "UTF-8"),
                    KaErrorLogStringUtil.stringByAddingPercentEscapesUsingEncoding(description, "UTF-8"));

            KaHttpRequest request = null;
            try {
                request = new KaHttpRequest(link);
                request.setUserData(requestDict);
                request.addListener(this);
                request.start();
                requests.add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (request == null && isDebug) {
                Log.d(TAG, "Something went wrong. Request cannot be sent.");
            }
        }
    }

    public void clearCache()
    {
        if(mContext != null)
        {
            // Emptying both the file and the in-memory list lets every error be sent again.
            mContext.deleteFile(FILENAME);
            cachedErrors.clear();
        }
    }

    private void onRequestSuccess(KaHttpRequest request)
    {
        requests.remove(request);
        // An HTTP 200 status alone does not count as success: the response body is also parsed for
        // the platform's own error code.
        KaServerUtils.KaPlatformErrorCode error = KaServerUtils.getErrorCode(request.getResponseString());
        final HashMap<String, String> requestDict = (HashMap<String, String>) request.getUserData();
        if (error == KaServerUtils.KaPlatformErrorCode.NoError) {
            String errorString = requestDict.get("error");
            String description = requestDict.get("description");
            cachedErrors.add(errorString);
            save();

            Log.v(TAG, String.format("%s: Error sent to server.\nReason: %s\nDescription: %s",
                    this.getClass().getName(),
                    KaErrorLogStringUtil.stringByAddingPercentEscapesUsingEncoding(errorString, "UTF-8"),
                    KaErrorLogStringUtil.stringByAddingPercentEscapesUsingEncoding(description, "UTF-8")));
        } else {
            // On a platform error, the same error and description are resent after REQUEST_TIMEOUT
            // milliseconds. The resend goes through logError, so the debug and duplicate checks
            // run again.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendError(requestDict);
                }
            }, REQUEST_TIMEOUT);
        }
    }

    private void onRequestFailed(KaHttpRequest request)
    {
        requests.remove(request);
        final HashMap<String, String> userData =  (HashMap<String, String>) request.getUserData();

        // Any non-200 response is retried the same way, and each failed attempt schedules the next
        // one.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendError(userData);
            }
        }, REQUEST_TIMEOUT);
    }

    /**
     * The deserializer returns null for a missing or unreadable file. The file is then deleted and
     * an empty list is used, so a bad file is not read again.
     */
    private ArrayList<String> loadCachedErrors()
    {
        ArrayList<String> cachedErrors;

        if (mContext != null) {
            cachedErrors = KaErrorLogDeserializer.deserialize(mContext, FILENAME);

            if (cachedErrors == null) {
                mContext.deleteFile(FILENAME);
                cachedErrors = new ArrayList<String>();
            }
        }
        else {
            cachedErrors = new ArrayList<String>();
        }

        return cachedErrors;
    }

    private void sendError(HashMap<String, String> data)
    {
        String errorString = data.get("error");
        String description = data.get("description");
        logError(errorString, description);
    }

    private void save()
    {
        // Only one writer thread runs at a time. A save requested during a write runs once after
        // it finishes, so later additions are also written. The writer gets a copy, so errors
        // added meanwhile do not change the list it writes.
        if (isSaving == false) {
            isSaving = true;
            final ArrayList<String> errors = new ArrayList<String>(cachedErrors);
            Thread savingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    saving(errors);
                }
            });
            savingThread.start();
        }
        else {
            isSavingQueued = true;
        }
    }

    private void saving(ArrayList<String> errors)
    {
        if(mContext != null) {
            KaErrorLogSerializer.serialize(mContext, FILENAME, errors);
            Runnable runnableSaved = new Runnable() {
                @Override
                public void run() {
                    saved();
                }
            };
            // saved() runs on the main looper rather than on the writer thread, and it clears
            // isSaving there.
            getMainHandler().post(runnableSaved);
        }
    }

    private void saved()
    {
        isSaving = false;
        if (isSavingQueued) {
            isSavingQueued = false;
            save();
        }
    }

    /**
     * Returns true when the stored version matches the current one, or when none was stored yet,
     * in which case the current version is stored. When the version has changed, it stores the new
     * one and returns false. A null context also gives false.
     */
    private boolean checkVersionMismatch() {
        boolean isVersionMatch = true;
        if (mContext != null) {
            String currentVersion = AppInfo.getBuildVersion(mContext);
            SharedPreferences pref = mContext.getSharedPreferences("com.alvolor.pref", Context.MODE_PRIVATE);
            String prevVersion = pref.getString("kaErrorVersion", "");

            if (prevVersion.equals("")) {
                pref.edit().putString("kaErrorVersion", currentVersion).apply();
            }
            else {
                if (!currentVersion.equals(prevVersion)) {
                    pref.edit().putString("kaErrorVersion", currentVersion).apply();
                    isVersionMatch = false;
                }

            }
        }
        else {
            isVersionMatch = false;
        }

        return isVersionMatch;
    }

    public void onEvent(Event event)
    {
        KaHttpRequest request = (KaHttpRequest) event.getSource();
        // Only HTTP_OK takes the success path; every other code, including other 2xx codes, is
        // handled as a failure.
        switch (request.getResponseCode()) {
            case HttpURLConnection.HTTP_OK:
                onRequestSuccess(request);
                break;
            default:
                onRequestFailed(request);
                break;
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Terminate all requests on clean up.
        for (KaHttpRequest request : requests) {
            request.cancel();
        }

        super.finalize();
    }

    /**
     * new Handler() binds to the looper of the thread that first calls this, so retries later run
     * on that thread. On a thread without a looper the constructor throws.
     */
    private Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        return mHandler;
    }

    /**
     * Uses the main looper when a context is present, and otherwise falls back to the calling
     * thread's looper.
     */
    private Handler getMainHandler() {
        if (mMainHandler == null) {
            if (mContext != null) {
                mMainHandler = new Handler(mContext.getMainLooper());
            } else {
                mMainHandler = new Handler();
            }
        }

        return mMainHandler;
    }
}
