/*
 * Connects the Flurry ads SDK to the mediation SDK's rewarded video interface. A single shared
 * instance sets up Flurry on the UI thread, fetches a fullscreen ad into a FrameLayout, and turns
 * Flurry's ad callbacks into RewardedVideoManagerListener calls. A RewardedVideoHelper holds the
 * availability flag, the per-session video count and the chosen placement name. Availability is
 * reported only when the helper's setter or counter returns true. Listener calls in this class are
 * null-checked because release clears the listener, and each closed ad starts another fetch until
 * the session limit stops it.
 */
package com.supersonic.adapters.flurry;

import android.app.Activity;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.supersonic.mediationsdk.AbstractAdapter;
import com.supersonic.mediationsdk.events.EventsHelper;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.model.RewardedVideoHelper;
import com.supersonic.mediationsdk.sdk.RewardedVideoAdapterApi;
import com.supersonic.mediationsdk.sdk.RewardedVideoManagerListener;

import java.util.ArrayList;

class FlurryAdapter extends AbstractAdapter implements RewardedVideoAdapterApi, FlurryAdListener {

    private RewardedVideoManagerListener mRewardedVideoManager;
    private RewardedVideoHelper mRewardedVideoHelper;
    private FrameLayout mAdLayout;
    private Activity mActivity;
    private static FlurryAdapter mInstance;
    private final String VERSION = "1.1.5";
    private final String CORE_SDK_VERSION = "6.1.0";
    private String TAG = FlurryAdapter.class.getSimpleName();

    private final String MAX_VIDEOS_LIMIT_ERROR = "Max videos value reached";

