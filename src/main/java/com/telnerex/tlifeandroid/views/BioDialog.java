/*
 * Shows a title-less dialog with a heading and an editable field prefilled with the given bio,
 * using fonts loaded from assets. OK and Cancel both dismiss first and then call doOK with the
 * current text or doCancel. Both hooks are empty here, so a caller overrides them to act on the
 * result.
 */
package com.telnerex.tlifeandroid.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnerex.tlifeandroid.MyApplication;
import com.telnerex.tlifeandroid.R;

public class BioDialog extends Dialog {

	TextView mCabecera;
	EditText mBio;

	public BioDialog(Context context, String bio) {
		super(context);

		Typeface fontRobotoRegular = Typeface.createFromAsset( MyApplication.getAppContext().getAssets(), "roboto-regular.ttf");
		Typeface fontRobotoslab = Typeface.createFromAsset( MyApplication.getAppContext().getAssets(), "robotoslab-regular.ttf");

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// requestWindowFeature must come before setContentView; Android throws if it is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_bio);

		mCabecera = (TextView) findViewById(R.id.cabecera_dialog_bio);
		
		mCabecera.setTypeface(fontRobotoslab);
		
		mBio	= (EditText) findViewById(R.id.texto_bio);
		mBio.setTypeface(fontRobotoRegular);
		mBio.setText(bio);
		
		Button ok = (Button) findViewById(R.id.btn_accept);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				doOK(mBio.getText().toString());
			}
		});
		
		Button cancel = (Button) findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				doCancel();
			}
		});

		// Touching outside closes the dialog without calling doCancel, because only the Cancel
		// button's listener calls it.
		setCanceledOnTouchOutside(true);
	}
	
	protected void doOK(String bio) {
		
	}
	
	protected void doCancel() {

	}

}
