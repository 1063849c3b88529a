// Stand-in for Google Mobile Ads' RewardedAd: loads at once; show() gives its reward (1) and closes, using it up.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    public final Context context;
    public final String adUnitId;
    public final RewardItem reward = new RewardItem("reward", 1);
    public boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        loaded = true;
        callback.onRewardedAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            return;
        }
        loaded = false;
        // The reward and the close come at once here, with no onRewardedAdOpened first, as the
        // real ad gives.
        callback.onUserEarnedReward(reward);
        callback.onRewardedAdClosed();
    }
}
