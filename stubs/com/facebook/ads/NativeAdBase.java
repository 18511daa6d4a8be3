// Stand-in for the Facebook Audience Network SDK, which cannot be had here: no ad is ever filled.
// A load answers "no fill" to its listener; nothing is ever shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {

    private boolean destroyed;

    NativeAdBase(Context context, String placementId) {
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    // Answers on the main looper, as the SDK does.
    public void loadAd(final NativeLoadAdConfig loadAdConfig) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && loadAdConfig.adListener != null) {
                    loadAdConfig.adListener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void unregisterView() {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public void destroy() {
        destroyed = true;
    }

    public static class NativeAdLoadConfigBuilder {

        private NativeAdListener adListener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(adListener);
        }
    }

    public static class NativeLoadAdConfig {

        private final NativeAdListener adListener;

        private NativeLoadAdConfig(NativeAdListener adListener) {
            this.adListener = adListener;
        }
    }
}
