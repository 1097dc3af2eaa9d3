/*
 * The client is ignored, so these calls work without a connection, unlike Play Games, which needs
 * a connected client.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Games: the screens are intents naming the screen and id; submitted scores
 * and unlocked achievements are kept for a test to read.
 */
public final class Games {
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
    public static final String ACTION_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";
    public static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    public static final String EXTRA_ID = "id";

    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final AchievementsApi Achievements = new AchievementsApi();

    public static class LeaderboardsApi {
        public final List<String> submitted = new ArrayList<String>();

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent(ACTION_LEADERBOARD).putExtra(EXTRA_ID, leaderboardId);
        }

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            submitted.add(leaderboardId + " " + score);
        }
    }

    public static class AchievementsApi {
        public final List<String> unlocked = new ArrayList<String>();

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_ACHIEVEMENTS);
        }

        public void unlock(GoogleApiClient client, String id) {
            unlocked.add(id);
        }
    }
}
