// Stand-in for the Google Mobile Ads SDK, which cannot be had here: no ad is ever filled.
package com.google.android.gms.ads;

public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
