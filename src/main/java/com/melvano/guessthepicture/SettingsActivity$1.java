package com.melvano.guessthepicture;

import android.view.View;

public class SettingsActivity$1 implements View.OnClickListener {

    public final SettingsActivity this$0;

    /**
     * The back button behaves like the system back key.
     */
    public void onClick(View view) {
        this$0.onBackPressed();
    }

public SettingsActivity$1 (SettingsActivity activity) {
    this$0 = activity;
}
}
