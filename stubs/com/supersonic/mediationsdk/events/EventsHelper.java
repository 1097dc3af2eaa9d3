package com.supersonic.mediationsdk.events;

import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.logger.SupersonicLoggerManager;

/** Stand-in for the mediation SDK's event reporting: events go to the log. */
public class EventsHelper {
    private static final EventsHelper sInstance = new EventsHelper();

    public static EventsHelper getInstance() {
        return sInstance;
    }

    private void notify(String event) {
        SupersonicLoggerManager.getLogger().log(SupersonicLogger.SupersonicTag.INTERNAL, event, 0);
    }

    public void notifyInitRewardedVideoEvent(String provider) {
        notify(provider + ": init rewarded video");
    }

    public void notifyIsRewardedVideoAvailableEvent(String provider, boolean available) {
        notify(provider + ": rewarded video available " + available);
    }

    public void notifyShowRewardedVideoEvent(String provider, String placement) {
        notify(provider + ": show rewarded video " + placement);
    }
}
