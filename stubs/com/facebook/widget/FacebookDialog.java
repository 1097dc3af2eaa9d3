/*
 * present() starts an activity with this stub's own share action and extras, and the pending call
 * holds only the request code, unlike the Facebook SDK, whose dialog goes through the Facebook
 * app.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook share dialog: present() starts a share screen for result, whose
 * result reaches the callback through UiLifecycleHelper.
 */
public class FacebookDialog {
    public static final String ACTION_SHARE = "com.facebook.platform.SHARE";
    public static final int REQUEST_CODE = 64207;

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall {
        private final int mRequestCode;

        PendingCall(int requestCode) {
            mRequestCode = requestCode;
        }

        public int getRequestCode() {
            return mRequestCode;
        }
    }

    public static class ShareDialogBuilder {
        private final Activity mActivity;
        private final Intent mIntent = new Intent(ACTION_SHARE);

        public ShareDialogBuilder(Activity activity) {
            mActivity = activity;
        }

        public ShareDialogBuilder setName(String name) {
            mIntent.putExtra("name", name);
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            mIntent.putExtra("link", link);
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            mIntent.putExtra("caption", caption);
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            mIntent.putExtra("picture", picture);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            mIntent.putExtra("description", description);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(mActivity, mIntent);
        }
    }

    private final Activity mActivity;
    private final Intent mIntent;

    private FacebookDialog(Activity activity, Intent intent) {
        mActivity = activity;
        mIntent = intent;
    }

    public PendingCall present() {
        mActivity.startActivityForResult(mIntent, REQUEST_CODE);
        return new PendingCall(REQUEST_CODE);
    }
}
