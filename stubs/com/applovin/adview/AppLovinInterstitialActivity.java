// Stand-in for the AppLovin SDK's interstitial activity: it holds the current ad (g) and the flag
// that stops an ad from being handed on (i), and records each ad it is handed.
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;

public class AppLovinInterstitialActivity extends Activity {
    public static final String TAG = "AppLovinInterstitialActivity";

    AppLovinAdImpl g;
    boolean i;

    static void access$2000(AppLovinInterstitialActivity activity, AppLovinAd ad) {
        Log.i(TAG, "displayed " + ad);
    }

    static void access$1700(AppLovinInterstitialActivity activity, AppLovinAd ad) {
        Log.i(TAG, "hidden " + ad);
    }
}
