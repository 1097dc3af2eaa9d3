package com.hyprmx.android.sdk.utility;

import com.hyprmx.android.sdk.api.data.OffersAvailableResponse;

/** Stand-in for HyprMX's offer callbacks. */
public class OfferHolder {
    public interface OnOffersAvailableResponseReceivedListener {
        void onOffersAvailable(OffersAvailableResponse response);

        void onNoOffersAvailable(OffersAvailableResponse response);

        void onError(int httpStatusCode);
    }
}
