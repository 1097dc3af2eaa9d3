package com.supersonic.mediationsdk.model;

/**
 * Availability and session cap of one adapter's rewarded videos. A video is available when the
 * network has one and fewer than the cap were shown this session; the setters report whether
 * that availability flipped, so that listeners hear only real changes.
 */
public class RewardedVideoHelper {
    private boolean mNetworkAvailable;
    private int mMaxVideos = Integer.MAX_VALUE;
    private int mShown;
    private String mPlacementName;

    public void reset() {
        mNetworkAvailable = false;
        mShown = 0;
        mPlacementName = null;
    }

    public void setMaxVideo(int maxVideos) {
        mMaxVideos = maxVideos;
    }

    public boolean canShowVideoInCurrentSession() {
        return mShown < mMaxVideos;
    }

    public boolean isVideoAvailable() {
        return mNetworkAvailable && canShowVideoInCurrentSession();
    }

    /** Returns true when this changed isVideoAvailable(). */
    public boolean setVideoAvailability(boolean available) {
        boolean before = isVideoAvailable();
        mNetworkAvailable = available;
        return before != isVideoAvailable();
    }

    /** Counts a shown video; returns true when reaching the cap changed isVideoAvailable(). */
    public boolean increaseCurrentVideo() {
        boolean before = isVideoAvailable();
        mShown++;
        return before != isVideoAvailable();
    }

    public void setPlacementName(String placementName) {
        mPlacementName = placementName;
    }

    public String getPlacementName() {
        return mPlacementName;
    }
}
