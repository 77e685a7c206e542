/*
 * A selectable section row. inicializar shows the tag's name and a check mark for the given state.
 * doClick toggles that state and keeps the check mark and AppSingleton's userTags map in step.
 */
package com.telnerex.tlifeandroid.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.model.Tag;

public class SeccionItem extends RelativeLayout{

    public Tag seccion;
    /**
     * Overwritten by inicializar, so its initial true only holds until then.
     */
    public boolean selected = true;
    private ImageView check;
    
    
    public SeccionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeccionItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void inicializar(Tag sec, boolean sel) {
        
        seccion = sec;
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "robotoslab-regular.ttf");
        TextView nombreSeccion = (TextView) findViewById(R.id.nombre_seccion);
        nombreSeccion.setTypeface(font);
        nombreSeccion.setText(seccion.name.toUpperCase());
        selected = sel;
        
        check = (ImageView) findViewById(R.id.imagen_selected);
        if (selected){
            check.setVisibility(View.VISIBLE);
        }else{
            check.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * inicializar must run first, as check is set there. For example, a selected row on click
     * hides its mark, drops its term_id from userTags and becomes unselected; a second click
     * restores all three.
     */
    public void doClick(){
        if (selected) {
            check.setVisibility(View.INVISIBLE);
            
            // userTags is keyed by the Integer form of term_id.
            AppSingleton.getInstance().userTags.remove(Integer.valueOf(seccion.term_id));
            
            selected = false;
        }else{
            check.setVisibility(View.VISIBLE);
            
            AppSingleton.getInstance().userTags.put(Integer.valueOf(seccion.term_id), seccion);
            
            selected = true;
        }

    }

    
}
