package com.flurry.android;

import android.content.Context;

/** Stand-in for the Flurry analytics agent: keeps what it was given. */
public class FlurryAgent {
    private static String sApiKey;
    private static String sUserId;
    private static int sAge;
    private static byte sGender = -1;

    public static void init(Context context, String apiKey) {
        sApiKey = apiKey;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void setAge(int age) {
        sAge = age;
    }

    public static void setGender(byte gender) {
        sGender = gender;
    }

    public static String getApiKey() {
        return sApiKey;
    }

    public static String getUserId() {
        return sUserId;
    }

    public static int getAge() {
        return sAge;
    }

    public static byte getGender() {
        return sGender;
    }
}
