package com.flurry.android;

import android.content.Context;

/** Stand-in for the Flurry analytics agent: there is no analytics service here. */
public class FlurryAgent {
    public static void init(Context context, String apiKey) {
    }

    public static void setUserId(String userId) {
    }

    public static void setAge(int age) {
    }

    public static void setGender(byte gender) {
    }
}
