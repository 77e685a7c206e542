/*
 * Reports whether the device has an active network that is connected or still connecting, and logs
 * the outcome at debug level.
 */
package com.telnerex.tlifeandroid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkUtils {

	private static final String TAG = NetworkUtils.class.getName();

	public static boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null active network means there is no connection at all, while a network that is still
		// connecting already counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			Log.d(TAG, "isonline: true");
			return true;
		}
		Log.d(TAG, "isonline: false");
		return false;
	}
}
