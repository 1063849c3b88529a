// Stand-in for Google Mobile Ads' AdLoader: hands over placeholder native ads one by one on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    public final String adUnitId;
    public final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
    public final AdListener adListener;
    public int pending;

    public AdLoader(String adUnitId, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener,
                    AdListener adListener) {
        this.adUnitId = adUnitId;
        this.nativeAdListener = nativeAdListener;
        this.adListener = adListener;
    }

    // Loading until the last ad is handed over; the count drops before each hand-over, so the
    // listener sees isLoading() false at the last ad.
    public boolean isLoading() {
        return pending > 0;
    }

    /**
     * The request is ignored and adListener is never called, so no load fails here; the real
     * loader fetches ads for the ad unit and reports failures to AdListener. A count of 3 posts
     * Test ad 1 to Test ad 3.
     */
    public void loadAds(AdRequest request, int count) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (int i = 1; i <= count; i++) {
            final int number = i;
            pending++;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pending--;
                    final Drawable icon = new ColorDrawable(Color.GRAY);
                    UnifiedNativeAd ad = new UnifiedNativeAd("Test ad " + number,
                            "A plain test ad.", "Open", new NativeAd.Image() {
                                @Override
                                public Drawable getDrawable() {
                                    return icon;
                                }
                            }, "Free", "Test store", 4.0, "Test advertiser");
                    if (nativeAdListener != null) {
                        nativeAdListener.onUnifiedNativeAdLoaded(ad);
                    }
                }
            });
        }
    }

    public static class Builder {

        public final Context context;
        public final String adUnitId;
        public UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
        public AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, nativeAdListener, adListener);
        }
    }
}
