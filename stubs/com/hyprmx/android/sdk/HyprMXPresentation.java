package com.hyprmx.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.hyprmx.android.sdk.api.data.OffersAvailableResponse;
import com.hyprmx.android.sdk.utility.OfferHolder;

/** Stand-in for a HyprMX presentation: there are no offers, so prepare answers onNoOffersAvailable. */
public class HyprMXPresentation {
    private int mShown;

    public void prepare(final OfferHolder.OnOffersAvailableResponseReceivedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoOffersAvailable(new OffersAvailableResponse());
            }
        });
    }

    /**
     * Only counts the calls and opens no offer screen, unlike HyprMX.
     */
    public void show(Activity activity) {
        mShown++;
    }

    public int getShown() {
        return mShown;
    }
}
