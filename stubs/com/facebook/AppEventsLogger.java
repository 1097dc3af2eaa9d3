package com.facebook;

import android.content.Context;

/** Stand-in for Facebook app events: there is no events service here. */
public class AppEventsLogger {
    /**
     * Empty, while Facebook's logs an app activation event.
     */
    public static void activateApp(Context context) {
    }
}
