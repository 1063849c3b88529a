// Stand-in for Google Mobile Ads' AdRequest: a plain request for a test ad.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * Builds an empty request here; the real builder also takes keywords and other targeting.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
