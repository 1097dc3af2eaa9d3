package com.supersonic.mediationsdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads and writes string settings in an adapter's settings JSON. */
public class SupersonicUtils {
    public static String get(JSONObject settings, String key) {
        return settings.has(key) ? settings.optString(key) : null;
    }

    public static void put(JSONObject settings, String key, String value) {
        try {
            settings.put(key, value);
        } catch (JSONException e) {
        }
    }
}
