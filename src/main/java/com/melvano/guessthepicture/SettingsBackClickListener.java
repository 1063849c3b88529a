package com.melvano.guessthepicture;

import android.view.View;

public class SettingsBackClickListener implements View.OnClickListener {

    public final SettingsActivity activity;

    /**
     * The back button behaves like the system back key.
     */
    public void onClick(View view) {
        activity.onBackPressed();
    }

    public SettingsBackClickListener(SettingsActivity activity) {
        this.activity = activity;
    }
}
