// Stand-in for the share kit's AdmobAds helper: loads one native ad through the ads stand-in on
// construction and shows its headline as plain text when asked.
package com.photo.sharekit;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdmobAds {
    private UnifiedNativeAd nativeAd;

    public AdmobAds(Context context, String adUnitId) {
        new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(ad -> nativeAd = ad)
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public boolean isAdLoaded() {
        return nativeAd != null;
    }

    public void showNativeAd(LinearLayout container) {
        container.removeAllViews();
        if (nativeAd != null) {
            showHeadline(container, nativeAd);
        }
        container.setVisibility(View.VISIBLE);
    }

    /** Puts the ad's headline as plain text into the container, in place of what it held. */
    static void showHeadline(LinearLayout container, UnifiedNativeAd ad) {
        container.removeAllViews();
        TextView headline = new TextView(container.getContext());
        headline.setText(ad.getHeadline());
        container.addView(headline);
    }
}
