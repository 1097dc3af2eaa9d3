/*
 * Unlike the real Supersonic SDK, this one never loads or shows an ad: each init reports success,
 * with availability false where the listener has that callback, and each show reports a failure,
 * all posted to the main looper.
 */
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.SupersonicError;

/**
 * Stand-in for the Supersonic mediation SDK: no ad is ever available. Each init answers success
 * and availability false, each show answers show-fail; all on the main looper.
 */
public class SupersonicFactory {
    private static final int ERROR_CODE_NO_ADS = 509;
    private static Supersonic sInstance;

    public static synchronized Supersonic getInstance() {
        if (sInstance == null) {
            sInstance = new NoAdsSupersonic();
        }
        return sInstance;
    }

    private static class NoAdsSupersonic implements Supersonic {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private InterstitialListener mInterstitial;
        private OfferwallListener mOfferwall;
        private RewardedVideoListener mRewardedVideo;

        private static SupersonicError noAds() {
            return new SupersonicError(ERROR_CODE_NO_ADS, "no ads to show");
        }

        /**
         * These lifecycle calls do nothing here, whereas the real SDK passes pause and resume on
         * to its ad networks.
         */
        @Override
        public void onPause(Activity activity) {
        }

        @Override
        public void onResume(Activity activity) {
        }

        @Override
        public void setInterstitialListener(InterstitialListener listener) {
            mInterstitial = listener;
        }

        @Override
        public void initInterstitial(Activity activity, String appKey, String userId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mInterstitial.onInterstitialInitSuccess();
                    mInterstitial.onInterstitialAvailability(false);
                }
            });
        }

        @Override
        public void showInterstitial() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mInterstitial.onInterstitialShowFail(noAds());
                }
            });
        }

        @Override
        public void setOfferwallListener(OfferwallListener listener) {
            mOfferwall = listener;
        }

        @Override
        public void initOfferwall(Activity activity, String appKey, String userId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOfferwall.onOfferwallInitSuccess();
                }
            });
        }

        @Override
        public void showOfferwall() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOfferwall.onOfferwallShowFail(noAds());
                }
            });
        }

        @Override
        public void setRewardedVideoListener(RewardedVideoListener listener) {
            mRewardedVideo = listener;
        }

        @Override
        public void initRewardedVideo(Activity activity, String appKey, String userId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRewardedVideo.onRewardedVideoInitSuccess();
                    mRewardedVideo.onVideoAvailabilityChanged(false);
                }
            });
        }

        @Override
        public void showRewardedVideo() {
            showRewardedVideo(null);
        }

        @Override
        public void showRewardedVideo(String placementName) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRewardedVideo.onRewardedVideoShowFail(noAds());
                }
            });
        }
    }
}
