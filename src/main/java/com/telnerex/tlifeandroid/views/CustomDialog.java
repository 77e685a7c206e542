/*
 * Shows a title-less dialog with one message, given as a String or as a string resource id.
 * Tapping the message or touching outside closes it. Both constructors repeat the same steps,
 * calling requestWindowFeature before setContentView.
 */
package com.telnerex.tlifeandroid.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerex.tlifeandroid.R;

public class CustomDialog extends Dialog implements View.OnClickListener {
	TextView mTexto;
	RelativeLayout layout;

	public CustomDialog(Context context, String text) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		mTexto = (TextView) findViewById(R.id.texto_dialogo);
		mTexto.setText(text);
		mTexto.setOnClickListener(this);

		setCanceledOnTouchOutside(true);
	}

	/**
	 * This overload calls setText(int), so text must be a string resource id, not a number to
	 * display.
	 */
	public CustomDialog(Context context, int text) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		mTexto = (TextView) findViewById(R.id.texto_dialogo);
		mTexto.setText(text);
		mTexto.setOnClickListener(this);

		setCanceledOnTouchOutside(true);	
	}

	public void onClick(View v) {
		dismiss();
	}
}
