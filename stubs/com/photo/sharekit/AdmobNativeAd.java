// Stand-in for the share kit's AdmobNativeAd helper: loads a native ad through the ads stand-in and
// shows its headline as plain text in the given container.
package com.photo.sharekit;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

public class AdmobNativeAd {
    private final Context context;
    private final LinearLayout container;
    private final String adUnitId;

    public AdmobNativeAd(Context context, LinearLayout container, String adUnitId) {
        this.context = context;
        this.container = container;
        this.adUnitId = adUnitId;
    }

    public void loadNativeAd() {
        new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(ad -> AdmobAds.showHeadline(container, ad))
                .build()
                .loadAd(new AdRequest.Builder().build());
    }
}
