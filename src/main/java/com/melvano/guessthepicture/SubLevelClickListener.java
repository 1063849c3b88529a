/*
 * Holds the sub-level screen, its list of items and a ClickBlocker, and declares no methods of its
 * own. The listener owns one blocker, so quick taps on different items of the same grid share one
 * 1-second window.
 */
package com.melvano.guessthepicture;

import java.util.ArrayList;

/**
 * The sub-level click listener; SubLevelGridAdapter's holders read its fields to open a puzzle.
 */
public class SubLevelClickListener implements SubLevelGridAdapter.OnItemClickListener {

    public final SubLevelsActivity activity;
    public final ArrayList<SubLevelItem> subLevelList;
    public ClickBlocker blocker;

    public SubLevelClickListener(SubLevelsActivity activity, ArrayList<SubLevelItem> subLevelList) {
        this.activity = activity;
        this.subLevelList = subLevelList;
        blocker = new ClickBlocker();
    }
}
