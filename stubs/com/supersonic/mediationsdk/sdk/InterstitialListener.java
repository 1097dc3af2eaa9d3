package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;

/** The app's interstitial callbacks from the mediation SDK. */
public interface InterstitialListener {
    void onInterstitialInitSuccess();

    void onInterstitialInitFail(SupersonicError error);

    void onInterstitialShowSuccess();

    void onInterstitialShowFail(SupersonicError error);

    void onInterstitialAdClicked();

    void onInterstitialAdClosed();

    void onInterstitialAvailability(boolean available);
}
