// Stand-in for Google Mobile Ads' InterstitialAd: loads at once; show() closes it at once (onAdClosed).
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public Context context;
    public String adUnitId;
    public AdListener adListener;
    public boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    // A shown ad is used up until it is loaded again.
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            // No onAdOpened comes first here, unlike the real ad, which reports opening before the
            // user closes it.
            adListener.onAdClosed();
        }
    }
}
