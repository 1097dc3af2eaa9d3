package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.AbstractAdapter;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

/** What an adapter tells the mediation SDK's rewarded-video manager. */
public interface RewardedVideoManagerListener {
    void onRewardedVideoInitSuccess(AbstractAdapter adapter);

    void onRewardedVideoInitFail(SupersonicError error, AbstractAdapter adapter);

    void onRewardedVideoAdOpened(AbstractAdapter adapter);

    void onRewardedVideoAdClosed(AbstractAdapter adapter);

    void onVideoAvailabilityChanged(boolean available, AbstractAdapter adapter);

    void onVideoEnd(AbstractAdapter adapter);

    void onRewardedVideoAdRewarded(Placement placement, AbstractAdapter adapter);
}
