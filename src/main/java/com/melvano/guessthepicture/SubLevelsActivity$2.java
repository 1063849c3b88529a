package com.melvano.guessthepicture;

import android.view.View;

public class SubLevelsActivity$2 implements View.OnClickListener {

    public final SubLevelsActivity this$0;

    /**
     * The back button behaves like the system back key.
     */
    public void onClick(View view) {
        this$0.onBackPressed();
    }

public SubLevelsActivity$2 (SubLevelsActivity activity) {
    this$0 = activity;
}
}
