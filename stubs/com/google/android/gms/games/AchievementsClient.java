// Stand-in for Play Games' AchievementsClient: achievements are kept in the app's SharedPreferences "play_games"
// (key "achievement_unlocked:<id>", a boolean, and "achievement_steps:<id>", an int).
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final SharedPreferences prefs;

    AchievementsClient(Context context) {
        prefs = context.getSharedPreferences("play_games", Context.MODE_PRIVATE);
    }

    public void unlock(String id) {
        prefs.edit().putBoolean("achievement_unlocked:" + id, true).apply();
    }

    // The number of steps that completes an achievement lives on the game's server, so only the steps are kept.
    public void increment(String id, int steps) {
        String key = "achievement_steps:" + id;
        // Steps add up with no cap and never set the unlocked flag; the real client unlocks the
        // achievement when it reaches the total.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + steps).apply();
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
