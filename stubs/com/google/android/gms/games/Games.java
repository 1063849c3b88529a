// Stand-in for Play Games' Games entry point: hands out the local clients (the account is not needed locally).
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    private Games() {
    }

    public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient(context);
    }

    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        return new AchievementsClient(context);
    }

    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account) {
        return new SnapshotsClient(context);
    }
}
