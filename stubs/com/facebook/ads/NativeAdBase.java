// Stand-in for the Facebook Audience Network SDK's NativeAdBase: base of native ads, with the
// component tags used to mark ad asset views (stored as the view's tag).
package com.facebook.ads;

import android.view.View;

public abstract class NativeAdBase implements Ad {
    public enum NativeComponentTag {
        AD_ICON, AD_TITLE, AD_BODY, AD_CALL_TO_ACTION;

        public static void tagView(View view, NativeComponentTag tag) {
            view.setTag(tag);
        }
    }
}
