// Stand-in for the Facebook Audience Network SDK's NativeAd: offline, a load always delivers this ad
// (posted to the main looper) with placeholder texts naming the placement; clicks do nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends NativeAdBase {
    private final String placementId;
    private final List<View> registeredViews = new ArrayList<>();
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public String getAdvertiserName() {
        return "Ad: " + placementId;
    }

    public String getAdBodyText() {
        return "Placeholder native ad for " + placementId + " (offline stand-in)";
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public boolean hasCallToAction() {
        return true;
    }

    /**
     * The adView, mediaView and iconView are ignored. The SDK tracks impressions and clicks on the
     * registered views, but here onAdClicked and onLoggingImpression never fire.
     */
    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView iconView,
            List<View> clickableViews) {
        unregisterView();
        for (View view : clickableViews) {
            view.setOnClickListener(v -> { });
        }
        registeredViews.addAll(clickableViews);
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
        }
        registeredViews.clear();
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        for (View view : registeredViews) {
            view.setOnTouchListener(touchListener);
        }
    }
}
