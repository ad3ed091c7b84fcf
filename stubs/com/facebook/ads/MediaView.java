// Stand-in for the Facebook Audience Network SDK's MediaView: an empty FrameLayout (inflated from
// XML); it plays nothing, so its listener is never called.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MediaViewListener listener) {
    }
}
