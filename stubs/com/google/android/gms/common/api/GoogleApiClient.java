package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for the Play services client (Games sign-in). Not signed in by default: connect()
 * answers onConnectionFailed, on the main looper, with a result holding a sign-in resolution.
 * Only a test's own setSignedIn(true) makes connect() answer onConnected.
 */
public class GoogleApiClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";

    private static boolean sSignedIn = false;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient mClient;

        public Builder(Context context) {
            mClient = new GoogleApiClient(context);
        }

        /**
         * The API and the scope are ignored here, unlike Play services, where they decide what the
         * connected client may use.
         */
        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        /**
         * A later call replaces the earlier callbacks, whereas Play services keeps every listener
         * that is added.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mClient.mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mClient.mFailedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return mClient;
        }
    }

    private final Context mContext;
    private ConnectionCallbacks mCallbacks;
    private OnConnectionFailedListener mFailedListener;
    private boolean mConnected;
    private boolean mConnecting;

    private GoogleApiClient(Context context) {
        mContext = context;
    }

    public static void setSignedIn(boolean signedIn) {
        sSignedIn = signedIn;
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                if (sSignedIn) {
                    mConnected = true;
                    mCallbacks.onConnected(null);
                } else {
                    PendingIntent resolution = PendingIntent.getActivity(mContext, 0,
                            new Intent(ACTION_SIGN_IN), PendingIntent.FLAG_IMMUTABLE);
                    mFailedListener.onConnectionFailed(
                            new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
                }
            }
        });
    }

    public void disconnect() {
        mConnected = false;
        mConnecting = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }
}
