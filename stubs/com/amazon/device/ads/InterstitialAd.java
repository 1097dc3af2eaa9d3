package com.amazon.device.ads;

import android.app.Activity;

/** Stand-in for the Amazon interstitial ad: no ad ever loads, so nothing is shown. */
public class InterstitialAd {
    private int mLoadRequests;

    public InterstitialAd(Activity activity) {
    }

    public boolean loadAd() {
        mLoadRequests++;
        return true;
    }

    public boolean showAd() {
        return false;
    }

    /** How many loads were asked for. */
    public int getLoadRequests() {
        return mLoadRequests;
    }
}
