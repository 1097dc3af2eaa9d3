/*
 * A rewarded-video listener that turns each callback from an adapter under test into a short
 * string, so a test can assert the exact order of calls. A reward records the placement name,
 * reward name and amount, for example "rewarded Home coins 50".
 */
package com.supersonic.adapters;

import com.supersonic.mediationsdk.AbstractAdapter;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.RewardedVideoManagerListener;

import java.util.ArrayList;
import java.util.List;

/** The mediation SDK's rewarded-video manager, as a test sees it: a record of what adapters told it. */
public class RecordingManager implements RewardedVideoManagerListener {
    private final List<String> mCalls = new ArrayList<String>();

    /**
     * Returns the calls since the previous take, oldest first, and clears the record, so each
     * assertion sees only new calls.
     */
    public List<String> take() {
        List<String> calls = new ArrayList<String>(mCalls);
        mCalls.clear();
        return calls;
    }

    public void onRewardedVideoInitSuccess(AbstractAdapter adapter) {
        mCalls.add("initSuccess");
    }

    public void onRewardedVideoInitFail(SupersonicError error, AbstractAdapter adapter) {
        mCalls.add("initFail");
    }

    public void onRewardedVideoAdOpened(AbstractAdapter adapter) {
        mCalls.add("opened");
    }

    public void onRewardedVideoAdClosed(AbstractAdapter adapter) {
        mCalls.add("closed");
    }

    public void onVideoAvailabilityChanged(boolean available, AbstractAdapter adapter) {
        mCalls.add("available " + available);
    }

    public void onVideoEnd(AbstractAdapter adapter) {
        mCalls.add("videoEnd");
    }

    public void onRewardedVideoAdRewarded(Placement placement, AbstractAdapter adapter) {
        mCalls.add("rewarded " + placement.getPlacementName() + " " + placement.getRewardName() + " " + placement.getRewardAmount());
    }
}
