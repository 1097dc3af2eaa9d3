package com.hyprmx.android.sdk.api.data;

/** Stand-in for a HyprMX offer. */
public class Offer {
}
