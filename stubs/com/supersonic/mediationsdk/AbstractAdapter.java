package com.supersonic.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.config.AbstractAdapterConfig;
import com.supersonic.mediationsdk.config.ConfigValidationResult;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.logger.SupersonicLoggerManager;
import com.supersonic.mediationsdk.model.PlacementHolder;
import com.supersonic.mediationsdk.sdk.RewardedVideoManagerListener;

/**
 * Host part of an ad network adapter in the mediation SDK: its provider name, the placements
 * configured for it, config validation before init and the init timeout.
 */
public abstract class AbstractAdapter {
    public static final int INIT_TIMEOUT_MS = 60000;
    public static final int ERROR_CODE_INIT_TIMEOUT = 520;

    private final String mProviderName;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTimeout;
    protected PlacementHolder mPlacementHolder = new PlacementHolder();

    public AbstractAdapter(String providerName, String params) {
        mProviderName = providerName;
    }

    public abstract String getVersion();

    public abstract String getCoreSDKVersion();

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void release(Activity activity);

    public abstract void setAge(int age);

    public abstract void setGender(String gender);

    public String getProviderName() {
        return mProviderName;
    }

    public PlacementHolder getPlacementHolder() {
        return mPlacementHolder;
    }

    protected void log(SupersonicLogger.SupersonicTag tag, String message, int level) {
        SupersonicLoggerManager.getLogger().log(tag, message, level);
    }

    /** Validates the config; when it is invalid the listener hears the init failure. */
    protected ConfigValidationResult validateConfigBeforeInitAndCallInitFailForInvalid(AbstractAdapterConfig config,
            RewardedVideoManagerListener listener) {
        ConfigValidationResult result = config.isConfigValid();
        if (!result.isValid() && listener != null) {
            listener.onRewardedVideoInitFail(result.getSupersonicError(), this);
        }
        return result;
    }

    /** Reports init failure to the listener unless cancelTimer() comes first. */
    protected void startTimer(final RewardedVideoManagerListener listener) {
        cancelTimer();
        mTimeout = new Runnable() {
            @Override
            public void run() {
                mTimeout = null;
                if (listener != null) {
                    listener.onRewardedVideoInitFail(new SupersonicError(ERROR_CODE_INIT_TIMEOUT, "init timed out"),
                            AbstractAdapter.this);
                }
            }
        };
        mHandler.postDelayed(mTimeout, INIT_TIMEOUT_MS);
    }

    protected void cancelTimer() {
        if (mTimeout != null) {
            mHandler.removeCallbacks(mTimeout);
            mTimeout = null;
        }
    }
}
