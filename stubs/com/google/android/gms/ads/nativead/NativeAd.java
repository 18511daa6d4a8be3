// Stand-in for the Google Mobile Ads SDK, which cannot be had here: no ad is ever filled.
// No instance is ever made: no native ad is delivered.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
