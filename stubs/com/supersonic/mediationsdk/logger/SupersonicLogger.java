package com.supersonic.mediationsdk.logger;

import android.util.Log;

/** Stand-in for the mediation SDK's logger: writes to the Android log. */
public class SupersonicLogger {
    public enum SupersonicTag {
        API, ADAPTER_API, CALLBACK, ADAPTER_CALLBACK, NETWORK, INTERNAL, NATIVE
    }

    public void log(SupersonicTag tag, String message, int level) {
        Log.println(level >= 3 ? Log.ERROR : Log.INFO, "Supersonic." + tag, message);
    }
}
