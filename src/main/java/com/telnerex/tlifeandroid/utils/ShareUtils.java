/*
 * Shares an article through an Android chooser, after logging the share to Google Analytics and to
 * Adobe. It asks the package manager for each activity that accepts plain-text ACTION_SEND. For
 * each activity whose package or class name contains a requested app name, it builds an intent
 * aimed at that package, with extras shaped for that network. The first built intent becomes the
 * chooser's main target and the rest are offered as initial intents. Any exception is logged and
 * swallowed, so a failed share shows no chooser and tells the caller nothing.
 */
package com.telnerex.tlifeandroid.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.util.Log;

import com.telnerex.tlifeandroid.MyApplication;
import com.telnerex.tlifeandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

	public static String TAG = ShareUtils.class.getName();
	
    public static void share(Context context,List<String> nameApps,
    		String textoFacebook, String textoTwitter, String textoWhatsapp,
    		String titulo, String text, String url, String imageUrl) {
    	try {
    		
    		TrackingUtils.trackEvent((Application) MyApplication.getAppContext(), R.string.categoria_social, R.string.accion_share);
    		// The network name is passed empty, so the Adobe link hit carries only the Twitter
    		// text as shared content.
    		TrackingHelperOmniture.sendShareRRSS("", textoTwitter);
    		
    		List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			// Flag 0 applies no filtering; an empty result skips everything below, so no chooser
			// appears.
			List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
			Log.d(TAG, "resInfo " + resInfo);
			if (!resInfo.isEmpty()){
			    for (ResolveInfo info : resInfo) {
			    	// Each requested name is tested against each resolved activity, so one
			    	// activity that matches two names yields two intents.
			    	for (String app : nameApps) {
				        Intent targetedShare = new Intent(Intent.ACTION_SEND);
				        targetedShare.setType("text/plain");
				        Log.d(TAG, "info.activityInfo.packageName.toLowerCase() " + info.activityInfo.packageName.toLowerCase());
						Log.d(TAG, " info.activityInfo.name.toLowerCase() " + info.activityInfo.name.toLowerCase());

				        // Only the activity's names are lowercased here, so entries in nameApps
				        // must already be lowercase to match.
				        if ( info.activityInfo.packageName.toLowerCase().contains(app) || info.activityInfo.name.toLowerCase().contains(app) ) {
				        	
				        	if (app.toLowerCase().contains("facebook")) {
			        			targetedShare.putExtra("URL", url);
								targetedShare.putExtra(Intent.EXTRA_TEXT, url);
								targetedShare.putExtra(Intent.EXTRA_SUBJECT, url);
							} else if (app.toLowerCase().contains("instapaper")){
			        			targetedShare.putExtra("URL", url);
							}  else if (app.toLowerCase().contains("whatsapp")){
			        			targetedShare.putExtra("URL", url);
								targetedShare.putExtra(Intent.EXTRA_SUBJECT, textoWhatsapp);
								targetedShare.putExtra(Intent.EXTRA_TEXT, url);
							}  else if (app.toLowerCase().contains("twitter")){
			        			// Twitter gets a lowercase "url" extra, and its text is the tweet
			        			// followed by the link and the app handle.
			        			targetedShare.putExtra("url", url);
			        			targetedShare.putExtra(Intent.EXTRA_TEXT, textoTwitter + " " + url + " @LifeApp");
							} else {
								// otras
			        			targetedShare.putExtra("URL", url);
								targetedShare.putExtra(Intent.EXTRA_SUBJECT, titulo);
								targetedShare.putExtra(Intent.EXTRA_TEXT, text + " " + url);
							}
				        	
				        	// Restricts the intent to the matched app's package, so it resolves
				        	// only to that app.
				        	targetedShare.setPackage(info.activityInfo.packageName);
				            targetedShareIntents.add(targetedShare);
				        }
				    }
			    }
			    
			    // Without a matched app the chooser offers every target with the title, text and url.
			    if (targetedShareIntents.isEmpty()) {
			    	share.putExtra(Intent.EXTRA_SUBJECT, titulo);
			    	share.putExtra(Intent.EXTRA_TEXT, text + " " + url);
			    	targetedShareIntents.add(share);
			    }
			    // remove(0) makes the first intent the chooser's base target; whatever remains is
			    // attached as EXTRA_INITIAL_INTENTS.
			    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app");
			    // NEW_TASK is required when the given context is not an Activity, because Android
			    // refuses to start an activity from such a context without it.
			    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
			    context.startActivity(chooserIntent);
			}
            
    	} catch (Exception e) {
    		Log.d(TAG, "" + e.getMessage());
    	}
    }
    
}
