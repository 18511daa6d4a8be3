// Stand-in for the Facebook Audience Network SDK, which cannot be had here: no ad is ever filled.
// A plain empty layout, usable in a layout XML.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void destroy() {
    }
}
