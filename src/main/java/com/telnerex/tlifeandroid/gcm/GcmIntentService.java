/*
 * Base service for incoming pushes. On the worker thread that IntentService provides, it asks
 * GoogleCloudMessaging for the message type. Only data messages with non-empty extras are passed
 * to the subclass's sendNotification; other types are only logged.
 */
package com.telnerex.tlifeandroid.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Handles the pushes that GcmBroadcastReceiver hands on: each message is passed to
 * sendNotification.
 */
public abstract class GcmIntentService extends IntentService {

	protected String TAG = getClass().getName();
	protected NotificationManager notificationManager;

	public GcmIntentService() {
		// The name labels the IntentService worker thread.
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);
		Log.d(TAG, "push recibido: " + messageType);
		if (extras != null && !extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			sendNotification(extras);
		}
	}

	protected abstract void sendNotification(Bundle msg);
}
