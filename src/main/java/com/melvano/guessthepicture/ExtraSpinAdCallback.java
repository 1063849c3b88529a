/*
 * Rewarded-ad callback for the wheel's extra spin. When a reward is earned it puts the spin dialog
 * back into its ready-to-spin state and turns off further offers. When the ad closes it replaces
 * App's rewarded ad with a newly loaded one. It reaches both the dialog and App through the
 * SpinAnimationListener it was built with.
 */
package com.melvano.guessthepicture;

import android.view.View;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

public class ExtraSpinAdCallback extends RewardedAdCallback {

    public final SpinAnimationListener animationListener;

    /**
     * A fresh ad is requested after each close, because a shown rewarded ad cannot be shown again.
     */
    public void onRewardedAdClosed() {
        animationListener.app.setRewardedAdForSpin(animationListener.app
                .createAndLoadRewardedAdForSpin());
    }

    /**
     * Hides the previous result and the video button, enables the spin button again and asks for a
     * spin, so the next tap starts a new rotation.
     */
    public void onUserEarnedReward(RewardItem reward) {
        animationListener.dialog.hintResultLayout.setVisibility(View.INVISIBLE);
        // Clearing the flag stops the next spin's end from offering yet another video.
        animationListener.dialog.extraSpinAvailable = false;
        animationListener.dialog.spinBtn.setEnabled(true);
        animationListener.dialog.extraSpinBtn.setVisibility(View.INVISIBLE);
        animationListener.dialog.instructionsTv.setText("Spin the wheel and get a prize");
    }

    public ExtraSpinAdCallback(SpinAnimationListener animationListener) {
        this.animationListener = animationListener;
    }
}
