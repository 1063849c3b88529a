package com.melvano.guessthepicture;

import android.view.View;

public class SubLevelsBackClickListener implements View.OnClickListener {

    public final SubLevelsActivity activity;

    /**
     * The back button behaves like the system back key.
     */
    public void onClick(View view) {
        activity.onBackPressed();
    }

    public SubLevelsBackClickListener(SubLevelsActivity activity) {
        this.activity = activity;
    }
}
