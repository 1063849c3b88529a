// Stand-in for Google Mobile Ads' banner AdView: once loaded it shows a plain grey placeholder labelled "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    public AdSize adSize;
    public String adUnitId;
    public AdListener adListener;
    public TextView label;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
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

    // Loads never fail: the placeholder is shown at once.
    public void loadAd(AdRequest request) {
        // The placeholder is built only once. Each later loadAd only fires onAdLoaded again, and
        // it does so synchronously inside this call, while the real view calls back later.
        if (label == null) {
            float density = getResources().getDisplayMetrics().density;
            int width = adSize.width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT
                    : (int) (adSize.width * density);
            label = new TextView(getContext());
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.BLACK);
            addView(label, new LayoutParams(width, (int) (adSize.height * density)));
            setBackgroundColor(Color.LTGRAY);
        }
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }
}
