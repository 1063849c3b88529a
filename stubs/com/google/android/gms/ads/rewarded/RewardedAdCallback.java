// Stand-in for Google Mobile Ads' RewardedAdCallback.
package com.google.android.gms.ads.rewarded;

/**
 * This lacks the real callback's onRewardedAdOpened and onRewardedAdFailedToShow.
 */
public abstract class RewardedAdCallback {

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdClosed() {
    }
}
