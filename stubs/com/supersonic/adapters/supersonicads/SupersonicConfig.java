package com.supersonic.adapters.supersonicads;

/** Stand-in for the Supersonic ads network settings: whether credits come to the client. */
public class SupersonicConfig {
    private static final SupersonicConfig sInstance = new SupersonicConfig();
    private boolean mClientSideCallbacks;

    public static SupersonicConfig getConfigObj() {
        return sInstance;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        mClientSideCallbacks = clientSideCallbacks;
    }
}
