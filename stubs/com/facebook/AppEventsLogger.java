package com.facebook;

import android.content.Context;

/** Stand-in for Facebook app events: counts activations. */
public class AppEventsLogger {
    private static int sActivations;

    public static void activateApp(Context context) {
        sActivations++;
    }

    public static int getActivations() {
        return sActivations;
    }
}
