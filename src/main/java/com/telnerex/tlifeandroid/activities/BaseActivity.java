/*
 * Serves as the common parent of the app's screens. onCreate stores the activity as ctx and its
 * class name as TAG for the logging helpers. onResume and onPause keep
 * AppSingleton.activityVisible in step with whether a screen is in front. A single progress dialog
 * field is created lazily and reused by showLoading and dismissed by both hideLoading overloads.
 */
package com.telnerex.tlifeandroid.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.R;

public class BaseActivity extends ActionBarActivity {

	/**
	 * Lets anonymous callbacks in subclasses reach the activity, since this inside them refers to
	 * the callback.
	 */
	protected Activity ctx;

	protected ProgressDialog progress;
	
	protected String TAG;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		TAG = this.getClass().getName();
	}

	public void onResume() {
		super.onResume();
		AppSingleton.getInstance().activityVisible = true;
	}

	public void onPause() {
		super.onPause();
		AppSingleton.getInstance().activityVisible = false;
	}
	
	public void debug(String msg) {
		Log.d(TAG, msg);
	}
	public void d(String msg) {
		debug(msg);
	}
	public void error(String msg) {
		Log.e(TAG, msg);
	}
	public void e(String msg) {
		Log.e(TAG, msg);
	}
	public void error(Throwable err) {
		Log.e(TAG, Log.getStackTraceString(err));
	}

	/**
	 * Creates a separate dialog that is not stored in the progress field; the caller must dismiss
	 * the returned one, because hideLoading does not touch it.
	 */
	public ProgressDialog showProgress(int message) {
		ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage(getResources().getString(message));
		progress.show();
		return progress;
	}
	
	public void hideLoading(boolean showroot, int idRoot) {
		if (progress != null)
			progress.dismiss();
		if(showroot){
			showRootView(idRoot);
		}
	}

	public void showRootView(int id) {
		View layoutMain  = findViewById(id);
		if(layoutMain != null)
			layoutMain.setVisibility(View.VISIBLE);
	}
	
	public void hideRootView(int id) {
		// INVISIBLE hides the view but keeps its space in the layout.
		View layoutMain  = findViewById(id);
		if(layoutMain != null)
			layoutMain.setVisibility(View.INVISIBLE);		
	}
	
	public void hideLoading() {
		if (progress != null)
			progress.dismiss();
	}
	
	/**
	 * The dialog is created once and then reused. Its background and custom layout are applied
	 * after show(), so the custom layout replaces the one the dialog installs when it is first
	 * shown.
	 */
	public void showLoading(boolean cancelable) {
		if(progress == null){
			progress = new ProgressDialog(this);
		}
		progress.setIndeterminate(true);
		progress.setCancelable(cancelable);
		progress.show();
		progress.getWindow().setBackgroundDrawableResource(R.color.transparente);
		progress.setContentView(R.layout.progress_dialog);
	}
	
}
