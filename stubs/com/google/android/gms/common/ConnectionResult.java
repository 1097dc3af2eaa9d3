package com.google.android.gms.common;

import android.app.PendingIntent;

/** Stand-in for Play services' connection result: a failed connection with its resolution. */
public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mErrorCode;
    private final PendingIntent mResolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    /**
     * Only the resolution is checked here, whereas Play services also needs a failing error code
     * before it reports a resolution.
     */
    public boolean hasResolution() {
        return mResolution != null;
    }

    public PendingIntent getResolution() {
        return mResolution;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + mErrorCode + ", resolution=" + mResolution + "}";
    }
}
