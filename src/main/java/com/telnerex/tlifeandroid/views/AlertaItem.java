/*
 * Shows one on/off row for the user's news-notification setting and saves each toggle to the
 * server. inicializar must run first: it takes the hosting BaseActivity from the context, sets the
 * label and check image from its arguments, and attaches the click listener that calls doClick.
 * doClick changes the row and the shared user's boolean_news_notification string right away, then
 * sends the whole user through RestServices.updateUser. If that request fails, the callback flips
 * both back so the row and the shared user agree again.
 */
package com.telnerex.tlifeandroid.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.activities.BaseActivity;
import com.telnerex.tlifeandroid.model.User;
import com.telnerex.tlifeandroid.services.RestServices;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AlertaItem extends RelativeLayout {

	/**
	 * Mirrors whether the check image is shown. Both doClick and the failure callback flip it, so
	 * it holds the last requested state rather than the last saved one.
	 */
	public boolean selected = true;	
	private boolean enabledItem;
	
	private BaseActivity activity;
	private ImageView switchAlerta;
	
	private boolean autoSwitch;

	public AlertaItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AlertaItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void inicializar(String nombreAlerta, boolean sel, boolean enabled) {
		// The cast assumes the view lives in a BaseActivity; any other context throws
		// ClassCastException here. doClick needs this reference later for showLoading and
		// hideLoading.
		activity = (BaseActivity) getContext();		
		enabledItem = enabled;		
		autoSwitch = false;
		Typeface font = Typeface.createFromAsset(getContext().getAssets(),
				"roboto-regular.ttf");

		TextView nombreAlert = (TextView) findViewById(R.id.nombre_alerta);
		nombreAlert.setTypeface(font);
		nombreAlert.setText(nombreAlerta);
		// A disabled row only greys its label here; doClick ignores every click while enabledItem
		// is false.
		if(!enabledItem) {
			nombreAlert.setTextColor(Color.parseColor("#DDDDDD"));
		}
		selected = sel;
		switchAlerta = (ImageView) findViewById(R.id.switch_alerta);
		if(selected)
			switchAlerta.setVisibility(View.VISIBLE);
		else
			switchAlerta.setVisibility(View.INVISIBLE);

		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doClick();
				
			}
		});

	}
	
	public void doClick() {
		if(enabledItem) {
			activity.showLoading(true);
			if(selected) {
				// lo deseleccionamos
				switchAlerta.setVisibility(View.INVISIBLE);
				AppSingleton.getInstance().getUser().boolean_news_notification = "false";

			}
			else {
				// lo seleccionamos
				switchAlerta.setVisibility(View.VISIBLE);
				AppSingleton.getInstance().getUser().boolean_news_notification = "true";

			}
			// Flipped before the request so the failure callback can undo it by flipping again:
			// for example, true becomes false here and goes back to true on error.
			selected = !selected;

			RestServices.updateUser(AppSingleton.getInstance().getUser().username, AppSingleton.getInstance().getUser().password, AppSingleton.getInstance().getUser().tokenFacebook, AppSingleton.getInstance().getUser(), new Callback<User>() {
				
				@Override
				public void success(User user, Response response) {
					activity.hideLoading();
					AppSingleton.getInstance().setUser(AppSingleton.getInstance().getUser());

					
				}
				
				@Override
				public void failure(RetrofitError error) {
					activity.hideLoading();
					selected = !selected;
						
						autoSwitch = true;
						
						if(selected) {
						// lo seleccionamos
							switchAlerta.setVisibility(View.VISIBLE);
						}
						else {
						// lo deseleccionamos
							switchAlerta.setVisibility(View.GONE);
						}
						
						if(selected) {
							AppSingleton.getInstance().getUser().boolean_news_notification = "true";
						}
						else {
							AppSingleton.getInstance().getUser().boolean_news_notification = "false";
						}

						Log.d("ERROR GUARDANDO USUARIO CON ALERTS: ", "" + error.getMessage());
					
				}
			});
		
		}
		


	}
}
