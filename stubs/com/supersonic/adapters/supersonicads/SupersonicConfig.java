package com.supersonic.adapters.supersonicads;

/** Stand-in for the Supersonic ads network settings; nothing reads them here. */
public class SupersonicConfig {
    private static final SupersonicConfig sInstance = new SupersonicConfig();

    public static SupersonicConfig getConfigObj() {
        return sInstance;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
    }
}
