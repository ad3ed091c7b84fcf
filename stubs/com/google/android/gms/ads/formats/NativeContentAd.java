// Stand-in for the Google Mobile Ads SDK's NativeContentAd: only used as a field type.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {
}
