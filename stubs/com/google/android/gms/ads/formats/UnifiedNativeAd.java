// Stand-in for Google Mobile Ads' UnifiedNativeAd: a plain test native ad holding its assets.
package com.google.android.gms.ads.formats;

/**
 * This class is concrete here with a public constructor, unlike the real abstract class; it has no
 * destroy(), images list or media content.
 */
public class UnifiedNativeAd {

    public final String headline;
    public final String body;
    public final String callToAction;
    public final NativeAd.Image icon;
    public final String price;
    public final String store;
    public final Double starRating;
    public final String advertiser;

    public UnifiedNativeAd(String headline, String body, String callToAction, NativeAd.Image icon,
                           String price, String store, Double starRating, String advertiser) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
        this.price = price;
        this.store = store;
        this.starRating = starRating;
        this.advertiser = advertiser;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public String getPrice() {
        return price;
    }

    public String getStore() {
        return store;
    }

    public Double getStarRating() {
        return starRating;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
