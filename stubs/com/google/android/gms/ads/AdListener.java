// Stand-in for the Google Mobile Ads SDK's AdListener: callbacks the app overrides; the defaults do nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
