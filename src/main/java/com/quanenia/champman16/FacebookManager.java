/*
 * Bridges the Facebook SDK and the native game code through one shared instance. Sign-in opens a
 * session, a me-request stores the user and notifies native code, and friend lists, invite results
 * and profile pictures then arrive on SDK or worker threads. Those results are parked in fields or
 * queues and handed to native code only when update() is polled, so the native calls happen on the
 * thread that calls update(). The hosting activity must call create() first, because it sets the
 * static activity and the lifecycle helper that isSupported() checks. After that it forwards
 * pause, resume, save, result and destroy events.
 */
package com.quanenia.champman16;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;


public class FacebookManager
{
    private static final boolean DEBUG = false;
    /**
     * Static so that the static runOnUiThread can reach it. Set by create() and used for dialogs,
     * sessions and the launch intent.
     */
    protected static Activity  mActivity = null;

    /**
     * One profile-picture job. requestProfileImage fills it, the worker thread gives it a bitmap
     * (or null on failure), and update() passes it to native code.
     */
    private class ImageRequest
    {
        public String userID = null;
        public Bitmap bitmap = null;
        /**
         * Counter value returned to the caller; stays -1 only until requestProfileImage assigns
         * it.
         */
        public int    requestID = -1;
        public int    width = 0;
        public int    height = 0;
        /**
         * Opaque to this class; echoed back unchanged to nativeProcessImageRequest.
         */
        public int    friendIDx = 0;
    }


    private static FacebookManager sInstance = null;
    /**
     * Starts true and is cleared by the first signIn(false) call; the only read of it is that same
     * check.
     */
    private static boolean			mfirstLogin			= true;

