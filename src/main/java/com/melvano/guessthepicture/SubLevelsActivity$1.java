package com.melvano.guessthepicture;

import java.util.ArrayList;

/**
 * The sub-level click listener; SubLevelGridAdapter's holders read its fields to open a puzzle.
 */
public class SubLevelsActivity$1 implements SubLevelGridAdapter.OnItemClickListener {

    public final SubLevelsActivity this$0;
    public final ArrayList<SubLevelItem> val$subLevelList;
    public ClickBlocker blocker;

public SubLevelsActivity$1 (SubLevelsActivity activity, ArrayList<SubLevelItem> subLevelList) {
    this$0 = activity;
    val$subLevelList = subLevelList;
    blocker = new ClickBlocker();
}
}
