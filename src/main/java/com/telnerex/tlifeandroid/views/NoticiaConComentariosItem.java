/*
 * Binds a Noticia to a news item that also lists its comments. Image, title, author, comment count
 * and date go into the inflated child views, then one ComentarioItem per comment is inflated and
 * appended to the comments container. inicializar must run after the layout is inflated, since
 * each child is found by id.
 */
package com.telnerex.tlifeandroid.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerex.tlifeandroid.MyApplication;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.model.Comentario;
import com.telnerex.tlifeandroid.model.Noticia;
import com.squareup.picasso.Picasso;

public class NoticiaConComentariosItem extends RelativeLayout {

    public Noticia noticia;

    public NoticiaConComentariosItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoticiaConComentariosItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void inicializar(Noticia nt) {
        
        noticia = nt;

        ImageView imagenNoticia = (ImageView) findViewById(R.id.imagen_noticia);
        Picasso.with(getContext()).load(noticia.image2).fit().centerCrop().into(imagenNoticia);

        Typeface fontRobotoLight = Typeface.createFromAsset(getContext().getAssets(), "roboto-light.ttf");
        Typeface fontRobotoMedium = Typeface.createFromAsset(getContext().getAssets(), "roboto-medium.ttf");
        Typeface fontRobotoslab = Typeface.createFromAsset(getContext().getAssets(), "robotoslab-regular.ttf");

        TextView titular = (TextView) findViewById(R.id.titular_noticia);
        TextView nombreAutor = (TextView) findViewById(R.id.text_nombre_autor);
        TextView numeroComentariosText = (TextView) findViewById(R.id.text_numero_comentarios);
        TextView fechaPublicacion = (TextView) findViewById(R.id.text_fecha_publicacion);

        titular.setTypeface(fontRobotoslab);
        nombreAutor.setTypeface(fontRobotoMedium);
        numeroComentariosText.setTypeface(fontRobotoLight);
        fechaPublicacion.setTypeface(fontRobotoLight);

        titular.setText(noticia.post_title);
        nombreAutor.setText(noticia.author.name);
        // The count, a space and the comentarios string resource are joined into a single label.
        numeroComentariosText.setText(noticia.comment_count + " " + MyApplication.getAppContext().getString(R.string.comentarios));
        numeroComentariosText.setGravity(Gravity.CENTER_VERTICAL);
        fechaPublicacion.setText(noticia.getFechaFormateada());

        // Añadir los comentarios de la noticia
        ((LinearLayout) findViewById(R.id.contenedor_comentarios)).removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(MyApplication.getAppContext());
    
        // The container is cleared just above, so a second inicializar on the same view replaces
        // the comments rather than appending a second copy. An empty list leaves it empty; a null
        // one throws before anything is added.
        for (Comentario comentario : noticia.comments){
            // With a null root, the row's layout params come from addView's defaults for the
            // LinearLayout rather than from its XML root.
            ComentarioItem comentarioItem = (ComentarioItem) inflater.inflate(R.layout.item_comentario, null, false);
            // Set before inicializar so the flag is already in place when the comment is bound.
            comentarioItem.simple = true;
            comentarioItem.inicializar(comentario, null);
            ((LinearLayout) findViewById(R.id.contenedor_comentarios)).addView(comentarioItem);
        }

    }
}
