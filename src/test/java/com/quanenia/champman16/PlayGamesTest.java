/*
 * Checks GameActivity's Google Play Games sign-in flow and the renderer's score, achievement and
 * screen calls. It uses GoogleApiClient and Games classes whose static state (setSignedIn,
 * submitted, unlocked) the set-up resets. The GPS_SIGN_IN preference AUTO_FLAG is set when sign-in
 * is asked for or when a screen reports that a reconnect is required, and removed on connection. A
 * launch that finds it set does not connect. The request codes are 777 for the leaderboard screen,
 * 45678 for the achievements screen and RC_SIGN_IN for the sign-in resolution.
 */
package com.quanenia.champman16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    /**
     * The request code the activity passes when it starts the sign-in resolution.
     */
    private static final int RC_SIGN_IN = 65456464;

    @Before
    public void reset() {
        GoogleApiClient.setSignedIn(false);
        Games.Leaderboards.submitted.clear();
        Games.Achievements.unlocked.clear();
    }

    private static SharedPreferences signInPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GPS_SIGN_IN", Context.MODE_PRIVATE);
    }

    @Test
    public void firstLaunchAsksToSignInThenScreensScoresAndUnlocksReachGames() {
        GameActivity game = GameHost.launch().get();
        // On a first launch, with no preference stored, the flag is set and the resolution is
        // started for a result.
        assertTrue(signInPrefs().getBoolean("AUTO_FLAG", false));
        assertEquals(RC_SIGN_IN, shadowOf(game).getLastIntentSenderRequest().requestCode);

        GoogleApiClient.setSignedIn(true);
        GameHost.deliverResult(game, RC_SIGN_IN, Activity.RESULT_OK, null);
        // Runs the queued connection callbacks; only after them is the client connected and the
        // flag removed.
        GameHost.idle();
        assertTrue(game.mGoogleClient.isConnected());
        assertFalse(signInPrefs().contains("AUTO_FLAG"));
        // Taken off the queue so the next getNextStartedActivityForResult returns the leaderboard
        // screen.
        shadowOf(game).getNextStartedActivityForResult(); // the sign-in screen

        DemoRenderer renderer = GameHost.renderer(game);
        renderer.javaOpenLeaderboard("868416");
        ShadowActivity.IntentForResult board = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(777, board.requestCode);
        assertEquals("868416", board.intent.getStringExtra(Games.EXTRA_ID));
        renderer.javaGetAchievement("any");
        assertEquals(45678, shadowOf(game).getNextStartedActivityForResult().requestCode);
        renderer.javaSubmitScore("868416", 1200);
        renderer.javaSubmitAchievement("first_title");
        // A submission is recorded as "leaderboard id, space, score".
        assertEquals(Arrays.asList("868416 1200"), Games.Leaderboards.submitted);
        assertEquals(Arrays.asList("first_title"), Games.Achievements.unlocked);
    }

    @Test
    public void aLaterLaunchWithTheFlagSetDoesNotConnect() {
        signInPrefs().edit().putBoolean("AUTO_FLAG", true).commit();
        GameActivity game = GameHost.launch().get();
        // With the flag set, no resolution is started and the client neither connects nor is
        // connecting.
        assertNull(shadowOf(game).getLastIntentSenderRequest());
        assertFalse(game.mGoogleClient.isConnecting() || game.mGoogleClient.isConnected());
    }

    @Test
    public void aSignedInLaunchClearsTheFlag() {
        GoogleApiClient.setSignedIn(true);
        GameActivity game = GameHost.launch().get();
        assertTrue(game.mGoogleClient.isConnected());
        assertFalse(signInPrefs().contains("AUTO_FLAG"));
    }

    @Test
    public void theSignInScreenStartsOnceAndOnlyItsSuccessReconnects() {
        GameActivity game = GameHost.launch().get();
        ShadowActivity.IntentSenderRequest first = shadowOf(game).getLastIntentSenderRequest();
        game.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                PendingIntent.getActivity(game, 0, new Intent(GoogleApiClient.ACTION_SIGN_IN), PendingIntent.FLAG_IMMUTABLE)));
        // A second SIGN_IN_REQUIRED failure while a resolution is open starts no new one.
        assertSame(first, shadowOf(game).getLastIntentSenderRequest());

        GameHost.deliverResult(game, RC_SIGN_IN, Activity.RESULT_CANCELED, null);
        GameHost.deliverResult(game, RC_SIGN_IN, GamesActivityResultCodes.RESULT_SIGN_IN_FAILED, null);
        // Cancelled and failed results leave the client idle; only RESULT_OK starts connecting
        // again.
        assertFalse(game.mGoogleClient.isConnecting());
        GameHost.deliverResult(game, RC_SIGN_IN, Activity.RESULT_OK, null);
        assertTrue(game.mGoogleClient.isConnecting());
    }

    @Test
    public void screensConnectFirstAndAReconnectResultSignsOut() {
        GameActivity game = GameHost.launch().get();
        GameHost.deliverResult(game, RC_SIGN_IN, Activity.RESULT_CANCELED, null);
        shadowOf(game).getNextStartedActivityForResult(); // the sign-in screen
        DemoRenderer renderer = GameHost.renderer(game);
        renderer.javaSubmitScore("868416", 5);
        renderer.javaSubmitAchievement("a");
        renderer.javaOpenLeaderboard("868416");
        // While signed out, these calls start a connection and do nothing else: no screen opens
        // and nothing is submitted.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertTrue(game.mGoogleClient.isConnecting());
        assertTrue(Games.Leaderboards.submitted.isEmpty() && Games.Achievements.unlocked.isEmpty());

        GoogleApiClient.setSignedIn(true);
        GameHost.idle();
        // The preference is cleared so that the flag asserted below can only come from the
        // reconnect result.
        signInPrefs().edit().clear().commit();
        GameHost.deliverResult(game, 777, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        // RESULT_RECONNECT_REQUIRED from the leaderboard screen disconnects the client and sets
        // the flag.
        assertFalse(game.mGoogleClient.isConnected());
        assertTrue(signInPrefs().getBoolean("AUTO_FLAG", false));
        renderer.javaGetAchievement("a");
        GameHost.idle();
        signInPrefs().edit().clear().commit();
        GameHost.deliverResult(game, 45678, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        // The same result from the achievements screen, 45678, also sets the flag.
        assertTrue(signInPrefs().getBoolean("AUTO_FLAG", false));
    }
}
