/*
 * Thin wrappers over the app's Google Analytics Tracker for screen views and events; the
 * resource-id overloads resolve their strings and delegate to the String versions.
 */
package com.telnerex.tlifeandroid.utils;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telnerex.tlifeandroid.MyApplication;

public class TrackingUtils {

	
	public static void trackScreen(Application application, String screenPath) {
		
		// The cast requires the given Application to be a MyApplication; any other type throws
		// ClassCastException.
		Tracker t = ((MyApplication) application).getTracker();

		// The screen name is set on the tracker itself, so later hits from it also carry this name
		// until it is changed.
		t.setScreenName(screenPath);
	    t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	public static void trackScreen(Application application, int idScreen) {
		String screenPath = application.getString(idScreen);
		trackScreen(application, screenPath);
	}
	
	public static void trackEvent(Application application, String eventCategory, String eventAction) {
		Tracker t = ((MyApplication) application).getTracker();

	    t.send(new HitBuilders.EventBuilder()
	        .setCategory(eventCategory)
	        .setAction(eventAction)
	        .build());
	}
	
	public static void trackEvent(Application application, int idEventCategory, int idEventAction) {
		String eventCategory = application.getString(idEventCategory);
		String eventAction = application.getString(idEventAction);
		trackEvent(application, eventCategory, eventAction);
	}
}
