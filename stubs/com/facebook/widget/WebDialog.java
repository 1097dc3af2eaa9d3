package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * Stand-in for the Facebook requests (invite) dialog: show() completes cancelled, on the main
 * looper, unless a test's own setResult(...) gave the values the dialog ends with.
 */
public class WebDialog {
    private static Bundle sResult = null;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {
        private OnCompleteListener mListener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mListener);
        }
    }

    private final OnCompleteListener mListener;

    private WebDialog(OnCompleteListener listener) {
        mListener = listener;
    }

    /** Test hook: the values the next dialogs end with; null makes them end cancelled. */
    public static void setResult(Bundle values) {
        sResult = values;
    }

    public void show() {
        final Bundle result = sResult;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (result != null) {
                    mListener.onComplete(result, null);
                } else {
                    // The SDK reports a user cancel as FacebookOperationCanceledException; this
                    // stub gives a plain FacebookException.
                    mListener.onComplete(new Bundle(), new FacebookException("cancelled"));
                }
            }
        });
    }
}
