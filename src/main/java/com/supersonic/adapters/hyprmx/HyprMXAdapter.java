/*
 * Connects the mediation layer's rewarded-video calls to the HyprMX SDK through one shared adapter
 * instance. initRewardedVideo validates the HyprMXConfig settings, starts the mediation timer,
 * initializes the HyprMX helper and asks a HyprMXPresentation to prepare, with this adapter
 * receiving the offer callbacks. Those callbacks cancel the timer and update the
 * RewardedVideoHelper's availability, telling the listener only when it actually changes.
 * showRewardedVideo counts a view, records the placement and launches MediationHMXActivity, which
 * reads the presentation, helper and listener back through the package-private getters.
 * setRewardedVideoListener should run before init, since init hands the current listener to
 * validation and the timer and notifies it only when it is non-null.
 */
package com.supersonic.adapters.hyprmx;

import android.app.Activity;
import android.content.Intent;

import com.hyprmx.android.sdk.HyprMXHelper;
import com.hyprmx.android.sdk.HyprMXPresentation;
import com.hyprmx.android.sdk.api.data.OffersAvailableResponse;
import com.hyprmx.android.sdk.utility.OfferHolder;
import com.supersonic.mediationsdk.AbstractAdapter;
import com.supersonic.mediationsdk.events.EventsHelper;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.model.RewardedVideoHelper;
import com.supersonic.mediationsdk.sdk.RewardedVideoAdapterApi;
import com.supersonic.mediationsdk.sdk.RewardedVideoManagerListener;

import java.util.HashMap;

public class HyprMXAdapter extends AbstractAdapter implements RewardedVideoAdapterApi, OfferHolder.OnOffersAvailableResponseReceivedListener {
	private final String VERSION = "1.0.2";
	private final String CORE_SDK_VERSION = "1.0";
	
	private RewardedVideoHelper mRewardedVideoHelper;
	
	/**
	 * Created by the first two-argument getInstance call and shared by every later caller,
	 * including MediationHMXActivity.
	 */
	private static HyprMXAdapter mInstance = null;
	private HyprMXPresentation mxPresentation;
	private RewardedVideoManagerListener mRewardedVideoManager;
	private Activity mActivity;
	
	/**
	 * Returns null until the two-argument getInstance has run once, which is why
	 * MediationHMXActivity checks for null.
	 */
	static HyprMXAdapter getInstance() {
		
		return mInstance;
	}

	/**
	 * HyprMX singleton accessor
	 * @param appKey
	 * @param userId
	 */
	public static HyprMXAdapter getInstance (String appKey, String userId) {
		// Only the first caller's appKey and userId are used; later calls get the existing
		// instance unchanged.
		if (mInstance == null) {
			mInstance = new HyprMXAdapter(appKey, userId);
		}
		return mInstance;
	}

	private HyprMXAdapter(String appKey, String userId) {
		super(appKey, userId);
		mRewardedVideoHelper = new RewardedVideoHelper();
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public String getCoreSDKVersion() {
		return CORE_SDK_VERSION;
	}

	HyprMXPresentation getMxPresentation() {
		return mxPresentation;
	}

	/**
	 * Looks up the name stored by the last showRewardedVideo(placementName), so it is meaningful
	 * only after a show.
	 */
	Placement getPlacement() {
		return mPlacementHolder.getRewardedVideoPlacement(mRewardedVideoHelper.getPlacementName());
	}

	RewardedVideoHelper getRewardedVideoHelper() {
		return mRewardedVideoHelper;
	}

	RewardedVideoManagerListener getRewardedVideoManager() {
		return mRewardedVideoManager;
	}


	// Trigger the HyprMX SDK initialization
	@Override
	public void initRewardedVideo(Activity activity, String appKey, String userId) {
		// Notify event when we reach the adapter
		EventsHelper.getInstance().notifyInitRewardedVideoEvent(getProviderName());

		// Clears the helper's state and reapplies the config cap on every init, so a re-init
		// starts a fresh count.
		mRewardedVideoHelper.reset();
		mRewardedVideoHelper.setMaxVideo(HyprMXConfig.getConfigObj().getMaxVideos());
		this.mActivity = activity;

		// On invalid settings the validation call reports the failure to the listener itself, so
		// nothing else is done here.
		if (validateConfigBeforeInitAndCallInitFailForInvalid(HyprMXConfig.getConfigObj(), mRewardedVideoManager).isValid()) {

			// The timer runs until an offer callback arrives; onOffersAvailable and
			// onNoOffersAvailable both cancel it.
			startTimer(mRewardedVideoManager);
			final String distributorId = HyprMXConfig.getConfigObj().getDistributorId();
			final String propertyId = HyprMXConfig.getConfigObj().getPropertyId();

			log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":init(Activity:" + activity.getClass().getSimpleName() + ", distributorId:" + distributorId + ", propertyId:" + propertyId + ")", 1);

			HyprMXHelper.getInstance(activity.getApplicationContext(), distributorId, propertyId, userId);
			mxPresentation = new HyprMXPresentation();
			// prepare registers this adapter as the offer listener, so availability becomes known
			// only when one of those callbacks fires.
			mxPresentation.prepare(this);

			// Notify the listener on success
			if (mRewardedVideoManager != null) {
				// Success is reported as soon as preparation is requested, before any offers are
				// known.
				mRewardedVideoManager.onRewardedVideoInitSuccess(this);
			}
		}
	}
	
