package com.evnonex.photoeffects.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnonex.photoeffects.utils.CrossPromotion;

/**
 * Registered by FirstActivity for package installs; each one may be the promoted app.
 */
public class AppInstalledReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new CrossPromotion(context).crossPromotion();
	}
}
