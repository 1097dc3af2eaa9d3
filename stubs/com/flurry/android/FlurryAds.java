/*
 * enableTestAds is ignored, and the context, container and size go unused, unlike the Flurry SDK,
 * which uses them to request and place its ads.
 */
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Stand-in for Flurry ads: no fill. fetchAd answers spaceDidFailToReceiveAd and displayAd
 * answers onRenderFailed, on the main looper.
 */
public class FlurryAds {
    private static FlurryAdListener sListener;

    public static void setAdListener(FlurryAdListener listener) {
        sListener = listener;
    }

    public static void enableTestAds(boolean enable) {
    }

    private static void answer(final String adSpace, final boolean fetch) {
        final FlurryAdListener listener = sListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fetch) {
                    listener.spaceDidFailToReceiveAd(adSpace);
                } else {
                    listener.onRenderFailed(adSpace);
                }
            }
        });
    }

    public static void fetchAd(Context context, String adSpace, ViewGroup container, FlurryAdSize size) {
        answer(adSpace, true);
    }

    public static void displayAd(Context context, String adSpace, ViewGroup container) {
        answer(adSpace, false);
    }
}
