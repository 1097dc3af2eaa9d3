package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution SDK: keeps the key and what was tracked, so a test can
 * read them; nothing leaves the device.
 */
public class AppsFlyerLib {
    private static String sKey;
    private static final List<String> sTracked = new ArrayList<String>();

    public static void setAppsFlyerKey(String key) {
        sKey = key;
    }

    public static void sendTracking(Context context) {
        sTracked.add("tracking " + context.getPackageName());
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        sTracked.add(eventName + " " + eventValues);
    }

    public static String getKey() {
        return sKey;
    }

    /** What was tracked since the last call, oldest first. */
    public static List<String> takeTracked() {
        List<String> tracked = new ArrayList<String>(sTracked);
        sTracked.clear();
        return tracked;
    }
}
