package com.supersonic.adapters.hyprmx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hyprmx.android.sdk.HyprMXHelper;
import com.hyprmx.android.sdk.api.data.Offer;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.logger.SupersonicLoggerManager;
import com.supersonic.mediationsdk.model.Placement;

/**
 * This activity is where we will use the HyprMX SDK
 */
public class MediationHMXActivity extends Activity implements HyprMXHelper.HyprMXListener {
	private final String TAG = getClass().getSimpleName();
	private HyprMXAdapter adapter;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// This method lets the SDK send its result back to the HyprMXListener
		HyprMXHelper.processActivityResult(this, requestCode, resultCode, intent, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses the singleton set up by the adapter; launching this activity before the adapter
		// exists just logs and closes.
		adapter = HyprMXAdapter.getInstance();
		if (adapter == null) {
			SupersonicLoggerManager.getLogger().log(SupersonicLogger.SupersonicTag.NATIVE, TAG + ":onCreate():Please initialize HyprMXAdapter first", 3);
			finish();
			return;
		}

		// Relies on the adapter still being initialized and not released; a null presentation or
		// listener here throws.
		adapter.getMxPresentation().show(this);
		adapter.getRewardedVideoManager().onRewardedVideoAdOpened(adapter);
	}

	/**
	 * This is called when there is no video available.
	 */
	@Override
	public void onNoContentAvailable() {
		try {
			// The available flag is set to false before closing so the manager sees the close
			// first, then a single availability change.
			boolean availabilityChanged = adapter.getRewardedVideoHelper().setVideoAvailability(false);

			adapter.getRewardedVideoManager().onRewardedVideoAdClosed(adapter);

			if(availabilityChanged) {
				adapter.getRewardedVideoManager().onVideoAvailabilityChanged(false, adapter);
			}
		}
		catch (Exception e) { }

		finish();
	}

	/**
	 * This is called when the offer is cancelled.
	 */
	@Override
	public void onOfferCancelled(Offer offer) {
		// Exceptions, such as a listener cleared by release, are swallowed so finish() always
		// runs.
		try {
			adapter.getRewardedVideoManager().onRewardedVideoAdClosed(adapter);
		}
		catch (Exception e) { }

		finish();
	}

	/**
	 * This is called when the offer is completed.
	 */
	@Override
	public void onOfferCompleted(Offer offer) {
		try {
			Placement placement = adapter.getPlacement();

			// Reward is reported before close, using the placement saved when the show started.
			adapter.getRewardedVideoManager().onRewardedVideoAdRewarded(placement, adapter);
			adapter.getRewardedVideoManager().onRewardedVideoAdClosed(adapter);
		}
		catch (Exception e) { }

		finish();
	}

	/**
	 * This is called when the user opted out of viewing ads
	 */
	@Override
	public void onUserOptedOut() {
		// Logged and closed as a cancel is; no availability callback is sent for this outcome.
		SupersonicLoggerManager.getLogger().log(SupersonicLogger.SupersonicTag.NATIVE, TAG + ":onUserOptedOut()", 2);
		try {
			adapter.getRewardedVideoManager().onRewardedVideoAdClosed(adapter);
		}
		catch (Exception e) { }

		finish();
	}
}
