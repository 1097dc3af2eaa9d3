/*
 * The status callback is ignored, and onResume, onPause, onDestroy and onSaveInstanceState do
 * nothing, unlike the Facebook SDK helper, which keeps the active session up to date through them.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Stand-in for the Facebook lifecycle helper: onCreate makes an active session when there is
 * none, as the SDK does; a result for a tracked dialog goes to the dialog callback.
 */
public class UiLifecycleHelper {
    private final Activity mActivity;
    private FacebookDialog.PendingCall mPendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(mActivity));
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
        mPendingCall = pendingCall;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
        if (mPendingCall != null && mPendingCall.getRequestCode() == requestCode) {
            FacebookDialog.PendingCall call = mPendingCall;
            mPendingCall = null;
            Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
            if (resultCode == Activity.RESULT_OK) {
                callback.onComplete(call, extras);
            } else {
                callback.onError(call, new FacebookException("cancelled"), extras);
            }
        }
    }
}
