package com.supersonic.mediationsdk.logger;

/** Stand-in: hands out the one logger. */
public class SupersonicLoggerManager {
    private static final SupersonicLogger sLogger = new SupersonicLogger();

    public static SupersonicLogger getLogger() {
        return sLogger;
    }
}
