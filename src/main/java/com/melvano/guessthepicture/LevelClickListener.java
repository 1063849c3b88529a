/*
 * Carries the levels screen and a click blocker so the adapter's row click handler can reach both.
 */
package com.melvano.guessthepicture;

public class LevelClickListener implements LevelListAdapter.OnItemClickListener {

    public final LevelsActivity activity;
    public ClickBlocker blocker;

    public LevelClickListener(LevelsActivity activity) {
        this.activity = activity;
        blocker = new ClickBlocker();
    }
}
