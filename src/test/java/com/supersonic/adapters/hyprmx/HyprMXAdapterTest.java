/*
 * Robolectric tests of the HyprMX rewarded-video adapter, which shows an offer through its own
 * MediationHMXActivity. A show starts that activity from the host, and the test builds it from the
 * recorded intent. The activity's offer callbacks then report the reward and the close back to the
 * adapter's listener. Each test resets the HyprMXConfig singleton with a distributor and property
 * id and registers the "Home" placement.
 */
package com.supersonic.adapters.hyprmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.hyprmx.android.sdk.api.data.Offer;
import com.hyprmx.android.sdk.api.data.OffersAvailableResponse;
import com.supersonic.adapters.RecordingManager;
import com.supersonic.mediationsdk.model.Placement;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HyprMXAdapterTest {
    private Activity host;
    private HyprMXAdapter adapter;
    private RecordingManager manager;

    @Before
    public void initialise() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared so each test's config starts fresh instead of carrying the cap or the ids from
        // the last test.
        HyprMXConfig.mInstance = null;
        HyprMXConfig.getConfigObj().setDistributorId("dist-1");
        HyprMXConfig.getConfigObj().setPropertyId("prop-1");
        adapter = HyprMXAdapter.getInstance("HyprMX", "user-1");
        manager = new RecordingManager();
        adapter.setRewardedVideoListener(manager);
        adapter.getPlacementHolder().addRewardedVideoPlacement(new Placement("Home", "coins", 50));
    }

    private void init() {
        adapter.initRewardedVideo(host, "app", "user-1");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Shows "Home", checks that the next started activity is MediationHMXActivity and creates it
     * from that intent, which is what reports "opened".
     */
    private MediationHMXActivity showAndOpen() {
        adapter.showRewardedVideo("Home");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MediationHMXActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MediationHMXActivity.class, started).create().get();
    }

    @Test
    public void aCompletedOfferRewardsThePlacementShown() {
        HyprMXConfig.getConfigObj().setMaxVideos(1);
        init();
        assertEquals(Arrays.asList("initSuccess"), manager.take());
        adapter.onOffersAvailable(new OffersAvailableResponse());
        // A second offers answer while already available reports nothing further.
        adapter.onOffersAvailable(new OffersAvailableResponse());
        assertEquals(Arrays.asList("available true"), manager.take());

        MediationHMXActivity ad = showAndOpen();
        // The shown count reaches the cap of one, so availability turns false as the ad opens.
        assertEquals(1, adapter.getMxPresentation().getShown());
        assertEquals(Arrays.asList("available false", "opened"), manager.take());
        ad.onOfferCompleted(new Offer());
        assertEquals(Arrays.asList("rewarded Home coins 50", "closed"), manager.take());
        // Completing the offer also finishes the ad activity.
        assertTrue(ad.isFinishing());
    }

    @Test
    public void anInvalidConfigFailsInitThroughTheListener() {
        // An empty distributor id fails init through the listener.
        HyprMXConfig.getConfigObj().setDistributorId("");
        init();
        assertEquals(Arrays.asList("initFail"), manager.take());
    }

    @Test
    public void cancelledAndNoContentResultsCloseInTheirOrder() {
        init();
        adapter.onOffersAvailable(new OffersAvailableResponse());
        manager.take();
        MediationHMXActivity ad = showAndOpen();
        // A cancelled offer closes with no reward and leaves availability unchanged.
        ad.onOfferCancelled(new Offer());
        assertEquals(Arrays.asList("opened", "closed"), manager.take());
        ad = showAndOpen();
        manager.take();
        // No content closes first and then reports availability false. With no offer left, the
        // next show starts no activity.
        ad.onNoContentAvailable();
        assertEquals(Arrays.asList("closed", "available false"), manager.take());
        adapter.showRewardedVideo("Home");
        assertNull(shadowOf(host).getNextStartedActivity());

        // the SDK's own screen hands its result back through the activity
        adapter.onOffersAvailable(new OffersAvailableResponse());
        ad = showAndOpen();
        manager.take();
        // A result from the SDK's screen closes the ad the same way as no content.
        ad.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("closed", "available false"), manager.take());
    }

    @Test
    public void releaseMakesShowANoOp() {
        init();
        adapter.onOffersAvailable(new OffersAvailableResponse());
        // After release, a show starts nothing and adds no listener calls, even though offers were
        // available.
        adapter.release(host);
        adapter.showRewardedVideo("Home");
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(Arrays.asList("initSuccess", "available true"), manager.take());
    }
}
