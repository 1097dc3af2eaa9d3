/*
 * Looks up the Google Play advertising ID on a background thread started by the constructor and
 * reports the result to native code. If the lookup throws one of the three caught exceptions, or
 * the user has limited ad tracking, native code is told to disable the ID. Otherwise the ID string
 * is passed on.
 */
package com.quanenia.champman16;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class DCPlatform implements Runnable
{
	private Thread mThread = null;
	private Activity mActivity = null;

	public DCPlatform( Activity activity )
	{
		mActivity = activity;
		mThread = new Thread(this);
		start();
	}

	private native void nativeEnableAdvertisingId(String advertisingId);
	private native void nativeDisableAdvertisingId();

	/**
	 * This only drops the thread reference, so calling start after clear throws
	 * NullPointerException.
	 */
	public void clear()
	{
		mThread = null;
	}

	@Override
	public void run()
	{
		AdvertisingIdClient.Info advertisingIdInfo;

		try
		{
			// getAdvertisingIdInfo blocks while it talks to Play services, which is why this runs
			// on its own thread.
			advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
		}
		catch( IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e )
		{
			nativeDisableAdvertisingId();
			return;
		}

		String advertisingId = advertisingIdInfo.getId();
		boolean limitAdTracking = advertisingIdInfo.isLimitAdTrackingEnabled();

		if( !limitAdTracking )
		{
			nativeEnableAdvertisingId( advertisingId );
		}
		else
		{
			nativeDisableAdvertisingId();
		}
	}

	public void start()
	{
		mThread.start();
	}
}
