/*
 * Click listener for the extra-spin button, created at a spin's end. It keeps that
 * SpinAnimationListener so that the ad, and the callback it builds, act on the same dialog.
 */
package com.melvano.guessthepicture;

import android.view.View;

public class ExtraSpinClickListener implements View.OnClickListener {

    public final SpinAnimationListener animationListener;

    /**
     * Shows the rewarded video that grants one more spin.
     */
    public void onClick(View v) {
        animationListener.setupAndShowVideoAd();
    }

    public ExtraSpinClickListener(SpinAnimationListener animationListener) {
        this.animationListener = animationListener;
    }
}
