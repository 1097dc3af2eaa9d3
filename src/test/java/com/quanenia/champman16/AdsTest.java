/*
 * Drives the game's ad paths: the Amazon interstitial and the Supersonic interstitial, offerwall
 * and rewarded video. Listener callbacks are called directly, and the test checks the native calls
 * they produce through Journal, which records each engine call as one text line. Each test starts
 * from a launch in which no ad is available.
 */
package com.quanenia.champman16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.device.ads.InterstitialAd;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;

import libchampman.Journal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private GameActivity game;

    @Before
    public void launch() throws Exception {
        game = GameHost.launch().get();
        // the mediation SDK answers its three initialisations with no ad available
        String journal = GameHost.launchJournal;
        // The journal is passed as the assertion message, so a failure prints the whole launch
        // log.
        assertTrue(journal, journal.contains("nativeInterstitialAdAvailable false\nnativeRewardedVideoAvailable false"));
    }

    @Test
    public void amazonInterstitialIsNotShownWithoutAnAdAndTheNextIsLoaded() {
        // Reads the private interstitialAd field by reflection and records its load count before
        // the show attempt, so the check below is relative to that count.
        InterstitialAd ad = ReflectionHelpers.getField(game, "interstitialAd");
        int loads = ad.getLoadRequests();
        // With no ad loaded, showing fails and exactly one more load is requested, so the next
        // attempt has a chance.
        assertFalse(GameHost.renderer(game).javaShowAmazonInterstitial());
        assertEquals(loads + 1, ad.getLoadRequests());
    }

    @Test
    public void supersonicShowsWithoutAnAdReachNothing() throws Exception {
        // As no ad is available, none of the three show calls may reach the engine, so the journal
        // stays empty even after pending work has run.
        SupersonicManager.Interstitials.showInterstitial();
        SupersonicManager.OfferWalls.showOfferWall();
        SupersonicManager.RewardedVideos.playRewardedVideo("Home");
        GameHost.idle();
        assertEquals("", Journal.take());
        assertFalse(SupersonicManager.RewardedVideos.isRewardedVideoAvailable());
    }

    @Test
    public void supersonicCallbacksReachTheEngine() {
        // Takes the listener from the private static sListener field and calls it the way the SDK
        // would. A click leaves the shown flag set; only the close clears it.
        InterstitialListener interstitial = ReflectionHelpers.getStaticField(SupersonicManager.Interstitials.class, "sListener");
        interstitial.onInterstitialAvailability(true);
        interstitial.onInterstitialShowSuccess();
        assertTrue(SupersonicManager.Interstitials.isInterstitialShown());
        interstitial.onInterstitialAdClicked();
        interstitial.onInterstitialAdClosed();
        assertFalse(SupersonicManager.Interstitials.isInterstitialShown());
        assertEquals("nativeInterstitialAdAvailable true\nnativeInterstitialAdShown\nnativeInterstitialAdClicked\n"
                + "nativeInterstitialAdClosed\n", Journal.take());

        OfferwallListener offerwall = ReflectionHelpers.getStaticField(SupersonicManager.OfferWalls.class, "sListener");
        offerwall.onOfferwallOpened();
        // The credit callback answers true. The engine receives 20, the second number, when the
        // flag is true, and 5, the first number, when it is false.
        assertTrue(offerwall.onOfferwallAdCredited(5, 20, true));
        offerwall.onOfferwallAdCredited(5, 20, false);
        offerwall.onOfferwallClosed();
        assertEquals("nativeOfferWallShown true\nnativeOfferWallReward 20\nnativeOfferWallReward 5\nnativeOfferWallShown false\n",
                Journal.take());

        RewardedVideoListener video = ReflectionHelpers.getStaticField(SupersonicManager.RewardedVideos.class, "sListener");
        video.onVideoAvailabilityChanged(true);
        video.onRewardedVideoAdOpened();
        video.onVideoStart();
        video.onVideoEnd();
        // The placement's reward name and amount reach the engine as "coins 50". Availability
        // stays true after the video is closed.
        video.onRewardedVideoAdRewarded(new Placement("Home", "coins", 50));
        video.onRewardedVideoAdClosed();
        assertTrue(SupersonicManager.RewardedVideos.isRewardedVideoAvailable());
        assertEquals("nativeRewardedVideoAvailable true\nnativeRewardedVideoOpened true\nnativeRewardedVideoStarted true\n"
                + "nativeRewardedVideoStarted false\nnativeRewardedVideoReward coins 50\nnativeRewardedVideoOpened false\n",
                Journal.take());
    }
}
