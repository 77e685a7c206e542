/*
 * A dialog with no title bar, one message and two buttons. Both buttons close it and then call
 * doOK or doCancel, which do nothing here and are meant to be overridden.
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

public class OKCancelDialog extends Dialog {

    RelativeLayout layout;
    TextView mTexto;
    Button cancel;
    Button ok;
    
    /**
     * texto, textOK and textCancel are string resource IDs. color fills both buttons, whose
     * backgrounds must be GradientDrawables or the cast throws.
     */
    public OKCancelDialog(Context context, int texto, int textOK, int textCancel, int color) {
        super(context);
        
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notificaciones);
        
        mTexto = (TextView) findViewById(R.id.texto_dialogo);
        cancel = (Button) findViewById(R.id.btn_no);
        ok = (Button) findViewById(R.id.btn_yes);
        
        ((GradientDrawable) ok.getBackground()).setColor(color);
        ok.setText(textOK);
        
    	cancel.setText(textCancel);
        ((GradientDrawable) cancel.getBackground()).setColor(color);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    	        // Dismissing first means the callback runs with the dialog already closed.
    	        OKCancelDialog.this.dismiss();
                doCancel();
            }
        });
    	
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    	        OKCancelDialog.this.dismiss();
                doOK();
            }
        });
        
        mTexto.setText(texto);
        
        // Closing it with an outside touch skips both doOK and doCancel.
        setCanceledOnTouchOutside(true);
        
    }

    protected void doOK() {
    	// Mètode a implementar a les classes que el estenguin
    }

    protected void doCancel() {
    	// Mètode a implementar a les classes que el estenguin
    }

    
}
