/*
 * Shows one news item in search results and lets the user save it for offline reading. inicializar
 * fills the inflated child views from the Noticia and builds an off-screen WebView. A tap on the
 * download icon runs doClick, which adds the item to AppSingleton's noticiasOffline map, dims the
 * icon and loads the article page. When that page finishes loading, the WebView client writes a
 * web archive, the serialized Noticia and a copy of its image to a TlifeOffline folder on external
 * storage. It also points the stored entry's image2 at the local image.
 */
package com.telnerex.tlifeandroid.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.MyApplication;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.fragments.OfflineFragment;
import com.telnerex.tlifeandroid.model.Noticia;
import com.telnerex.tlifeandroid.utils.SaveImageFromUrl;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class NoticiaBusquedaItem extends RelativeLayout {

    public Noticia noticia;
    public WebView webViewOffline;
    private ImageView imagenDescargaOffline;
    
    // Para evitar que se abra el navegador por defecto cuando se clica sobre una url
    private WebViewClient webViewClient = new WebViewClient() {

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("noticias.example")) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    public NoticiaBusquedaItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoticiaBusquedaItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called after the layout is inflated, since every child is looked up by id. It must
     * also run before doClick, which relies on noticia, imagenDescargaOffline and webViewOffline
     * being set here.
     */
    public void inicializar(Noticia nt) {
        
        noticia = nt;
        imagenDescargaOffline = (ImageView) findViewById(R.id.imagen_descarga_offline);
        
        ImageView imagenNoticia = (ImageView) findViewById(R.id.imagen_noticia);
        Picasso.with(getContext()).load(noticia.image2).fit().centerCrop().into(imagenNoticia);

        Typeface fontRobotoLight = Typeface.createFromAsset(getContext().getAssets(), "roboto-light.ttf");
        Typeface fontRobotoRegular = Typeface.createFromAsset(getContext().getAssets(), "roboto-regular.ttf");
        Typeface fontRobotoMedium = Typeface.createFromAsset(getContext().getAssets(), "roboto-medium.ttf");

        TextView titular = (TextView) findViewById(R.id.titular_noticia);
        TextView nombreAutor = (TextView) findViewById(R.id.text_nombre_autor);
        TextView numeroComentariosText = (TextView) findViewById(R.id.text_numero_comentarios);
        TextView fechaPublicacion = (TextView) findViewById(R.id.text_fecha_publicacion);

        titular.setTypeface(fontRobotoRegular);
        nombreAutor.setTypeface(fontRobotoMedium);
        numeroComentariosText.setTypeface(fontRobotoLight);
        fechaPublicacion.setTypeface(fontRobotoLight);

        titular.setText(noticia.post_title);
        nombreAutor.setText(noticia.author.name);
        numeroComentariosText.setText(noticia.comment_count);
        numeroComentariosText.setGravity(Gravity.CENTER_VERTICAL);
        fechaPublicacion.setText(noticia.getFechaFormateada());

        imagenDescargaOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick();
            }
        });
        
        // Keys are the Integer form of the article id. An article that is already saved starts
        // with its icon dimmed to 0.3 alpha, the same mark doClick sets.
        Integer key = Integer.valueOf(noticia.ID);
        if (AppSingleton.getInstance().noticiasOffline.containsKey(key)){
            imagenDescargaOffline.setAlpha(0.3f);
        }

        
        // Built on the application context and not added to this layout here; it is used only to
        // fetch the article page and archive it once loaded.
        webViewOffline = new WebView(MyApplication.getAppContext()); 
        webViewOffline.setWebViewClient(webViewClient); 
        WebSettings webSettings = webViewOffline.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultFontSize(AppSingleton.getInstance().webViewFontSize);
        webViewOffline.setWebViewClient(new WebViewClient() {
            
 
            String urlLink = "";

            @Override
            public void onPageFinished(WebView view, String url) {
                OfflineFragment.carpetaOffline();
                String htmlFilePath = 
                        Environment.getExternalStorageDirectory().toString() + "/TlifeOffline/" + noticia.ID + ".mht";
                String noticiaFilePath = 
                        Environment.getExternalStorageDirectory().toString() + "/TlifeOffline/" + noticia.ID + ".obj";
                // Read before image2 is overwritten below, so the image is still downloaded from
                // its remote address.
                String urlFoto = noticia.image2;
                // The last four characters of the image URL serve as the extension: for an image2
                // ending in "foto.jpg" and ID 42 the file is 42.jpg in the same folder as 42.mht
                // and 42.obj. image2 must be at least four characters long or substring throws.
                String imagenFilePath = 
                        Environment.getExternalStorageDirectory().toString() + "/TlifeOffline/" + noticia.ID + urlFoto.substring(urlFoto.length() - 4);
                AppSingleton.getInstance().noticiasOffline.get(Integer.valueOf(noticia.ID)).image2 = "file://" + imagenFilePath;
                
                // saveWebArchive is called before the .obj and image files are prepared, so the
                // early returns below skip only those two outputs.
                webViewOffline.saveWebArchive(htmlFilePath);
                
                // Guardamos el objeto Noticia también
                File objFile = new File(noticiaFilePath);
                if(!objFile.exists()){
                    try {
                        objFile.createNewFile();
                    } catch (IOException e) {
                        return;
                    }                
                }
                // Guardamos su imagen también
                File imagenFile = new File(imagenFilePath);
                if(!imagenFile.exists()){
                    try {
                        imagenFile.createNewFile();
                    } catch (IOException e) {
                        return;
                    }                
                }
                
                // Both streams are closed on exit, and writeObject needs Noticia and what it
                // references to be Serializable. Any failure, Error included, is only printed, and
                // the image download below still runs.
                try(FileOutputStream fos = new FileOutputStream(objFile);
                    ObjectOutputStream os = new ObjectOutputStream(fos)){
                    os.writeObject(noticia);
                }catch(Exception e){
                    e.printStackTrace();
                }catch(Error err){
                    err.printStackTrace();
                }
                
                try {
                    // An IOException here is dropped, and the empty image file created above stays
                    // in place.
                    SaveImageFromUrl.saveImage(urlFoto, imagenFilePath);
                } catch (IOException e) {
                }

                
            }

            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView follow every link and redirect itself instead
                // of handing the URL to another app.
                return false;
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("Error Loading URL", description);
            }
            
            @Override
            public void onLoadResource(WebView view, String url) {
                
            }
        });
        
    }
    
    /**
     * The containsKey check makes repeat taps on a saved article do nothing. The entry is put
     * before loadUrl because onPageFinished reads it back. The page address is the url_noticia
     * string followed directly by the id.
     */
    public void doClick(){
        Integer key = Integer.valueOf(noticia.ID);
        if (!AppSingleton.getInstance().noticiasOffline.containsKey(key)){
            // Descargarla cuando se haga click
            AppSingleton.getInstance().noticiasOffline.put(key, noticia);

            imagenDescargaOffline.setAlpha(0.3f);
            webViewOffline.loadUrl(MyApplication.getAppContext().getString(R.string.url_noticia) + noticia.ID);
        }        
    }
    
}
