package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

/** The app's rewarded-video callbacks from the mediation SDK. */
public interface RewardedVideoListener {
    void onRewardedVideoInitSuccess();

    void onRewardedVideoInitFail(SupersonicError error);

    void onVideoStart();

    void onVideoEnd();

    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    void onVideoAvailabilityChanged(boolean available);

    void onRewardedVideoAdRewarded(Placement placement);

    void onRewardedVideoShowFail(SupersonicError error);
}
