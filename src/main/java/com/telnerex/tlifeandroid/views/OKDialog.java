/*
 * A dialog with no title bar, one message and one coloured button. The button closes the dialog
 * and then calls doOK, an empty hook for subclasses. The two constructors differ only in whether
 * the message is a resource ID or a literal String.
 */
package com.telnerex.tlifeandroid.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerex.tlifeandroid.R;

public class OKDialog extends Dialog {

    RelativeLayout layout;
    TextView mTexto;
    Button ok;

    /**
     * texto is a string resource ID. color is an ARGB colour for the button, whose background
     * must be a GradientDrawable.
     */
    public OKDialog(Context context, int texto, int color) {
        super(context);
        
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ok);
        
        mTexto = (TextView) findViewById(R.id.texto_dialogo);
        ok = (Button) findViewById(R.id.btn_yes);
        ((GradientDrawable) ok.getBackground()).setColor(color);
        
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    	        // Dismiss runs first, so doOK runs with the dialog already closed.
    	        OKDialog.this.dismiss();
                doOK();
            }
        });
        
        ((GradientDrawable) ok.getBackground()).setColor(color);

        mTexto.setText(texto);
        
        // An outside touch closes the dialog without calling doOK.
        setCanceledOnTouchOutside(true);
        
    }

    /**
     * Same as the other constructor, but texto is shown as given rather than looked up as a
     * resource. The button background must still be a GradientDrawable.
     */
    public OKDialog(Context context, String texto, int color) {
        super(context);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ok);
        
        mTexto = (TextView) findViewById(R.id.texto_dialogo);
        ok = (Button) findViewById(R.id.btn_yes);
        
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    	        OKDialog.this.dismiss();
                doOK();
            }
        });
        
        ((GradientDrawable) ok.getBackground()).setColor(color);

        mTexto.setText(texto);
        
        setCanceledOnTouchOutside(true);
        
    }


    protected void doOK() {
    	// Mètode a implementar a les classes que el estenguin
    }

    
}
