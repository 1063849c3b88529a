// Stand-in for Google Mobile Ads' AdSize: a banner size in dp (width -1 is the full width).
package com.google.android.gms.ads;

public class AdSize {

    /**
     * The height is fixed at 50 dp here; the real smart banner's height is automatic and depends
     * on the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
