package com.hyprmx.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.hyprmx.android.sdk.api.data.Offer;

import java.util.Map;

/**
 * Stand-in for the HyprMX SDK helper: there is no HyprMX service to take user information; an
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
    }
}
