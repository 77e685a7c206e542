package com.telnerex.tlifeandroid.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Keeps the push registration id in the preferences and registers for one when none is stored.
 */
public abstract class GCMManager {

	private static final String TAG = GCMManager.class.getName();
	private static final String PREFERENCES = "GCMPreferences";
	private static final String PROPERTY_REG_ID = "registration_id";

	protected Activity context;
	private String senderId;

	public GCMManager(Activity context, String senderId) {
		this.context = context;
		this.senderId = senderId;
	}

	/**
	 * Called at start: without a stored id, asks for one off the main thread, stores it and hands
	 * it to the backend.
	 */
	public void registrar() {
		if (getRegistrationId().length() > 0)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String regId = GoogleCloudMessaging.getInstance(context).register(senderId);
					Log.d(TAG, "registrado en push: " + regId);
					storeRegistrationId(regId);
					sendRegistrationIdToBackend(regId);
				} catch (IOException e) {
					Log.d(TAG, "error registrando en push: " + e.getMessage());
				}
			}
		}).start();
	}

	public String getRegistrationId() {
		return getPreferences().getString(PROPERTY_REG_ID, "");
	}

	public void storeRegistrationId(String regId) {
		getPreferences().edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public void clearRegistrationId() {
		getPreferences().edit().remove(PROPERTY_REG_ID).commit();
	}

	public abstract void sendRegistrationIdToBackend(String regId);

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
