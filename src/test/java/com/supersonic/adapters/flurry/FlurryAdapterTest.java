/*
 * Robolectric tests of the Flurry rewarded-video adapter, driven by calling its ad-space callbacks
 * directly and reading what it reports to a RecordingManager. Each test resets the FlurryConfig
 * singleton, sets an API key and ad space, and registers the "Home" placement. Init then idles the
 * main looper so the queued first-fetch answer runs.
 */
package com.supersonic.adapters.flurry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.supersonic.adapters.RecordingManager;
import com.supersonic.mediationsdk.model.Placement;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlurryAdapterTest {
    private Activity host;
    private FlurryAdapter adapter;
    private RecordingManager manager;

    @Before
    public void initialise() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The config is a static singleton, so it is cleared to stop one test's settings, such as
        // test mode or the video cap, leaking into the next.
        ReflectionHelpers.setStaticField(FlurryConfig.class, "mInstance", null);
        FlurryConfig.getConfigObj().setApiKey("key-1");
        FlurryConfig.getConfigObj().setAdSpace("Rewarded");
        adapter = FlurryAdapter.getInstance("Flurry", "{}");
        manager = new RecordingManager();
        adapter.setRewardedVideoListener(manager);
        // The placement that showRewardedVideo("Home") looks up. Its reward name and amount reach
        // the reward callback.
        adapter.getPlacementHolder().addRewardedVideoPlacement(new Placement("Home", "coins", 50));
    }

    private void init() {
        adapter.initRewardedVideo(host, "app", "user-1");
        // the ad network answers the first fetch: no fill
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCompletedVideoRewardsThePlacementShown() {
        init();
        adapter.spaceDidReceiveAd("Rewarded");
        adapter.showRewardedVideo("Home");
        adapter.onAdOpened("Rewarded");
        adapter.onVideoCompleted("Rewarded");
        adapter.onAdClosed("Rewarded");
        // Availability turns false once the ad opens. The reward comes after videoEnd and before
        // closed.
        assertEquals(Arrays.asList("initSuccess", "available true", "opened", "available false", "videoEnd",
                "rewarded Home coins 50", "closed"), manager.take());
    }

    @Test
    public void anInvalidConfigFailsInitThroughTheListener() {
        FlurryConfig.getConfigObj().setTestMode(true);
        // A blank ad space makes the config invalid, and init reports initFail instead of
        // throwing.
        FlurryConfig.getConfigObj().setAdSpace(" ");
        init();
        assertEquals(Arrays.asList("initFail"), manager.take());
    }

    @Test
    public void availabilityIsReportedOnlyWhenItFlipsWithinTheSessionCap() {
        // A cap of one video, so after the single show, later fills report no further
        // availability.
        FlurryConfig.getConfigObj().setMaxVideos(1);
        init();
        // The failed fetch, the duplicate fill and the fill after closing add no calls. Only a
        // flip within the cap is reported.
        adapter.spaceDidFailToReceiveAd("Rewarded");
        adapter.spaceDidReceiveAd("Rewarded");
        adapter.spaceDidReceiveAd("Rewarded");
        adapter.onAdOpened("Rewarded");
        adapter.onAdClosed("Rewarded");
        adapter.spaceDidReceiveAd("Rewarded");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("initSuccess", "available true", "opened", "available false", "closed"), manager.take());
    }
}
