package com.flurry.android;

/** Stand-in for Flurry's ad types. */
public enum FlurryAdType {
    WEB_BANNER, WEB_TAKEOVER, VIDEO_TAKEOVER
}
