// Stand-in for the Facebook Audience Network SDK, which cannot be had here: no ad is ever filled.
// A plain empty layout.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }

    public void setIconColor(int iconColor) {
    }

    public void setSingleIcon(boolean singleIcon) {
    }

    public void setIconSizeDp(int iconSizeDp) {
    }
}
