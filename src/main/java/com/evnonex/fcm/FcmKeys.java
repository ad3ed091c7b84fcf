package com.evnonex.fcm;

/**
 * Keys shared by the push messages, the start screen and the home screen.
 */
public class FcmKeys {
	// Extras of a promotion push: the promoted app's package and the URL of its image.
	public static final String KEY_PACKAGE_NAME = "package_name";
	public static final String KEY_PACKAGE_URL = "package_url";
	// Preferences file that keeps the promoted package until it is installed.
	public static final String PREFS_NAME = "fcm_prefs";
	public static final String adUnitKey = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
}
