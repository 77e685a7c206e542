/*
 * Binds a Noticia to a framed news tile. A frame is chosen by name, the image is loaded, and the
 * title, comment count and category label are set in one Roboto Slab face. The label's background
 * comes from the article's colour.
 */
package com.telnerex.tlifeandroid.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerex.tlifeandroid.MyApplication;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.model.Noticia;
import com.squareup.picasso.Picasso;

public class NoticiaItem extends RelativeLayout {

    public Noticia noticia;
    public static final String BLANCO = "blanco";
    public static final String AZUL = "azul";

    public NoticiaItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoticiaItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void inicializar(Noticia nt, int width, int height, String marco) {
        
        noticia = nt;

        ImageView marcoImagen = (ImageView) findViewById(R.id.marco);
        // BLANCO picks frame_blanco, AZUL picks frame_azul, and any other value, null included,
        // gets the plain frame.
        if (marco != null && marco.equals(BLANCO)){
            marcoImagen.setImageResource(R.drawable.frame_blanco);
        }else if (marco != null && marco.equals(AZUL)){
            marcoImagen.setImageResource(R.drawable.frame_azul);
        } else {
            marcoImagen.setImageResource(R.drawable.frame);
        }
        
        ImageView imagenNoticia = (ImageView) findViewById(R.id.imagen_noticia);
        Picasso.with(getContext()).load(noticia.image2).fit().centerCrop().into(imagenNoticia);

        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "robotoslab-regular.ttf");
        
        TextView titular = (TextView) findViewById(R.id.titular_noticia);
        titular.setTypeface(font);
        titular.setText(noticia.post_title.toUpperCase());
        
        TextView comentarios = (TextView) findViewById(R.id.comentarios_noticia);
        comentarios.setTypeface(font);
        comentarios.setText(noticia.comment_count + " Comentarios");
        
        TextView categoriaText = (TextView) findViewById(R.id.categoria_noticia);
        // Set visible on every call, so the label shows even if the layout or an earlier use hid
        // it.
        categoriaText.setVisibility(View.VISIBLE);
        categoriaText.setTypeface(font);
        // When the article has no tag, the upper-cased app name stands in as the category.
        categoriaText.setText((noticia.tag_name != null)?noticia.tag_name.toUpperCase():MyApplication.getAppContext().getString(R.string.app_name).toUpperCase());
        // noticia.color must be a string Color.parseColor accepts, such as "#1E88E5"; anything
        // else makes it throw.
        categoriaText.setBackgroundColor(Color.parseColor(noticia.color));
        
        // Setting a listener, even one that does nothing, makes the view clickable.
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }
       
}
