/*
 * Stand-in for the Games API of Google Play services, a service that is not rebuilt here: scores
 * and achievement steps are only logged.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    static final String TAG = "Games";

    public static final Object API = new Object();
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static final class Leaderboards {
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.i(TAG, "submitScore " + leaderboardId + " " + score);
        }
    }

    public static final class Achievements {
        public static void setSteps(GoogleApiClient client, String achievementId, int numSteps) {
            Log.i(TAG, "setSteps " + achievementId + " " + numSteps);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }
}
