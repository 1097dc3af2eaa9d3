/*
 * Tests FacebookManager's sign-in, friend list, invite and profile-image paths. Session.signInUser
 * and WebDialog.setResult fix which user signs in, their friends and what the invite dialog
 * returns. Results reach the engine only when update is called, and Journal shows which native
 * calls were made. Each test starts from a cleared session, a signed-out manager and an empty
 * journal.
 */
package com.quanenia.champman16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import libchampman.Journal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private FacebookManager facebook;

    /**
     * Builds a GraphUser that answers only the four identity getters; getName joins the first and
     * last name with one space.
     */
    private static GraphUser user(final String id, final String first, final String last) {
        return new GraphUser() {
            public String getId() {
                return id;
            }

            public String getName() {
                return first + " " + last;
            }

            public String getFirstName() {
                return first;
            }

            public String getLastName() {
                return last;
            }
        };
    }

    private static final GraphUser ALEX = user("42", "Alex", "Ferg");
    /**
     * Two friends, so a delivered list is reported as "nativeProcessFriendsList 2".
     */
    private static final List<GraphUser> FRIENDS = Arrays.asList(user("7", "Roy", "K"), user("8", "Gary", "N"));

    @Before
    public void launch() {
        // Clears static session and dialog state before launch, so nothing from an earlier test
        // carries over.
        Session.setActiveSession(null);
        Session.signInUser(null, new ArrayList<GraphUser>());
        WebDialog.setResult(null);
        GameHost.launch();
        facebook = FacebookManager.getInstance();
        facebook.signOut();
        GameHost.idle();
        Journal.take();
    }

    private void signIn() {
        Session.signInUser(ALEX, FRIENDS);
        facebook.signIn();
        GameHost.idle();
    }

    @Test
    public void signedInPlayerReachesTheEngineWithFriendsInvitesAndImages() throws Exception {
        signIn();
        assertTrue(facebook.isSignedIn());
        assertEquals("nativeFBLoggedIn\n", Journal.take());
        assertEquals("42 Alex Ferg Alex Ferg", facebook.getCurrentUserID() + " " + facebook.getCurrentUserDisplayName() + " "
                + facebook.getCurrentUserFirstName() + " " + facebook.getCurrentUserLastName());

        facebook.getFriends();
        Bundle sent = new Bundle();
        sent.putString("request", "r1");
        sent.putString("to[0]", "7");
        WebDialog.setResult(sent);
        facebook.invite("Join my league", "Champ Man");
        GameHost.idle();
        // The friend list and the invite result are both held until update, which hands them on in
        // this order.
        facebook.update();
        assertEquals("nativeProcessFriendsList 2\nnativeProcessInviteList 1\n", Journal.take());

        // the picture server can't be reached here: the engine gets a failed request
        facebook.requestProfileImage("42", 3, 64, 64);
        String journal = "";
        // Polls for up to 500 rounds of 10 ms, about five seconds, calling update each round until
        // something reaches the engine.
        for (int i = 0; i < 500 && journal.isEmpty(); i++) {
            Thread.sleep(10);
            facebook.update();
            journal = Journal.take();
        }
        // The failed request reaches the engine with the id and 3 unchanged, null image data and 0
        // 0 for the size.
        assertEquals("nativeProcessImageRequest 42 3 null 0 0\n", journal);
    }

    @Test
    public void launchOnlyTriesASilentSignInAndAFailedSignInEndsSignedOut() {
        Session launched = Session.getActiveSession();
        // The session after launch is still CREATED, so launch opened nothing. A sign-in with no
        // user closes that session, leaves a new CREATED one and sends nothing to the engine.
        assertEquals(SessionState.CREATED, launched.getState());
        assertFalse(facebook.isSignedIn());
        facebook.signIn();
        assertTrue(facebook.isSigningIn());
        GameHost.idle();
        assertFalse(facebook.isSigningIn());
        assertFalse(facebook.isSignedIn());
        assertTrue(launched.isClosed());
        assertEquals(SessionState.CREATED, Session.getActiveSession().getState());
        assertEquals("", Journal.take());
    }

    @Test
    public void aPendingFriendListIsKeptUntilTheEngineHasIt() {
        signIn();
        Journal.take();
        facebook.getFriends();
        GameHost.idle();
        // A second friend list with one friend is requested while the first is still pending. Two
        // updates deliver only the first list of 2 and nothing for the second.
        Session.signInUser(ALEX, Arrays.asList(user("9", "Ryan", "G")));
        facebook.getFriends();
        GameHost.idle();
        facebook.update();
        facebook.update();
        assertEquals("nativeProcessFriendsList 2\n", Journal.take());
    }

    @Test
    public void invitesSkipEmptyEntriesStopAtAGapAndCancelSendsNothing() {
        signIn();
        Journal.take();
        // No dialog result has been set, so this invite reaches the engine with nothing.
        facebook.invite("Join", "Champ Man");
        GameHost.idle();
        facebook.update();
        assertEquals("", Journal.take());

        Bundle sent = new Bundle();
        sent.putString("request", "r2");
        sent.putString("to[0]", "7");
        sent.putString("to[1]", "");
        sent.putString("to[2]", "8");
        // to[1] is empty and is skipped, and counting stops at the missing to[3], so "9" is never
        // seen. The count is 2, for 7 and 8.
        sent.putString("to[4]", "9");
        WebDialog.setResult(sent);
        facebook.invite("Join", "Champ Man");
        GameHost.idle();
        facebook.update();
        assertEquals("nativeProcessInviteList 2\n", Journal.take());
    }

    @Test
    public void signOutClearsTheSession() throws Exception {
        signIn();
        Session opened = Session.getActiveSession();
        assertTrue(opened.isOpened());
        // the engine signs out from the GL thread, so each sign-out is posted to the UI thread
        Thread gl = new Thread(() -> {
            facebook.signOut();
            facebook.signOut();
        });
        gl.start();
        gl.join();
        GameHost.idle();
        assertFalse(facebook.isSignedIn());
        assertTrue(opened.isClosed());
        // Two sign-outs in a row end with a closed old session and a different active session.
        assertNotSame(opened, Session.getActiveSession());
    }
}
