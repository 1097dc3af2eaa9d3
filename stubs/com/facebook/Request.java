package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Graph API requests: "me" answers with the user a test signed in, "my friends"
 * with that user's friends; an unopened session gets no user and no friends. Answers come on the
 * main looper.
 */
public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Runnable mAnswer;

    private Request(Runnable answer) {
        mAnswer = answer;
    }

    private static boolean open(Session session) {
        return session != null && session.isOpened();
    }

    public static Request newMeRequest(final Session session, final GraphUserCallback callback) {
        return new Request(new Runnable() {
            @Override
            public void run() {
                // An unopened session gives a null user and a Response with no error; Facebook
                // reports an error there.
                callback.onCompleted(open(session) ? Session.sUser : null, new Response());
            }
        });
    }

    public static Request newMyFriendsRequest(final Session session, final GraphUserListCallback callback) {
        return new Request(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(open(session) ? new ArrayList<GraphUser>(Session.sFriends) : null, new Response());
            }
        });
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(mAnswer);
    }
}
