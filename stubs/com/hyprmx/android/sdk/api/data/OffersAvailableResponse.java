package com.hyprmx.android.sdk.api.data;

/** Stand-in for HyprMX's answer to an offers request. */
public class OffersAvailableResponse {
}
