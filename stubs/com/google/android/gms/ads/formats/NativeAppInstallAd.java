// Stand-in for the Google Mobile Ads SDK's NativeAppInstallAd: only used as a field type.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {
}
