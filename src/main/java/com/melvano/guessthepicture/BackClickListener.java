/*
 * Click listener that sends any tap to the given activity's onBackPressed. WebViewActivity wires
 * it to its back button, so that button acts like the system back key.
 */
package com.melvano.guessthepicture;

import android.app.Activity;
import android.view.View;

public class BackClickListener implements View.OnClickListener {

    public final Activity activity;

    /**
     * The back button behaves like the system back key.
     */
    public void onClick(View view) {
        activity.onBackPressed();
    }

    public BackClickListener(Activity activity) {
        this.activity = activity;
    }
}
