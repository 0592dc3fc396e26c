/*
 * Forwards interstitial ad events to the activity it was built with. A displayed ad is cast to
 * AppLovinAdImpl and stored in g, then handed to the activity unless i is set. A hidden ad is
 * handed over directly.
 */
package com.applovin.adview;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

class AdDisplayListener implements AppLovinAdDisplayListener {
    final AppLovinInterstitialActivity activity;

    AdDisplayListener(AppLovinInterstitialActivity a) {
        activity = a;
    }

    @Override
    public void adDisplayed(final AppLovinAd ad) {
        activity.g = (AppLovinAdImpl) ad;

        if (!activity.i) {
            AppLovinInterstitialActivity.access$2000(activity, ad);
        }
    }

    @Override
    public void adHidden(final AppLovinAd ad) {
        AppLovinInterstitialActivity.access$1700(activity, ad);
    }
}
