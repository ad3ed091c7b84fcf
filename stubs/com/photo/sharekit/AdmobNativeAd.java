// Stand-in for the share kit's AdmobNativeAd helper: loads a native ad through the ads stand-in and
// shows its headline as plain text in the given container.
package com.photo.sharekit;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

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
                .forUnifiedNativeAd(ad -> {
                    container.removeAllViews();
                    TextView headline = new TextView(context);
                    headline.setText(ad.getHeadline());
                    container.addView(headline);
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }
}
