// Stand-in for the Google Mobile Ads SDK, which cannot be had here: no ad is ever filled.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
