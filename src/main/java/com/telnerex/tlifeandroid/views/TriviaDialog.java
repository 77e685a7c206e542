/*
 * A message dialog with no title bar, a header and a body in two asset fonts. Its single button
 * closes the dialog and then calls doOK, an empty hook for subclasses.
 */
package com.telnerex.tlifeandroid.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerex.tlifeandroid.MyApplication;
import com.telnerex.tlifeandroid.R;

public class TriviaDialog extends Dialog {

    RelativeLayout layout;
    TextView mCabecera;
    TextView mTexto;

    /**
     * cabecera and texto are string resource IDs.
     */
    public TriviaDialog(Context context, int cabecera, int texto) {
        super(context);
        Typeface fontRobotoLight = Typeface.createFromAsset(MyApplication.getAppContext().getAssets(), "roboto-light.ttf");
        Typeface fontRobotoslab = Typeface.createFromAsset(MyApplication.getAppContext().getAssets(), "robotoslab-regular.ttf");

        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_trivia);
        
        mCabecera = (TextView) findViewById(R.id.cabecera_dialog_trivia);
        mCabecera.setTypeface(fontRobotoslab);
        mTexto = (TextView) findViewById(R.id.texto_dialogo_trivia);
        mTexto.setTypeface(fontRobotoLight);
        mCabecera.setText(cabecera);
        mTexto.setText(texto);
        
        Button ok = (Button) findViewById(R.id.btn_yes);
        
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    	        // doOK runs after the dialog is dismissed.
    	        TriviaDialog.this.dismiss();
                doOK();
            }
        });
        
        // An outside touch closes the dialog without calling doOK.
        setCanceledOnTouchOutside(true);
        
    }

    protected void doOK() {
    	// Mètode a implementar a les classes que el estenguin
    }

}