    /**
     * Lazily builds the single instance. The constructor calls nativeInit, so the native library
     * has to be loaded before the first call.
     */
    public static FacebookManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new FacebookManager();
        }

        return sInstance;
    }


    /**
     * Posts to the activity's UI thread only once an instance exists; before that the runnable is
     * dropped.
     */
    public static void runOnUiThread(Runnable r)
    {
        if (sInstance != null)
        {
            mActivity.runOnUiThread(r);
        }
    }


    /**
     * Concurrent queues because the worker thread polls the requested queue and offers to the
     * pending queue, while requestProfileImage and update() use the opposite ends on another
     * thread.
     */
    private FacebookManager()
    {
        mRequestedImageQueue = new ConcurrentLinkedQueue<ImageRequest>();
        mPendingImageQueue = new ConcurrentLinkedQueue<ImageRequest>();

        nativeInit();
    }


    private static void logMsg(String msg)
    {
    }


    /**
     * Callback attached to every open request. An opened session becomes the active one and
     * triggers the me-request. A closed one is cleared on the UI thread and replaced with a fresh
     * unopened session so a later signIn can open it. Either outcome clears mSigningIn.
     */
    private Session.StatusCallback mSessionCallback = new Session.StatusCallback()
    {
        @Override
        public void call(Session session, SessionState state, Exception exception)
        {

            if (session != null)	logMsg("Session = "		+ session.toString());
            if (state != null)		logMsg("State = "		+ state.name());
            if (exception != null)
            {
                logMsg("Exception = "	+ exception.getMessage());
                exception.printStackTrace();
            }

            if (session.isOpened())
            {
                startSession(session);
                mSigningIn = false;
            }
            else if (session.isClosed())
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mActiveSession != null) {
                            mActiveSession.closeAndClearTokenInformation();
                            mActiveSession = null;
                        }

                        Session.setActiveSession(new Session(mActivity));
                    }
                });

                mSigningIn = false;
            }

        }
    };


    /**
     * Stores whatever user the me-request returned and tells native code that login has completed.
     */
    private Request.GraphUserCallback	mMeCallback	= new Request.GraphUserCallback()
    {
        @Override
        public void onCompleted(GraphUser user, Response response)
        {
            mActiveUser = user;
            nativeFBLoggedIn();
        }
    };

    /**
     * Keeps only the first list until update() consumes it; a second response arriving before then
     * is dropped.
     */
    private Request.GraphUserListCallback mFriendsCallback = new Request.GraphUserListCallback()
    {
        @Override
        public void onCompleted(List<GraphUser> users, Response response)
        {
            if (mPendingFriendList == null)
            {
                mPendingFriendList = users;
            }
        }
    };

    /**
     * Given to the lifecycle helper and ignores status changes; sign-in state is driven by
     * mSessionCallback instead.
     */
    private Session.StatusCallback mSessionStatusCallback = new Session.StatusCallback()
    {
        @Override
        public void call(Session session, SessionState state, Exception exception)
        {
        }
    };


    /**
     * Required by onActivityResult; share-dialog outcomes are not acted on.
     */
    private FacebookDialog.Callback mDialogCallback = new FacebookDialog.Callback()
    {

        @Override
        public void onComplete(com.facebook.widget.FacebookDialog.PendingCall pendingCall, Bundle data)
        {
        }

        @Override
        public void onError(com.facebook.widget.FacebookDialog.PendingCall pendingCall, Exception error, Bundle data)
        {
        }

    };

    private Request.Callback	mScreenshotCallback	= new Request.Callback()
    {
        @Override
        public void onCompleted(Response response)
        {
        }
    };

    /**
     * Handles the requests dialog result. A non-null "request" value marks a sent invite, and the
     * recipients come back under the keys to[0], to[1] and so on.
     */
    private WebDialog.OnCompleteListener mInviteCallback = new WebDialog.OnCompleteListener()
    {

        @Override
        public void onComplete(Bundle values, FacebookException error)
        {
            if ((error == null) && (values.getString("request") != null))
            {
                // Extract invitees.
                List<String> invitees = new ArrayList<String>();
                boolean finished = false;
                int id = 0;

                // Reads to[0], to[1] and onward until a key is missing. For example, with to[0]
                // and to[1] set, the loop reads three keys and stops at to[2]. Empty values are
                // skipped but do not end the loop.
                do
                {
                    String key = "to[" + id + "]";
                    String resp = values.getString(key);

                    if (!TextUtils.isEmpty(resp))
                    {
                        invitees.add(resp);
                    }

                    id++;
                    finished = (resp == null);
                }
                while (!finished);

                // Like the friend list, the first result is kept until update() hands it to native
                // code.
                if (mPendingInviteList == null)
                {
                    mPendingInviteList = invitees;
                }
            }
        }
    };


    /**
     * Worker body started by update(). It drains the requested queue, downloads each picture at
     * the asked size, and moves every request, successful or not, to the pending queue. Clearing
     * mImageThread at the end lets update() start a new worker for later requests.
     */
    private Runnable mImageQueueProcessor = new Runnable()
    {
        @Override
        public void run()
        {
            logMsg("FacebookManager.mImageQueueProcessor START");
            ImageRequest req = mRequestedImageQueue.poll();
            while (req != null)
            {
                try
                {
                    logMsg("FacebookManager.mImageQueueProcessor PROCESSING " + req.userID);
                    // Asks the Graph picture endpoint for the requested width and height; the
                    // returned image may still differ in size.
                    URL url = new URL("https://graph.facebook.com/" + req.userID + "/picture?width=" + req.width + "&height=" + req.height);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // ARGB_8888 gives four bytes per pixel, which is the layout update() copies
                    // into the native buffer.
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap;
                    try (InputStream in = url.openConnection().getInputStream())
                    {
                        bitmap = BitmapFactory.decodeStream(in, null, opts);
                    }
                    // Scales to the exact requested size so native code receives width by height
                    // pixels. A null decode throws here and ends in the catch.
                    if ((bitmap.getWidth() != req.width) || (bitmap.getHeight() != req.height))
                    {
                        // Resize the bitmap.
                        bitmap = Bitmap.createScaledBitmap(bitmap, req.width, req.height, true);
                    }
                    req.bitmap = bitmap;
                }
                catch (Exception e)
                {
                    req.bitmap = null;
                }
                finally
                {
                    // Done in finally so a failed request still reaches native code, with a null
                    // bitmap.
                    mPendingImageQueue.offer(req);
                }

                req = mRequestedImageQueue.poll();
            }

            logMsg("FacebookManager.mImageQueueProcessor END");
            mImageThread = null;
        }
    };


    private UiLifecycleHelper		mUILifecycleHelper				= null;
    /**
     * Non-null while signed in; isSignedIn() checks only this.
     */
    private Session				mActiveSession					= null;
    private GraphUser				mActiveUser						= null;
    /**
     * Handoff slots from SDK callbacks to update(); null means nothing is pending.
     */
    private List<GraphUser>		mPendingFriendList				= null;
    private List<String>			mPendingInviteList				= null;
    private Queue<ImageRequest>   mRequestedImageQueue 				= null;
    private Queue<ImageRequest>   mPendingImageQueue 					= null;
    /**
     * Non-null while a worker runs; update() checks it so a second worker is not started.
     */
    private Thread				mImageThread					= null;
    private int					mNextRequestID					= 0;

    /**
     * Set when an open request is issued and cleared by the session callback; it blocks repeated
     * sign-in attempts meanwhile.
     */
    private boolean				mSigningIn						= false;

    private native void    nativeInit();

    private native void    nativeProcessFriendsList(String[] ids);

    private native void    nativeProcessInviteList(String[] invitees);

    /**
     * Called from update(). A null buffer with zero width and height reports a failed download.
     */
    private native void    nativeProcessImageRequest(String requestingUserID, int friendIDx, ByteBuffer rawImageBytes, int width, int height);
    private native void    nativeFBLoggedIn();
    private native void    nativeDeepLinkSetValue(String key, String value);



    /**
     * The activity must forward its results here so the SDK can complete login and share dialogs.
     */
    public void activityResult(int requestCode, int resultCode, Intent data)
    {
        logMsg("FacebookManager.activityResult(...)");

        if (mUILifecycleHelper != null)
        {
            mUILifecycleHelper.onActivityResult(requestCode, resultCode, data, mDialogCallback);
        }
    }

    /**
     * Passes every query parameter of the launch intent's URI, except ADXID, to native code as
     * key/value pairs. For example, ?level=3&ADXID=7 sends only level=3.
     */
    private void processDeepLink()
    {
        Uri uri = mActivity.getIntent().getData();

        if (uri != null)
        {
            logMsg("Incoming deep link: " + uri);

            // Extract all parameter data.
            Set<String> parameters = uri.getQueryParameterNames();

            for (String param : parameters)
            {
                if (!param.contentEquals("ADXID"))
                {
                    String paramData = uri.getQueryParameter(param);
                    logMsg("Key: " + param + " Value: " + paramData);
                    nativeDeepLinkSetValue(param, paramData);
                }
            }
        }
    }

    /**
     * Order matters: mActivity and the helper must exist before processDeepLink reads the intent
     * and signIn(true) checks isSupported().
     */
    public void create(Activity activity, Bundle savedInstanceState)
    {
        logMsg("FacebookManager.create(...)");
        mActivity = activity;
        mUILifecycleHelper = new UiLifecycleHelper(mActivity, mSessionStatusCallback);
        mUILifecycleHelper.onCreate(savedInstanceState);
        processDeepLink();
        signIn(true);
    }


    public void destroy()
    {
        logMsg("FacebookManager.destroy()");

        if (mUILifecycleHelper != null)
        {
            mUILifecycleHelper.onDestroy();
        }
    }


    /**
     * Each user getter returns null until the me-request callback has stored a user.
     */
    public String getCurrentUserDisplayName()
    {
        logMsg("FacebookManager.getCurrentUserDisplayName()");
        return mActiveUser != null ? mActiveUser.getName() :  null;
    }


    public String getCurrentUserFirstName()
    {
        logMsg("FacebookManager.getCurrentUserFirstName()");
        return mActiveUser != null ? mActiveUser.getFirstName() :  null;
    }


    public String getCurrentUserID()
    {
        logMsg("FacebookManager.getCurrentUserID()");
        return mActiveUser != null ? mActiveUser.getId() :  null;
    }


    public String getCurrentUserLastName()
    {
        logMsg("FacebookManager.getCurrentUserLastName()");
        return mActiveUser != null ? mActiveUser.getLastName() :  null;
    }


    /**
     * Results arrive later through mFriendsCallback and reach native code on the next update();
     * exceptions while building or sending the request are swallowed.
     */
    public void getFriends()
    {
        logMsg("FacebookManager.getFriends()");

        try
        {
            Request friendRequest = Request.newMyFriendsRequest(mActiveSession, mFriendsCallback);
            friendRequest.executeAsync();
        }
        catch (Exception e)
        {
            // Ignored.
        }
    }


    /**
     * Does nothing before create(). The dialog is built and shown on the UI thread, and its result
     * goes to mInviteCallback.
     */
    public void invite(String message, String title)
    {
        logMsg("FacebookManager.invite(" + message + ", " + title + ")");

        if (isSupported())
        {
            final Bundle params = new Bundle();
            params.putString("message", message);
            params.putString("title", title);

            final WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(mActivity, mActiveSession, params);
            builder.setOnCompleteListener(mInviteCallback);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebDialog dialogue = builder.build();

                    dialogue.show();
                }
            });
        }


    }


    /**
     * True only after a session has opened; sign-out or a closed session clears it.
     */
    public boolean isSignedIn()
    {
        logMsg("FacebookManager.isSignedIn()");
        return mActiveSession != null;
    }

    public boolean isSigningIn()
    {
        logMsg("FacebookManager.isSigningIn()");
        return mSigningIn;
    }



    public boolean isSupported()
    {
        logMsg("FacebookManager.isSupported()");
        return mUILifecycleHelper != null;
    }


    public void pause()
    {
        logMsg("FacebookManager.pause()");

        if (mUILifecycleHelper != null)
        {
            mUILifecycleHelper.onPause();
        }
    }


    /**
     * Only queues the job: the download starts from the next update(), and a later update()
     * delivers the result. IDs count up from 0.
     */
    public int requestProfileImage(String userID, int friendIDx, int width, int height)
    {
        logMsg("FacebookManager.requestProfileImage(" + userID + ", " + friendIDx + ", " + width + ", " + height + ")");
        ImageRequest req = new ImageRequest();
        req.requestID = mNextRequestID;
        req.userID = userID;
        req.width = width;
        req.height = height;
        req.friendIDx = friendIDx;

        mRequestedImageQueue.offer(req);

        mNextRequestID++;
        return req.requestID;
    }


    /**
     * Also reports app activation to the SDK event logger, but only once create() has run.
     */
    public void resume()
    {
        logMsg("FacebookManager.resume()");

        if (mUILifecycleHelper != null)
        {
            mUILifecycleHelper.onResume();
            AppEventsLogger.activateApp(mActivity);
        }
    }


    public void saveInstanceState(Bundle outstate)
    {
        logMsg("FacebookManager.saveInstanceState(...)");

        if (mUILifecycleHelper != null)
        {
            mUILifecycleHelper.onSaveInstanceState(outstate);
        }
    }


    /**
     * Null arguments are left unset on the builder. The dialog is presented on the UI thread and
     * tracked so activityResult can route its outcome.
     */
    public void sharePost(final String name, final String link, final String caption, final String pictureURL, final String description)
    {
        logMsg("FacebookManager.sharePost(" + name + ", " + link + ", " + caption + ", " + pictureURL + ", " + description + ")");

        if (isSupported())
        {
            final FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(mActivity);

            if (name != null)
            {
                builder.setName(name);
            }

            if (link != null)
            {
                builder.setLink(link);
            }

            if (caption != null)
            {
                builder.setCaption(caption);
            }

            if (pictureURL != null)
            {
                builder.setPicture(pictureURL);
            }

            if (description != null)
            {
                builder.setDescription(description);
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FacebookDialog dialog = builder.build();
                    mUILifecycleHelper.trackPendingDialogCall(dialog.present());
                }
            });
        }
    }


    public void shareScreenshot(String msg)
    {
        logMsg("FacebookManager.shareScreenshot(" + msg + ")");

        if (isSupported())
        {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Not supported.
                }
            });
        }
    }


    /**
     * A user-initiated sign-in: it passes false, which also clears mfirstLogin.
     */
    public void signIn()
    {
        signIn(false);
    }

    /**
     * newSession true is the automatic attempt from create(). With false and an unopened active
     * session, a read request for public_profile and user_friends is sent and mSigningIn is set.
     * Otherwise openActiveSession is called with login UI disallowed.
     */
    public void signIn(final boolean newSession)
    {
        logMsg("FacebookManager.signIn() auto: " + newSession);

        // Proceeds before create(), or when neither signed in nor signing in; the same state is
        // checked again on the UI thread because it may change before the runnable runs.
        if (!isSupported() || (!isSignedIn() && !isSigningIn()))
        {
            if (!newSession && mfirstLogin)
            {
                // User has deliberately tried logging in, so turn off automatic login
                mfirstLogin = false;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Ensure we are not currently signing in.
                    if (!isSigningIn() && !isSignedIn())
                    {
                        Session active = Session.getActiveSession();
                        if (active != null)
                        {
                            boolean sessionNotStarted = !active.isOpened() && !active.isClosed();

                            if (sessionNotStarted && !newSession)
                            {
                                // New session.
                                Session.OpenRequest openRequest = new Session.OpenRequest(mActivity);
                                openRequest.setPermissions(Arrays.asList("public_profile", "user_friends"));
                                openRequest.setCallback(mSessionCallback);
                                active.openForRead(openRequest);
                                mSigningIn = true;
                            }
                            else
                            {
                                // Open active session.
                                Session.openActiveSession(mActivity, false, mSessionCallback);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Called from the session callback. The session is marked active before the async me-request,
     * so isSignedIn() is already true while user details are loading.
     */
    private void startSession(Session session)
    {
        logMsg("FacebookManager.startSession(...)");
        mActiveSession = session;

        try
        {
            Request userRequest = Request.newMeRequest(session, mMeCallback);
            userRequest.executeAsync();
        }
        catch (Exception e)
        {
            // Ignored.
        }
    }


    /**
     * Proceeds when signed in, or before create(). The close runs on the UI thread and leaves a
     * fresh session active so signIn can start again.
     */
    public void signOut()
    {
        logMsg("FacebookManager.signOut()");

        if (!isSupported() || isSignedIn())
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mActiveSession is read when the runnable runs, not when it is posted, so a
                    // second sign-out posted before the first ran finds it already cleared.
                    if (mActiveSession == null)
                        return;
                    mActiveSession.closeAndClearTokenInformation();
                    Session.setActiveSession(new Session(mActivity));
                    mActiveSession = null;
                }
            });
        }
    }


    /**
     * Must be polled. It is the only place that passes pending friends, invites and images to
     * native code, and the only place the download worker is started.
     */
    public void update()
    {
        if (mPendingFriendList != null)
        {
            String[] ids = new String[mPendingFriendList.size()];
            for (int i=0; i < mPendingFriendList.size(); i++)
            {
                ids[i] = mPendingFriendList.get(i).getId();
            }

            nativeProcessFriendsList(ids);

            // Cleared after the native call so the callback can store the next list.
            mPendingFriendList = null;
        }

        if (mPendingInviteList != null)
        {
            String[] ids = new String[mPendingInviteList.size()];
            mPendingInviteList.toArray(ids);
            nativeProcessInviteList(ids);

            mPendingInviteList = null;
        }

        // Starts one worker at a time; requests queued while it runs are taken by its loop or by a
        // later update().
        if (mImageThread == null && !mRequestedImageQueue.isEmpty())
        {
            logMsg("FacebookManager.mRequestedImageQueue STARTING on mImageQueueProcessor");
            mImageThread = new Thread(mImageQueueProcessor);
            mImageThread.start();
        }

        if (!mPendingImageQueue.isEmpty())
        {
            logMsg("FacebookManager.mPendingImageQueue START");
            ImageRequest req = mPendingImageQueue.poll();
            while (req != null)
            {
                logMsg("FacebookManager.mPendingImageQueue PROCESSING " + req.userID);
                Bitmap bitmap = req.bitmap;
                if (bitmap != null)
                {
                    // Now get the direct buffer of the bitmap.
                    ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getRowBytes() * bitmap.getHeight());
                    bitmap.copyPixelsToBuffer(buffer);

                    // req.width and req.height match the bitmap here, because the worker scaled it
                    // to that size.
                    nativeProcessImageRequest(req.userID, req.friendIDx, buffer, req.width, req.height);
                }
                else
                {
                    // Error occurred.
                    nativeProcessImageRequest(req.userID, req.friendIDx, null, 0, 0);
                }

                req = mPendingImageQueue.poll();
            }
            logMsg("FacebookManager.mPendingImageQueue END");
        }
    }


}
