package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Stand-in for Play services' advertising id: no Play services unless a test's own call set an
 * id, so getAdvertisingIdInfo throws GooglePlayServicesNotAvailableException.
 */
public class AdvertisingIdClient {
    private static Info sInfo = null;

    public static final class Info {
        private final String mId;
        private final boolean mLimitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            mId = id;
            mLimitAdTracking = limitAdTracking;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimitAdTracking;
        }
    }

    /** Test hook: null takes Play services away again. */
    public static void setAdvertisingIdInfo(Info info) {
        sInfo = info;
    }

    /**
     * No thread check here; Play services throws IllegalStateException when this is called on the
     * main thread.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (sInfo == null) {
            throw new GooglePlayServicesNotAvailableException(1);
        }
        return sInfo;
    }
}
