package com.melvano.guessthepicture;

import android.view.View;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

public class SpinWheelDialog$4$2 extends RewardedAdCallback {

    public final SpinWheelDialog$4 this$1;

    /**
     * A fresh ad is requested after each close, because a shown rewarded ad cannot be shown again.
     */
    public void onRewardedAdClosed() {
        this$1.app.setRewardedAdForSpin(this$1.app
                .createAndLoadRewardedAdForSpin());
    }

    public void onUserEarnedReward(RewardItem reward) {
        this$1.this$0.hintResultLayout.setVisibility(View.INVISIBLE);
        // Clearing the flag stops the next spin's end from offering yet another video.
        this$1.this$0.extraSpinAvailable = false;
        this$1.this$0.spinBtn.setEnabled(true);
        this$1.this$0.extraSpinBtn.setVisibility(View.INVISIBLE);
        this$1.this$0.instructionsTv.setText("Spin the wheel and get a prize");
    }

public SpinWheelDialog$4$2 (SpinWheelDialog$4 animationListener) {
    super();
    this$1 = animationListener;
}
}
