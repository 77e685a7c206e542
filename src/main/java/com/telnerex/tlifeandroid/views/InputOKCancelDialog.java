/*
 * Asks for a line of text in a title-less dialog. text, yes and no are string resource ids for the
 * prompt and the two button labels, and color tints both buttons. Each button dismisses first and
 * then calls doOK with the typed text or doCancel; both are empty hooks that a caller overrides.
 */
package com.telnerex.tlifeandroid.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerex.tlifeandroid.R;

public class InputOKCancelDialog extends Dialog {

	TextView mTexto;
	EditText editText;
	RelativeLayout layout;
	Button ok;
	Button cancel;

	public InputOKCancelDialog(Context context, int text, int yes, int no, int color) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog_input);
		editText = (EditText) findViewById(R.id.edit_text_dialogo);
		mTexto = (TextView) findViewById(R.id.texto_dialogo);
		
		cancel = (Button) findViewById(R.id.btn_no);
		
		ok = (Button) findViewById(R.id.btn_yes);
		
		((GradientDrawable)ok.getBackground()).setColor(color);
		ok.setText(yes);
		((GradientDrawable)cancel.getBackground()).setColor(color);
		cancel.setText(no);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				doCancel();
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				doOK(editText.getText().toString());
			}
		});


		mTexto.setText(text);

		setCanceledOnTouchOutside(true);
	}
	
	protected void doOK(String text) {
		
	}
	
	protected void doCancel() {

	}

}
