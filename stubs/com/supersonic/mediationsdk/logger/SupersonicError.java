package com.supersonic.mediationsdk.logger;

/** Stand-in for the mediation SDK's error: a code and a message. */
public class SupersonicError {
    private final int mCode;
    private final String mMessage;

    public SupersonicError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "errorCode:" + mCode + ", errorMessage:" + mMessage;
    }
}
