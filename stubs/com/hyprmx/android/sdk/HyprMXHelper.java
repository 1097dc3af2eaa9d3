package com.hyprmx.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.hyprmx.android.sdk.api.data.Offer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the HyprMX SDK helper: keeps the user information it was given; an
 * activity result never holds an offer, so it answers onNoContentAvailable.
 */
public class HyprMXHelper {
    public interface HyprMXListener {
        void onNoContentAvailable();

        void onOfferCancelled(Offer offer);

        void onOfferCompleted(Offer offer);

        void onUserOptedOut();
    }

    private static HyprMXHelper sInstance;
    private final Map<String, String> mInformation = new HashMap<String, String>();

    public static HyprMXHelper getInstance(Context context, String distributorId, String propertyId, String userId) {
        sInstance = new HyprMXHelper();
        return sInstance;
    }

    public static HyprMXHelper getInstance() {
        return sInstance;
    }

    public static void processActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
            HyprMXListener listener) {
        listener.onNoContentAvailable();
    }

    public void setRequiredInformation(Map<String, String> information) {
        mInformation.putAll(information);
    }
}
