/*
 * Checks whether the package saved from a promotion push is now installed. If it is, logs one
 * Firebase Analytics select-content event for it and deletes the saved name.
 */
package com.evnonex.photoeffects.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evnonex.fcm.FcmKeys;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reports once that the app promoted by a push has been installed, then forgets it.
 */
public class CrossPromotion {

	/**
	 * The context supplies both the preferences and the package manager.
	 */
	Context context;

	public CrossPromotion(Context context) {
		this.context = context;
	}

	public void crossPromotion() {
		SharedPreferences sharedPref = context.getSharedPreferences(FcmKeys.PREFS_NAME, Context.MODE_PRIVATE);
		String packageName = sharedPref.getString("appPackageNameFromFCM", null);
		// With no saved package there is nothing to report.
		if (packageName == null) {
			return;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Not installed yet: kept for a later check.
			return;
		}
		// The event carries the package as item id and "installed" as item name.
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_ID, packageName);
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, "installed");
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
		FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
		// Removing the entry after logging keeps later install broadcasts from reporting the same
		// package again.
		sharedPref.edit().remove("appPackageNameFromFCM").apply();
	}
}