    // Get network sdk and plugin version.
    @Override
    public String getCoreSDKVersion() {
        return CORE_SDK_VERSION;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    /**
     * Later calls return the first instance and ignore their providerName and params.
     */
    public static FlurryAdapter getInstance(String providerName, String params) {
        if (mInstance == null) {
            mInstance = new FlurryAdapter(providerName, params);
        }

        return mInstance;
    }

    private FlurryAdapter(String providerName, String params) {
        super(providerName, params);
        mRewardedVideoHelper = new RewardedVideoHelper();
    }

    @Override
    public void initRewardedVideo(Activity activity, String s, String userId) {
        EventsHelper.getInstance().notifyInitRewardedVideoEvent(getProviderName());

        // reset until initialization ends
        mRewardedVideoHelper.reset();

        // Validate params before initializing.
        if (!this.validateConfigBeforeInitAndCallInitFailForInvalid(FlurryConfig.getConfigObj(),mRewardedVideoManager).isValid()) {
            // With an invalid config, init stops before any timer starts or any Flurry call is
            // made.
            return;
        }

        // Either spaceDidReceiveAd or spaceDidFailToReceiveAd cancels this timer once the first
        // fetch resolves.
        startTimer(mRewardedVideoManager);

        log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":init(userId:" + userId + " , apiKey:" + FlurryConfig.getConfigObj().getApiKey() + " , adSpace:" + FlurryConfig.getConfigObj().getAdSpace() + " , testMode:" + FlurryConfig.getConfigObj().isEnabledTestMode() + ")",1);

        // Final copies let the Runnable use the activity and user id passed to this call, even if
        // onPause or onResume later replace mActivity.
        final Activity initActivity = activity;
        final String initUserId = userId;
        mActivity = activity;

        // Sets the session limit that loadAd checks before each fetch.
        mRewardedVideoHelper.setMaxVideo(FlurryConfig.getConfigObj().getMaxVideos());

        // Flurry setup and the layout creation happen on the UI thread, so mAdLayout stays null
        // until this Runnable runs.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdLayout = new FrameLayout(mActivity);
                FlurryAgent.init(initActivity, FlurryConfig.getConfigObj().getApiKey());

                // set user id
                FlurryAgent.setUserId(initUserId);
                FlurryAds.setAdListener(FlurryAdapter.this);

                // Optional: Sets whether Flurry Ads should return a test ad rather than a live ad.
                FlurryAds.enableTestAds(FlurryConfig.getConfigObj().isEnabledTestMode());

                // Init success is reported right away, before the first ad is fetched.
                if (mRewardedVideoManager != null) {
                    mRewardedVideoManager.onRewardedVideoInitSuccess(FlurryAdapter.this);
                }

                // The first fetch reports back through spaceDidReceiveAd or
                // spaceDidFailToReceiveAd.
                loadAd();
            }
        });


    }

    /**
     * Fetches only while the helper allows more videos this session. Otherwise the limit goes
     * through the normal failure path, which cancels the timer and clears availability.
     */
    private void loadAd() {
        if(mRewardedVideoHelper.canShowVideoInCurrentSession()) {
            FlurryAds.fetchAd(mActivity, FlurryConfig.getConfigObj().getAdSpace(), mAdLayout, FlurryAdSize.FULLSCREEN);
        } else {
            this.spaceDidFailToReceiveAd(MAX_VIDEOS_LIMIT_ERROR);
        }
    }

    @Override
    public void setRewardedVideoListener(RewardedVideoManagerListener rewardedVideoManagerListener) {
        this.mRewardedVideoManager = rewardedVideoManagerListener;
    }

    @Override
    public boolean shouldDisplayAd(String s, FlurryAdType flurryAdType) {
        // Lets Flurry show every ad, whatever its space or type.
        return true;
    }

    @Override
    public void onAdClicked(String s) {

    }

    @Override
    public void onAdClosed(String s) {
        if (mRewardedVideoManager != null) {
            mRewardedVideoManager.onRewardedVideoAdClosed(this);
        }

        // Fetching again after each close restores availability for the next show; once the
        // session limit is reached, this becomes a failure report.
        loadAd();
    }

    @Override
    public void onAdOpened(String s) {
        // If either this call or the availability setter below returns true, the listener gets one
        // report carrying the helper's current flag.
        boolean disableRequiredInSupersonic = mRewardedVideoHelper.increaseCurrentVideo();
        // Availability is only cleared when the video counter did not already report a change.
        boolean disableRequiredInAvailabilityStatus = !disableRequiredInSupersonic && mRewardedVideoHelper.setVideoAvailability(false);

        if (mRewardedVideoManager != null) {
            mRewardedVideoManager.onRewardedVideoAdOpened(this);

            if (disableRequiredInSupersonic || disableRequiredInAvailabilityStatus) {
                mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
            }
        }

    }

    @Override
    public void onApplicationExit(String s) {

    }

    @Override
    public void onPause(Activity activity) {
        log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":onPause()",1);
        // Keeps the latest activity so later fetches and displays run against it.
        mActivity = activity;
    }

    @Override
    public void onRenderFailed(String s) {
        log(SupersonicLogger.SupersonicTag.NATIVE, TAG + " onRenderFailed(" + s + ")",0);
        // A render failure clears availability, and the listener hears of it only when the setter
        // returns true.
        if (mRewardedVideoHelper.setVideoAvailability(false) && mRewardedVideoManager != null) {
            mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
        }
    }

    @Override
    public void onRendered(String s) {

    }

    @Override
    public void onResume(Activity activity) {
        log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":onResume()",1);
        mActivity = activity;
    }

    @Override
    public void onVideoCompleted(String s) {
        if (mRewardedVideoManager != null) {
            mRewardedVideoManager.onVideoEnd(this);
            // Uses the placement name that showRewardedVideo(String) stored; mPlacementHolder is
            // inherited.
            Placement placement = mPlacementHolder.getRewardedVideoPlacement(mRewardedVideoHelper.getPlacementName());
            mRewardedVideoManager.onRewardedVideoAdRewarded(placement, this);
        }
    }

    @Override
    public void release(Activity activity) {
        log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":release()",1);
        // With the listener cleared, later callbacks reach no one until setRewardedVideoListener
        // is called again; initRewardedVideo rebuilds the activity and layout.
        mActivity = null;
        mAdLayout = null;
        mRewardedVideoManager = null;
    }

    @Override
    public void setAge(int age) {
        FlurryAgent.setAge(age);
    }

    @Override
    public void setGender(String gender) {
        // Maps gender to Flurry codes: male is 1, female is 0, unknown is -1. Any other string,
        // null included, makes no call.
        if ("male".equals(gender)) {
            FlurryAgent.setGender((byte) 1);
        } else if ("female".equals(gender)) {
            FlurryAgent.setGender((byte) 0);
        } else if ("unknown".equals(gender)) {
            FlurryAgent.setGender((byte) -1);
        }
    }

    @Override
    public void showRewardedVideo() {

    }

    @Override
    public void showRewardedVideo(String placement) {

        EventsHelper.getInstance().notifyShowRewardedVideoEvent(getProviderName(), placement);
        log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":showRewardedVideo(placement:" + placement + ")", 1);

        // Validate the optional ad space before displaying the ad.
        ArrayList<String> optionalFields = new ArrayList<>();
        optionalFields.add(FlurryConfig.KEY_AD_SPACE);

        // Nothing here branches on this check, so the display call follows it directly.
        FlurryConfig.getConfigObj().validateOptionalKeys(optionalFields);

        FlurryAds.displayAd(mActivity, FlurryConfig.getConfigObj().getAdSpace(), mAdLayout);
        // Stored after the display request; onVideoCompleted reads it to choose the reward
        // placement.
        mRewardedVideoHelper.setPlacementName(placement);
    }

    @Override
    public void spaceDidFailToReceiveAd(String s) {
        // Also reached from loadAd when the session limit is hit, before any fetch.
        cancelTimer();

        if (mRewardedVideoHelper.setVideoAvailability(false)) {
            if (mRewardedVideoManager != null) {
                mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
            }
        }
    }

    @Override
    public void spaceDidReceiveAd(String s) {
        cancelTimer();

        if (mRewardedVideoHelper.setVideoAvailability(true)) {
            if (mRewardedVideoManager != null) {
                mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
            }
        }
    }

    @Override
    public synchronized boolean isRewardedVideoAvailable() {
        // Each query also logs and sends an availability event, not just reads the flag.
        boolean available = mRewardedVideoHelper.isVideoAvailable();
        log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":isRewardedVideoAvailable():"+available, 1);
        EventsHelper.getInstance().notifyIsRewardedVideoAvailableEvent(getProviderName(), available);
        return available;
    }
}
