package com.applovin.impl.sdk;

import com.applovin.sdk.AppLovinAd;

/** Stand-in for AppLovin's ad implementation. */
public class AppLovinAdImpl implements AppLovinAd {
}
