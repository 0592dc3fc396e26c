/*
 * Asks a redeem server for credits granted to a user id, checks each reply, and passes valid,
 * unclaimed, recent credits to a listener; it can also call an admin endpoint to add credits.
 * check signs the uid, starts one tracked HTTP request, and onEvent routes the reply by HTTP code
 * to onRequestSuccess or onRequestFail. Hashes of granted credits are kept in hashedCredits,
 * loaded from a private file at construction and rewritten on a background thread after each
 * grant, with isSaving and isSavingQueued merging overlapping saves. uid and mListener must be set
 * first; check and addCredit do nothing while uid is null.
 */
package com.alvolor.sharedlibraries.kaRedeemCredits;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alvolor.sharedlibraries.kaEvents.Event;
import com.alvolor.sharedlibraries.kaEvents.EventListener;
import com.alvolor.sharedlibraries.kaHttpRequest.KaHttpRequest;
import com.alvolor.sharedlibraries.kaServerUtils.KaServerUtils;
import com.alvolor.sharedlibraries.kaUtils.AppInfo;
import com.alvolor.sharedlibraries.kaUtils.NetworkUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class KaRedeemCredits implements EventListener{

    //----------------------------
    // Constants
    //----------------------------
    private static final String TAG = "kaRedeemCredits";
    public static final long TIMEOUT_INTERVAL = 10;
    /**
     * App-private file holding the serialized list of hashes of credits already granted on this
     * device.
     */
    public static final String FILENAME = "kaRedeemCredits.sav";

    /**
     * The numeric values are not what goes over the wire; in links and responses SOFT is written
     * as "s" and HARD as "h".
     */
    public enum CreditType
    {
        SOFT(0),
        HARD(1);

        private final int mValue;
        private CreditType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    };

    //----------------------------
    // Members
    //----------------------------
    private Handler mHandler = null;
    /**
     * Bound to the context's main looper, so savedCredits runs there after each background write.
     */
    private Handler mMainHandler = null;
    public boolean isDebug;
    public String uid;
    /**
     * True while a background write runs; isSavingQueued records that another save was asked for
     * meanwhile, so one more write follows.
     */
    protected boolean isSaving;
    protected boolean isSavingQueued;
    /**
     * Any response whose hash is already listed is refused even if the server reports it
     * unclaimed; the constructor replaces this list with the loaded cache.
     */
    protected ArrayList<String> hashedCredits = new ArrayList<String>();
    /**
     * The retry in onAddCreditRequestFail re-sends this field, so a later addCredit call changes
     * what a pending retry sends.
     */
    private String mAdminRequestLink;
    /**
     * Only the latest check request is tracked; check cancels the previous one before replacing
     * it.
     */
    protected KaHttpRequest trackedRequest;
    public kaRedeemCreditsListener mListener;
    protected Context context;

    //----------------------------
    // Constructor
    //----------------------------
    public KaRedeemCredits(Context context) {
        // The application context is kept for file access, package name lookup, network checks and
        // the main looper.
        this.context = context.getApplicationContext();
        // Reads the cache file synchronously on the constructing thread.
        hashedCredits = loadCachedCredits();
    }


    //----------------------------
    // Methods
    //----------------------------
    public void check()
    {
        // Without a uid nothing is sent and no callback fires.
        if (uid != null) {
            String appName = AppInfo.getPackageName(context);
            String uidHash = KaServerUtils.md5(uid);

            ArrayList<String> stringArray = new ArrayList<String>();
            stringArray.add(uidHash);
            stringArray.add(appName);
            stringArray.add(uid);

            // The signature is md5 over the list [md5(uid), package name, uid]; changing the order
            // or the entries changes the hash that is sent.
            String hash = KaServerUtils.md5(stringArray);

            // Attached to the request so onRequestSuccess can compare the reply's uid with the uid
            // actually asked about, even if the uid field changes meanwhile.
            HashMap<String, String> userData = new HashMap<String, String>();
            userData.put("uid", uid);
            userData.put("hash", hash);

            String link = String.format("http://www.redeem-server.example/platform/v2redeemCredits.php?appName=%s&uid=%s&hash=%s",
                    appName, uid, hash);


            // Cancel any pending check request
            if (trackedRequest != null) {
                trackedRequest.cancel();
            }

            // Any exception while building or starting the request is printed and swallowed, so
            // the caller gets no failure callback for it.
            try
            {
                trackedRequest = new KaHttpRequest(link);
                trackedRequest.addListener(this);
                trackedRequest.setUserData(userData);
                trackedRequest.start();
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }

        }
    }

    /**
     * Returns the admin link it requested, or null when uid is null; the request runs
     * asynchronously and its outcome comes back through creditAdded.
     */
    public String addCredit(int amount, CreditType type)
    {
        String adminRequestLink = null;

        if (uid != null)
        {
            String appName = AppInfo.getPackageName(context);
            // A null type leaves strType null, which String.format writes into the link as the
            // text null.
            String strType = null;
            if (type == CreditType.SOFT)
            {
                strType = "s";
            }
            else if (type == CreditType.HARD)
            {
                strType = "h";
            }
            // Parameters
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("appName", appName);
            parameters.put("uid", uid);
            parameters.put("type", strType);
            parameters.put("amount", Integer.toString(amount));

            // The hash is taken over the four values in parameters, the same values formatted into
            // the link below.
            String hash = KaServerUtils.generateHash(parameters,"uid");

            mAdminRequestLink = String.format("http://www.redeem-server.example/platform/admin/addRedeemCredits.php?appName=%s&uid=%s&type=%s&amount=%s&hash=%s",
                    appName, uid, strType, Integer.toString(amount), hash);

            // The request is started before the link is returned to the caller.
            onRequestAdminLink(mAdminRequestLink);
            adminRequestLink = mAdminRequestLink;
        }

        return adminRequestLink;
    }

    private void onRequestAdminLink(String adminLink)
    {
        try
        {
            KaHttpRequest adminRequest = new KaHttpRequest(adminLink);

            // A separate listener per admin request, so admin replies never reach this class's
            // onEvent or onRequestSuccess.
            EventListener listener = new EventListener() {
                @Override
                public void onEvent(Event event) {

                    KaHttpRequest request = (KaHttpRequest) event.getSource();
                    int httpCode = request.getResponseCode();

                    switch(httpCode)
                    {
                        // Only HTTP 200 counts as delivered; every other code takes the failure
                        // path, which may retry.
                        case 200:
                            onAddCreditRequestSuccess(request);
                            break;

                        default:
                            onAddCreditRequestFail(request);
                            break;
                    }

                }
            };

            adminRequest.addListener(listener);
            adminRequest.start();
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    private void onAddCreditRequestSuccess(KaHttpRequest request)
    {
        // Get Response Data
        String responseData = request.getResponseString();

        //To determine failure type depending on errorCode.
        KaServerUtils.KaPlatformErrorCode errorCode = KaServerUtils.getErrorCode(responseData);

        // A 200 reply can still carry a platform error in its body; that is reported as result -1.
        if (errorCode != KaServerUtils.KaPlatformErrorCode.NoError)
        {
            if (isDebug)
            {
                Log.v(TAG, String.format("%s: Adding credits failed! Error: %s", this.getClass().getName(), request.getResponseString()));
            }

            // mListener is used without a null check, so setListener must be called before
            // addCredit.
            mListener.creditAdded(this, -1, CreditType.SOFT);
        }
        else
        {
            Log.v(TAG, String.format("%s: Add credits successful!", this.getClass().getName()));
            // On success the result is the fixed value 100 with type SOFT, whatever amount and
            // type were requested, so listeners tell outcomes apart by 100 versus -1.
            mListener.creditAdded(this, 100, CreditType.SOFT);
        }
    }

    private void onAddCreditRequestFail(KaHttpRequest request)
    {
        // Check if its a networks issue
        boolean isConnected = NetworkUtil.isNetworkAvailable(this.context);
        // Check the status code returned by the server
        switch (request.getResponseCode())
        {
            // The switch has only a default branch, so every non-200 code is handled the same way.
            default:

                // While the device reports a network, failures retry every 3 seconds with no
                // limit; only a failure while offline reports -1.
                if (isConnected)
                {
                    // Retry request after 3 seconds
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            // Sends mAdminRequestLink as it stands when the retry runs, not
                            // necessarily the link that failed.
                            onRequestAdminLink(mAdminRequestLink);
                        }
                    };
                    // getHandler binds to the looper of the thread that first called it, so the
                    // retry runs on that thread.
                    getHandler().postDelayed(r, 3000); // 3000 milliseconds
                }
                else
                {
                    mListener.creditAdded(this, -1, CreditType.SOFT);
                }

                break;
        }
    }

    private void onRequestSuccess(KaHttpRequest request)
    {


        // Parse Data
        String responseData = request.getResponseString();

        //To determine failure type depending on errorCode.
        KaServerUtils.KaPlatformErrorCode errorCode = KaServerUtils.getErrorCode(responseData);


        if (errorCode != KaServerUtils.KaPlatformErrorCode.NoError)
        {
            if (isDebug)
            {
                Log.d(TAG, String.format("%s: Checking for credits failed! Error: %s", this.getClass().getName(), request.getResponseString()));
            }
        }
        else
        {
            // Replacing escape... \t \n
            responseData = responseData.replaceAll("\\t","");
            responseData = responseData.replaceAll("\\n","");

            // Put the data into a dictionary
            HashMap<String,String> data = new HashMap<String,String>();
            // Records are separated by ";;;" and each is key=value; for "status=ok;;;uid=abc" the
            // map gets two entries. A record with no '=', with more than one '=', or with an empty
            // value ("a=" splits to one part) is dropped.
            String[] stringComponents = responseData.split(";;;");
            for (String parameter : stringComponents)
            {
                String[] parameterComponents = parameter.split("=");
                if (parameterComponents.length == 2)
                {
                    data.put(parameterComponents[0], parameterComponents[1]);
                }
            }

            // Checking to see if server response message is success
            String status = data.get("status");
            // Only status "ok" can grant credit; any other status is just logged when debugging.
            if (status.equals("ok"))
            {
               // Generate hash from results and compare with the received one
               // to avoid forging

                HashMap<String,String> userData = (HashMap<String, String>) request.getUserData();

                // To check for received hash
                String hash = data.get("hash");

                // A reply without a hash is dropped silently, even in debug mode.
                if (hash == null)
                {
                    return;
                }

                // Hash the received uid
                String tempHash = "";
                // If reading or hashing the received uid throws, or md5 returns null, the reply is
                // dropped without logging.
                try
                {
                    tempHash = data.get("uid");
                    tempHash = KaServerUtils.md5(tempHash);

                    //If uid received is null, no point continuing from here.
                    if (tempHash == null)
                    {
                        return;
                    }
                }
                catch (Exception e)
                {
                    //If uid received is null, no point continuing from here.
                    return;
                }

                // The expected hash is md5 over md5(uid), amount, appName, claimed, time, type,
                // uid in this order; a missing field adds null to the list, and any change of
                // order makes every comparison fail.
                ArrayList<String> stringArray = new ArrayList<String>();
                // uid hash
                stringArray.add(tempHash);
                // amount
                stringArray.add(data.get("amount"));
                // appName
                stringArray.add(data.get("appName"));
                // claimed
                stringArray.add(data.get("claimed"));
                // time
                stringArray.add(data.get("time"));
                // type
                stringArray.add(data.get("type"));
                // uid
                stringArray.add(data.get("uid"));

                tempHash = KaServerUtils.md5(stringArray);
                // The reply is accepted only if the recomputed hash equals the one it carries.
                if (hash.equals(tempHash))
                {
                    // Compared with the uid stored in the request's userData, not with the current
                    // uid field.
                    if (userData.get("uid").equals(data.get("uid")))
                    {
                        // Local guard against paying the same grant twice, keyed by the reply's
                        // hash.
                        if (!hashedCredits.contains(data.get("hash")))  //If it's not in the array, then it is claimable.
                        {
                            String claimed = data.get("claimed");
                            // Only "1" means already claimed; any other value, including "0",
                            // counts as unclaimed.
                            boolean isClaimed = claimed.equals("1");
                            if (!isClaimed)
                            {
                                // Getting server time
                                long timestamp = Long.parseLong(data.get("time"));

                                // if it was too long ago ignore the credits
                                Date date = new Date();
                                // Both times are epoch seconds: local milliseconds divided by
                                // 1000, compared with the server's time field.
                                long epochTimestamp = date.getTime() / 1000; // local time.
                                // Math.abs makes server times in the future expire too. Example:
                                // local 1000000, server 913500 gives 86500, which is over 86400,
                                // so the credit is ignored; a gap of exactly 86400 is still
                                // accepted.
                                long difference =  Math.abs(epochTimestamp - timestamp);
                                int oneDaySec = 86400; // 60*60*24;

                                if (difference > oneDaySec)
                                {
                                    if (isDebug)
                                    {
                                        float differenceInHours = difference / 3600.0f;
                                        Log.d(TAG, String.format("%s: Credits expired (%f hrs)", this.getClass().getName(), differenceInHours));
                                    }
                                } else
                                {
                                    // Getting type
                                    String amountType = data.get("type");
                                    // SOFT is the default, so any type other than "h" grants soft
                                    // credit. After the type and amount are read, the listener is
                                    // paid, then the hash is recorded and saved; if parseInt
                                    // throws on a bad amount, nothing is granted or recorded.
                                    CreditType type = CreditType.SOFT;
                                    if (amountType.equals("s"))
                                    {
                                        type = CreditType.SOFT;
                                    } else if (amountType.equals("h"))
                                    {
                                        type = CreditType.HARD;
                                    }

                                    // Getting amount
                                    int amount = Integer.parseInt(data.get("amount"));

                                    // Give the credits to the callee here
                                    mListener.receivedCredit(this, amount, type);

                                    // updating 'hashedCredits' array
                                    hashedCredits.add(data.get("hash"));

                                    // Serialize to file here
                                    saveCachedCredits();

                                    if (isDebug) {
                                        Log.d(TAG, String.format(("%s: Checking received(%s : %s)"), this.getClass().getName(), amountType, amount));
                                    }
                                }
                            }
                            else
                            {
                                if (isDebug)
                                {
                                    Log.d(TAG, "%s: Checking for credits failed! Error: Credit already claimed!");
                                }
                            }
                        }
                        else
                        {
                            if (isDebug)
                            {
                                Log.d(TAG, "%s: Checking for credits failed! Error: Credit already claimed (hash)!");
                            }
                        }
                    }
                    else
                    {
                        if (isDebug)
                        {
                            Log.d(TAG, "%s: Checking for credits failed! Error: UID Mismatch!");
                        }
                    }
                }
                else
                {
                    if (isDebug)
                    {
                        Log.d(TAG, "%s: Checking for credits failed! Error: Hash Mismatch!");
                    }
                }
            }
            else
            {
                if (isDebug)
                {
                    Log.d(TAG, String.format("%s: Checking for credits failed! Error: %s", this.getClass().getName(), request.getResponseString()));
                }
            }
        }

    }

    /**
     * Logs the failed check and, only when offline, schedules another check.
     */
    private void onRequestFail(KaHttpRequest request)
    {
        String responseData = request.getResponseString();
        if (isDebug)
        {
            Log.d(TAG, String.format("%s: Checking for credits failed! Error: %s ", this.getClass().getName(), responseData));
        }

        // A retry is scheduled only when no network is reported; a non-200 reply while connected
        // ends here after the log.
        if (!NetworkUtil.isNetworkAvailable(this.context))
        {
            // Retry in 10 seconds
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // check rebuilds the request from the current uid and cancels any tracked
                    // request.
                    check();
                }
            };
            getHandler().postDelayed(r, 10000); // 10000 milliseconds
        }
    }

    /**
     * A null result, from a missing or unreadable file, deletes the file and starts with an empty
     * list, so a broken cache is not read again.
     */
    private ArrayList<String> loadCachedCredits()
    {
        ArrayList<String> cachedCredits = KaRedeemCreditsDeserializer.deserialize(this.context, FILENAME);
        if (cachedCredits == null)
        {
            context.deleteFile(FILENAME);
            cachedCredits = new ArrayList<String>();
        }

        return cachedCredits;
    }

    private void saveCachedCredits()
    {
        if (!isSaving)
        {
            isSaving = true;
            // A copy is written, so the background thread saves a fixed list while hashedCredits
            // keeps growing.
            final ArrayList<String> data = new ArrayList<String>(hashedCredits);

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    savingCredits(data);
                   }

            };
            // A new thread for each write; isSaving keeps more than one write from being started
            // through this method at a time.
            Thread thread = new Thread(r);
            thread.start();
        }
        else
        {
            // Several saves requested during one write collapse into one follow-up write, which
            // copies hashedCredits then and so includes every hash added.
            isSavingQueued = true;
        }
    }

    private void savingCredits(ArrayList<String> data)
    {
        // Runs on the background thread, so the file write blocks only that thread.
        KaRedeemCreditsSerializer.serialize(this.context, FILENAME, data);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                savedCredits();
            }
        };
        // Posted to the main looper so the flags are cleared there rather than on the writer
        // thread.
        getMainHandler().post(r);
    }

    private void savedCredits()
    {
        // isSaving is cleared first so the queued call below starts a new write instead of
        // queueing again.
        isSaving = false;
        if (isSavingQueued)
        {
            isSavingQueued = false;
            saveCachedCredits();
        }
    }

    //----------------------------
    // Interface Events
    //----------------------------
    @Override
    public void onEvent(Event event) {
        //Get Request Object to track request
        KaHttpRequest request = (KaHttpRequest)event.getSource();

        // If request object is not null.
        if (request != null) {

            // Only 200 goes to the success path; every other code, redirects included, goes to
            // onRequestFail.
            int httpCode = request.getResponseCode();

            switch (httpCode)
            {
                case 200:
                    onRequestSuccess(request);
                    break;
                default:
                    onRequestFail(request);
                    break;
            }

        }

    }

    //----------------------------
    // Setters.
    //----------------------------

    public void setListener(kaRedeemCreditsListener listener)
    {
        // instanceof is false only for null, so passing null keeps the current listener.
        if (listener instanceof kaRedeemCreditsListener)
        {
            mListener = listener;
        }
    }

    //----------------------------
    // Getters
    //----------------------------
    private Handler getHandler() {
        if (mHandler == null) {
            // Handler() uses the calling thread's looper, so the first call must come from a
            // thread that has one, or the constructor throws.
            mHandler = new Handler();
        }
        return mHandler;
    }

    private Handler getMainHandler() {
        if (mMainHandler == null) {
            // The main looper is used whatever thread makes the first call.
            mMainHandler = new Handler(this.context.getMainLooper());
        }
        return mMainHandler;
    }

    //----------------------------
    // <<Interface>> kaRedeemCreditsListener
    //----------------------------
    public interface kaRedeemCreditsListener
    {
        /**
         * result is 100 on success and -1 on failure; this class always passes SOFT here.
         */
        void creditAdded(KaRedeemCredits redeemCredits, int result, CreditType type);
        /**
         * Called once for each accepted grant, before its hash is saved to the file.
         */
        void receivedCredit(KaRedeemCredits redeemCredits, int amount, CreditType type);
    }

}
