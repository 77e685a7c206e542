/*
 * Binds a saved Noticia to a compact list row showing only the title in Roboto Slab, the author
 * and the formatted date. Unlike the other news items, it loads no image and no comment count.
 */
package com.telnerex.tlifeandroid.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.model.Noticia;

public class NoticiaOfflineItem extends RelativeLayout {

    public Noticia noticia;

    public NoticiaOfflineItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    

    public NoticiaOfflineItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Call after inflation, since the three TextViews are looked up by id.
     */
    public void inicializar(Noticia nt) {
        noticia = nt;

        Typeface fontRobotoLight = Typeface.createFromAsset(getContext().getAssets(), "roboto-light.ttf");
        Typeface fontRobotoRegular = Typeface.createFromAsset(getContext().getAssets(), "roboto-regular.ttf");
        Typeface fontRobotoslab = Typeface.createFromAsset(getContext().getAssets(), "robotoslab-regular.ttf");

        TextView titular = (TextView) findViewById(R.id.titular_noticia);
        TextView nombreAutor = (TextView) findViewById(R.id.text_nombre_autor);
        TextView fechaPublicacion = (TextView) findViewById(R.id.text_fecha_publicacion);

        titular.setTypeface(fontRobotoslab);
        nombreAutor.setTypeface(fontRobotoRegular);
        fechaPublicacion.setTypeface(fontRobotoLight);

        titular.setText(noticia.post_title);
        // author must be non-null, as its name is read directly.
        nombreAutor.setText(noticia.author.name);
        fechaPublicacion.setText(noticia.getFechaFormateada());

        // The empty listener still makes the row clickable, but it does not call doClick.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }
    
    /**
     * Empty here, and nothing in this class calls it.
     */
    public void doClick(){
        // Método a sobreescribir
    }
    
}
