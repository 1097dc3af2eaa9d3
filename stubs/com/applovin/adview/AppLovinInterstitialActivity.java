package com.applovin.adview;

import android.app.Activity;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;

/**
 * Stand-in for AppLovin's interstitial activity, with the members its display listener reaches:
 * the current ad (g), the flag that it was already handled (i), and the display and hide steps.
 * It records the shown ad; hiding finishes it.
 */
public class AppLovinInterstitialActivity extends Activity {
    AppLovinAdImpl g;
    boolean i;
    AppLovinAd shownAd;

    static void access$6600(AppLovinInterstitialActivity activity, AppLovinAd ad) {
        activity.shownAd = ad;
    }

    static void access$6300(AppLovinInterstitialActivity activity, AppLovinAd ad) {
        activity.finish();
    }
}
