package com.supersonic.mediationsdk.model;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the placements the mediation server configured for an adapter. */
public class PlacementHolder {
    private final Map<String, Placement> mRewardedVideo = new HashMap<String, Placement>();

    public void addRewardedVideoPlacement(Placement placement) {
        mRewardedVideo.put(placement.getPlacementName(), placement);
    }

    /** The placement of that name, or null when none is configured. */
    public Placement getRewardedVideoPlacement(String name) {
        return mRewardedVideo.get(name);
    }
}
