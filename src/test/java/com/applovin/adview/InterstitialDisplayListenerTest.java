/*
 * Checks under Robolectric how InterstitialDisplayListener passes an ad's display and hide events
 * on to a live AppLovinInterstitialActivity.
 */
package com.applovin.adview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.applovin.impl.sdk.AppLovinAdImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialDisplayListenerTest {
    @Test
    public void aDisplayedAdIsStoredAndHandedOnAndHidingIsHandedOn() {
        AppLovinInterstitialActivity activity = Robolectric.buildActivity(AppLovinInterstitialActivity.class).setup().get();
        InterstitialDisplayListener listener = new InterstitialDisplayListener(activity);
        AppLovinAdImpl ad = new AppLovinAdImpl();
        listener.adDisplayed(ad);
        assertSame(ad, activity.g);
        assertSame(ad, activity.shownAd);
        assertFalse(activity.isFinishing());
        listener.adHidden(ad);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDisplayedAdIsNotHandedOnOnceHandled() {
        AppLovinInterstitialActivity activity = Robolectric.buildActivity(AppLovinInterstitialActivity.class).setup().get();
        activity.i = true;
        AppLovinAdImpl ad = new AppLovinAdImpl();
        new InterstitialDisplayListener(activity).adDisplayed(ad);
        assertSame(ad, activity.g);
        assertNull(activity.shownAd);
    }
}
