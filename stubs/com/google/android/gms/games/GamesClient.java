// Stand-in for Play Games' GamesClient: nothing here pops up (there is no game server to announce anything), so
// the popup view is only accepted.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    GamesClient() {
    }

    public Task<Void> setViewForPopups(View view) {
        return Tasks.forResult(null);
    }
}
