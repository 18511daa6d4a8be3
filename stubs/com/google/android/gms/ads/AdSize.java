// Stand-in for the Google Mobile Ads SDK, which cannot be had here: no ad is ever filled.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    public AdSize(int width, int height) {
    }
}
