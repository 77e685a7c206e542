/*
 * Wraps the view_loader layout, inflated and added as this layout's child in its single
 * constructor; setTextColor recolors that layout's title text.
 */
package com.telnerex.tlifeandroid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerex.tlifeandroid.R;

public class LoaderView extends RelativeLayout {

	public LoaderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		//inflate the xml layout/view
			
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.view_loader, null);
		
		addView(v);
	
	}
	
	public void setTextColor(int color) {
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setTextColor(color);
	}

}
