/*
 * Relays ad display callbacks to the interstitial activity it was built with: a displayed ad is
 * cast to the implementation type and stored in field g, then forwarded unless i is set, and a
 * hidden ad is passed straight on.
 */
package com.applovin.adview;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

class InterstitialDisplayListener
    implements AppLovinAdDisplayListener
{

    InterstitialDisplayListener(AppLovinInterstitialActivity appLovinInterstitialActivity)
    {
        activity = appLovinInterstitialActivity;
    }

    public void adDisplayed(AppLovinAd appLovinAd)
    {
        activity.g = (AppLovinAdImpl)appLovinAd;
        if (!activity.i)
            AppLovinInterstitialActivity.access$6600(activity, appLovinAd);
    }

    public void adHidden(AppLovinAd appLovinAd)
    {
        AppLovinInterstitialActivity.access$6300(activity, appLovinAd);
    }

    final AppLovinInterstitialActivity activity;
}
