package com.melvano.guessthepicture;

import android.view.View;

public class SpinWheelDialog$4$1 implements View.OnClickListener {

    public final SpinWheelDialog$4 this$1;

    /**
     * Shows the rewarded video that grants one more spin.
     */
    public void onClick(View v) {
        this$1.setupAndShowVideoAd();
    }

public SpinWheelDialog$4$1 (SpinWheelDialog$4 animationListener) {
    super();
    this$1 = animationListener;
}
}
