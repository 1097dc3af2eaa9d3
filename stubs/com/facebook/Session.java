package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook 3.x session. Nobody is signed in and no login is cached:
 * openActiveSession without login UI opens nothing, and openForRead ends CLOSED_LOGIN_FAILED,
 * unless a test's own signInUser(...) gave a user (then OPENED). Callbacks come on the main looper.
 */
public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback mCallback;
        private List<String> mPermissions;

        public OpenRequest(android.app.Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            mPermissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    private static Session sActive;
    static GraphUser sUser;
    static List<GraphUser> sFriends = new ArrayList<GraphUser>();

    private SessionState mState = SessionState.CREATED;

    public Session(Context context) {
    }

    /** Test hook: the user who signs in at the login screen, and that user's friends. */
    public static void signInUser(GraphUser user, List<GraphUser> friends) {
        sUser = user;
        sFriends = friends;
    }

    public static Session getActiveSession() {
        return sActive;
    }

    public static void setActiveSession(Session session) {
        sActive = session;
    }

    /**
     * Never makes a session and ignores allowLoginUI and the callback; Facebook with allowLoginUI
     * true starts login and returns the session.
     */
    public static Session openActiveSession(android.app.Activity activity, boolean allowLoginUI, StatusCallback callback) {
        return null;
    }

    public void openForRead(final OpenRequest request) {
        mState = SessionState.OPENING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mState = sUser != null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
                if (request.mCallback != null) {
                    request.mCallback.call(Session.this, mState, null);
                }
            }
        });
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    public SessionState getState() {
        return mState;
    }

    public void closeAndClearTokenInformation() {
        mState = SessionState.CLOSED;
    }
}
