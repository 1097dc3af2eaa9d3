package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

/** What the mediation SDK asks of a rewarded-video adapter. */
public interface RewardedVideoAdapterApi {
    void initRewardedVideo(Activity activity, String appKey, String userId);

    boolean isRewardedVideoAvailable();

    void showRewardedVideo();

    void showRewardedVideo(String placementName);

    void setRewardedVideoListener(RewardedVideoManagerListener listener);
}
