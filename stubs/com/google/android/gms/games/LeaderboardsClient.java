// Stand-in for Play Games' LeaderboardsClient: the best score per leaderboard is kept in the app's
// SharedPreferences "play_games" (key "leaderboard:<id>", a long).
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    private final SharedPreferences prefs;

    LeaderboardsClient(Context context) {
        prefs = context.getSharedPreferences("play_games", Context.MODE_PRIVATE);
    }

    public void submitScore(String leaderboardId, long score) {
        String key = "leaderboard:" + leaderboardId;
        // The higher score always wins, e.g. 50 then 30 leaves 50; real leaderboards may be set to
        // keep the lower one.
        if (!prefs.contains(key) || prefs.getLong(key, 0) < score) {
            prefs.edit().putLong(key, score).apply();
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }
}