	/**
	 * Function to check if a rewarded video is available to show
	 * @return true if a video is available, otherwise false
	 */
	@Override
	public boolean isRewardedVideoAvailable() {
		boolean isVideoAvailable = false;
		// If the read itself throws, false is returned; if only the event notification throws, the
		// value already read is returned.
		try {
			isVideoAvailable = mRewardedVideoHelper.isVideoAvailable();
			// Notify log for isVideoAvailable method
			EventsHelper.getInstance().notifyIsRewardedVideoAvailableEvent(getProviderName(), isVideoAvailable);
			return isVideoAvailable;
			
		} 
		catch(Exception e) {
			// Do nothing. return false
		}
		
		return isVideoAvailable;
	}
	
	/**
	 * Give the user the ability to show a specific HyprMX rewarded video
	 * @param placementName - the rewarded video name
	 */
	@Override
	public void showRewardedVideo(final String placementName) {
		// Notify log for showRewardedVideo method
		EventsHelper.getInstance().notifyShowRewardedVideoEvent(getProviderName(), placementName);

		// Before init or after release there is no presentation, and the call returns without any
		// availability callback.
		if (mxPresentation == null) {
			return;
		}
		boolean wasVideoAvailable = mRewardedVideoHelper.isVideoAvailable();
		boolean availabilityChanged = false;
		if (wasVideoAvailable) {
			// Returns whether counting this view changed availability, which decides the
			// notification below.
			availabilityChanged = mRewardedVideoHelper.increaseCurrentVideo();
			// Stored before the activity starts so getPlacement can resolve it when the offer
			// completes.
			mRewardedVideoHelper.setPlacementName(placementName);
			final Intent mediationActivityIntent = new Intent(mActivity, MediationHMXActivity.class);
			mActivity.startActivity(mediationActivityIntent);
		}
		// if video was available and after we increased current videos, the available has changed OR if wasn't available
		if ((wasVideoAvailable && availabilityChanged) || !wasVideoAvailable) {
			if (mRewardedVideoManager != null) {
				mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
			}
		}
	}
	
	@Override
	public void showRewardedVideo() {
	}

	@Override
	public void onOffersAvailable(OffersAvailableResponse response) {
		try {
			// Any offer response ends the init wait.
			cancelTimer();
			
			// setVideoAvailability returns true only on a change, so repeated responses with the
			// same result send no duplicate callbacks.
			if(mRewardedVideoHelper.setVideoAvailability(true)) {
				if (mRewardedVideoManager != null) {
					mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
				}
			}
		} catch (Exception e) { }
	}

	@Override
	public void onNoOffersAvailable(OffersAvailableResponse response) {
		try {
			cancelTimer();
			
			if(mRewardedVideoHelper.setVideoAvailability(false)) {
				if (mRewardedVideoManager != null) {
					mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
				}
			}
		} catch (Exception e) { }
	}

	@Override public void onError(int httpStatusCode) {
		// The http request was not successful, treat it as no ad available
		onNoOffersAvailable(null);
		log(SupersonicLogger.SupersonicTag.NATIVE, getProviderName() + ":onError(httpStatusCode:" + httpStatusCode + ")", 2);
	}

	@Override
	public void onPause(Activity activity) {
		log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":onPause(Activity:" + activity.getClass().getSimpleName() + ")", 1);
	}

	@Override
	public void onResume(Activity activity) {
		log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":onResume(Activity:" + activity.getClass().getSimpleName() + ")", 1);
		// The most recently resumed activity is the one showRewardedVideo uses to launch
		// MediationHMXActivity.
		mActivity = activity;
	}
	
	@Override
	public void release(Activity activity) {
		log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":release(Activity:" + activity.getClass().getSimpleName() + ")", 1);
		// After this, showRewardedVideo returns early and no callbacks reach a listener until
		// setRewardedVideoListener and init run again.
		mxPresentation = null;
		mRewardedVideoManager = null;
		mActivity = null;
	}

	@Override
	public void setGender(String gender) {
		try {
			HashMap<String, String> info = new HashMap<>();
			// Only "male" and "female" are mapped to "m" and "f"; any other value, null included,
			// leaves the map empty and sends nothing.
			if("male".equals(gender)) {
				info.put("gender", "m");
			}
			else if("female".equals(gender)) {
				info.put("gender", "f");
			}

			if(info.size() > 0) {
				HyprMXHelper.getInstance().setRequiredInformation(info);
			}
		}
		catch(Exception e) { }
	}

	@Override
	public void setAge(int age) {
		try {
			HashMap<String, String> info = new HashMap<>();
			// The age is sent unchecked as a decimal string, e.g. 25 becomes "25".
			info.put("age", String.valueOf(age));

			HyprMXHelper.getInstance().setRequiredInformation(info);
		}

		catch(Exception e) { }
	}

	@Override
	public void setRewardedVideoListener(RewardedVideoManagerListener manager) {
		mRewardedVideoManager = manager;
	}
}
