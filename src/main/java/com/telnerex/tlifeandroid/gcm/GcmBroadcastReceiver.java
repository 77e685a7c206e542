/*
 * Turns each received push intent into an explicit one aimed at EpaGCMIntentService in this
 * package and starts that service with it. The extras go along unchanged, so the service reads the
 * message from them.
 */
package com.telnerex.tlifeandroid.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives com.google.android.c2dm.intent.RECEIVE and starts EpaGCMIntentService with it.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setComponent(new ComponentName(context.getPackageName(), EpaGCMIntentService.class.getName()));
		context.startService(intent);
	}
}
