package com.amazon.device.ads;

/** Stand-in for the Amazon ads SDK registration: keeps the app key. */
public class AdRegistration {
    private static String sAppKey;

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static String getAppKey() {
        return sAppKey;
    }
}
