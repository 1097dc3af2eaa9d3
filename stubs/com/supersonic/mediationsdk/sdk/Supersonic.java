package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

/** The mediation SDK's app-facing calls. */
public interface Supersonic {
    void onPause(Activity activity);

    void onResume(Activity activity);

    void setInterstitialListener(InterstitialListener listener);

    void initInterstitial(Activity activity, String appKey, String userId);

    void showInterstitial();

    void setOfferwallListener(OfferwallListener listener);

    void initOfferwall(Activity activity, String appKey, String userId);

    void showOfferwall();

    void setRewardedVideoListener(RewardedVideoListener listener);

    void initRewardedVideo(Activity activity, String appKey, String userId);

    void showRewardedVideo();

    void showRewardedVideo(String placementName);
}
