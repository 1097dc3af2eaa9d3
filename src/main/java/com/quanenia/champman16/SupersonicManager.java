/*
 * Bridges an ad mediation SDK to native code for interstitials, an offerwall and rewarded videos.
 * onCreate starts a worker thread that resolves a user id, obtains the SDK instance and then runs
 * each nested class's initialise, which calls its native init, registers a listener and starts
 * that ad type. Each listener copies SDK events into static flags that the is* getters return, and
 * forwards them to native callbacks. The shared sSupersonic stays null until the worker thread
 * sets it, so lifecycle and show calls do nothing before then.
 */
package com.quanenia.champman16;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.util.UUID;

public class SupersonicManager
{
	/**
	 * This is the only path into setup, and setup finishes asynchronously after this returns.
	 */
	public static void onCreate(Activity activity)
	{
		setupSupersonic(activity);
	}
	
	public static void onPause(Activity activity)
	{
		// The null check drops pause calls that arrive before the worker thread has set the
		// instance; they are not queued.
		if (sSupersonic != null)
		{
			sSupersonic.onPause(activity);
		}
	}
	
	public static void onResume(Activity activity)
	{
		if (sSupersonic != null)
		{
			sSupersonic.onResume(activity);
		}
	}
	
	private static void setupSupersonic(final Activity activity)
	{
		// The advertising id lookup blocks, so it runs on its own thread; the SDK instance and all
		// three ad types are set up from here too.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				AdvertisingIdClient.Info idInfo = null;
				// Any exception leaves idInfo null, so the code falls through to the stored UUID
				// below.
				try
				{
					idInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
				}
				catch (Exception e)
				{
				}
				if (idInfo != null)
				{
					try
					{
						sUserID = idInfo.getId();
					}
					catch (Exception e)
					{
						sUserID = null;
					}
				}
				// No advertising id: use a random UUID stored in the preferences
				if (sUserID == null)
				{
					// The fallback id is stored under UUID_KEY, so the same id is reused on later
					// launches; a missing key returns the default, which isEmpty treats as not yet
					// stored.
					SharedPreferences sharedPreferences = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
					String uuid = sharedPreferences.getString(UUID_KEY, "");
					if (uuid.isEmpty())
					{
						uuid = UUID.randomUUID().toString();
						SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
						sharedPreferencesEditor.putString(UUID_KEY, uuid);
						// commit writes synchronously, which blocks only this worker thread.
						sharedPreferencesEditor.commit();
					}
					sUserID = uuid;
				}
				
				// This is set before the three initialise calls because their null checks depend
				// on it; volatile lets the lifecycle and show methods on other threads see the
				// write.
				sSupersonic = SupersonicFactory.getInstance();
				Interstitials.initialise(activity);
				OfferWalls.initialise(activity);
				RewardedVideos.initialise(activity);
			}
		}).start();
	}
	
	private final static String UUID_KEY = "UUID";
	private static volatile Supersonic sSupersonic = null;
	private static String sAppKey = "YOUR_SUPERSONIC_APP_KEY";
	/**
	 * Holds the advertising id or the stored UUID, and each initialise call passes it to the SDK
	 * as the user id.
	 */
	private static String sUserID = null;
	
	public static class Interstitials
	{
		private static native void nativeInterstitialInitialise();
		private static native void nativeInterstitialAdAvailable(boolean available);
		private static native void nativeInterstitialAdShown();
		private static native void nativeInterstitialAdClosed();
		private static native void nativeInterstitialAdClicked();
		
		public static void initialise(Activity activity)
		{
			// The native init runs even when the SDK instance is null, so the native side is set
			// up either way.
			nativeInterstitialInitialise();
			if (sSupersonic != null)
			{
				// The listener is registered before init so that availability events raised during
				// init reach it.
				sSupersonic.setInterstitialListener(sListener);
				sSupersonic.initInterstitial(activity, sAppKey, sUserID);
			}
		}
		
		public static boolean isInterstitialAvailable()
		{
			// This is false until the first availability event, then holds the last value
			// reported.
			return sAvailable;
		}
		
		public static boolean isInterstitialShown()
		{
			return sShown;
		}
		
		public static void showInterstitial()
		{
			if (sSupersonic != null)
			{
				sSupersonic.showInterstitial();
			}
		}
		
		private static boolean sAvailable = false;
		/**
		 * This is true between the show-success and closed events.
		 */
		private static boolean sShown = false;
		private static InterstitialListener sListener = new InterstitialListener()
		{
			public void onInterstitialInitSuccess()
			{
			}

			public void onInterstitialInitFail(SupersonicError error)
			{
			}

			public void onInterstitialShowSuccess()
			{
				sShown = true;
				nativeInterstitialAdShown();
			}
			
			public void onInterstitialShowFail(SupersonicError error)
			{
			}

			public void onInterstitialAdClicked()
			{
				nativeInterstitialAdClicked();
			}

			public void onInterstitialAdClosed()
			{
				sShown = false;
				nativeInterstitialAdClosed();
			}

			public void onInterstitialAvailability(boolean available)
			{
				sAvailable = available;
				nativeInterstitialAdAvailable(sAvailable);
			}
		};
	}
	
	public static class OfferWalls
	{
		private static native void nativeOfferWallInitialise();
		private static native void nativeOfferWallShown(boolean shown);
		private static native void nativeOfferWallReward(int amount);
		
		public static void initialise(Activity activity)
		{
			nativeOfferWallInitialise();
			// Client-side callbacks are switched on before initOfferwall, so credits reach
			// onOfferwallAdCredited in the app.
			SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
			if (sSupersonic != null)
			{
				sSupersonic.setOfferwallListener(sListener);
				sSupersonic.initOfferwall(activity, sAppKey, sUserID);
			}
		}
		
		public static boolean isOfferWallShown()
		{
			return sShown;
		}
		
		public static void showOfferWall()
		{
			if (sSupersonic != null)
			{
				sSupersonic.showOfferwall();
			}
		}
		
		private static boolean sShown = false;
		private static OfferwallListener sListener = new OfferwallListener()
		{
			public void onOfferwallInitSuccess()
			{
			}

			public void onOfferwallInitFail(SupersonicError error)
			{
			}

			public void onOfferwallOpened()
			{
				sShown = true;
				nativeOfferWallShown(true);
			}

			public void onOfferwallShowFail(SupersonicError error)
			{
			}

			public void onOfferwallClosed()
			{
				sShown = false;
				nativeOfferWallShown(false);
			}
			
			public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag)
			{
				// For example, with credits 5 and totalCredits 20, a true flag sends 20 to native
				// and a false flag sends 5.
				if (totalCreditsFlag)
				{
					nativeOfferWallReward(totalCredits);
				}
				else
				{
					nativeOfferWallReward(credits);
				}
				// This returns true for every credit event, whichever amount was forwarded.
				return true;
			}

			public void onGetOfferwallCreditsFail(SupersonicError error)
			{
			}
		};
	}
	
	public static class RewardedVideos
	{
		private static native void nativeRewardedVideoInitialise();
		private static native void nativeRewardedVideoAvailable(boolean available);
		private static native void nativeRewardedVideoStarted(boolean started);
		private static native void nativeRewardedVideoOpened(boolean opened);
		private static native void nativeRewardedVideoReward(String rewardName, int rewardAmount);
		
		public static void initialise(Activity activity)
		{
			nativeRewardedVideoInitialise();
			if (sSupersonic != null)
			{
				sSupersonic.setRewardedVideoListener(sListener);
				sSupersonic.initRewardedVideo(activity, sAppKey, sUserID);
			}
		}
		
		public static boolean isRewardedVideoAvailable()
		{
			return sAvailable;
		}
		
		public static boolean isRewardedVideoStarted()
		{
			return sStarted;
		}
		
		public static boolean isRewardedVideoOpened()
		{
			return sOpened;
		}
		
		public static void playRewardedVideo(String placementName)
		{
			if (sSupersonic != null)
			{
				// A null or empty name falls back to the default placement; a name like "Bonus"
				// shows that placement.
				if ((placementName != null) && !placementName.isEmpty())
				{
					sSupersonic.showRewardedVideo(placementName);
				}
				else
				{
					sSupersonic.showRewardedVideo();
				}
			}
		}
		
		private static boolean sAvailable = false;
		/**
		 * This tracks video playback (start to end), separately from sOpened, which tracks the ad
		 * screen (opened to closed).
		 */
		private static boolean sStarted = false;
		private static boolean sOpened = false;
		private static RewardedVideoListener sListener = new RewardedVideoListener()
		{
			public void onRewardedVideoInitSuccess()
			{
			}
			
			public void onRewardedVideoInitFail(SupersonicError error)
			{
			}
			
			public void onVideoStart()
			{
				sStarted = true;
				nativeRewardedVideoStarted(sStarted);
			}
			
			public void onVideoEnd()
			{
				sStarted = false;
				nativeRewardedVideoStarted(sStarted);
			}
			
			public void onRewardedVideoAdOpened()
			{
				sOpened = true;
				nativeRewardedVideoOpened(sOpened);
			}
			
			public void onRewardedVideoAdClosed()
			{
				sOpened = false;
				nativeRewardedVideoOpened(sOpened);
			}
			
			public void onVideoAvailabilityChanged(boolean available)
			{
				sAvailable = available;
				nativeRewardedVideoAvailable(sAvailable);
			}
			
			public void onRewardedVideoAdRewarded(Placement placement)
			{
				// The reward name and amount come from the placement the SDK passes and are
				// forwarded unchanged.
				nativeRewardedVideoReward(placement.getRewardName(), placement.getRewardAmount());
			}
			
			public void onRewardedVideoShowFail(SupersonicError error)
			{
			}
		};
	}
}
