/*
 * Shows one contributor's profile: name, bio, social links and avatar come from the public
 * `colaborador` field, and two lists come from RestServices, namely the contributor's news and the
 * news carrying their comments. Both lists arrive in callbacks. News fill a two-column staggered
 * grid in `noticias_container`, and commented news fill a vertical list in `comentarios_container`
 * with a total comment count. Tapping either counter's parent layout switches which container is
 * visible. Tapping any item opens NoticiaFragment through `cargarNoticia`. The display size read
 * in `onCreateView` sets the grid tile sizes, so it must be read before the news callback runs.
 */
package com.telnerex.tlifeandroid.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.MyApplication;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.activities.MainActivity;
import com.telnerex.tlifeandroid.model.Autor;
import com.telnerex.tlifeandroid.model.Noticia;
import com.telnerex.tlifeandroid.model.NoticiaResponse;
import com.telnerex.tlifeandroid.model.NoticiasConComentariosResponse;
import com.telnerex.tlifeandroid.services.RestServices;
import com.telnerex.tlifeandroid.utils.BitmapUtils;
import com.telnerex.tlifeandroid.views.NoticiaConComentariosItem;
import com.telnerex.tlifeandroid.views.NoticiaItem;
import com.telnerex.tlifeandroid.views.OKDialog;
import com.telnerex.tlifeandroid.views.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * onCreateView ignores savedInstanceState; everything shown is rebuilt from `colaborador` and from
 * the two REST callbacks, which write into the fields below.
 */
public class PerfilColaboradorFragment extends BaseFragment {

    public static final int SELECT_PICTURE_CODE = 1;
    public static final int TAKE_PICTURE_CODE = 2;

    ////////////////////// atributos //////////////////////
	View root;
	/**
	 * Display size in pixels, read in onCreateView; grid tiles are half of `width` wide and a
	 * fraction of `height` tall.
	 */
	private int width;
	private int height;

    private RoundedImageView imageView;
    private ImageView imagenFondo;
    private ImageView imagenTwitterPerfil;
    private ImageView imagenFbPerfil;
    private ImageView imagenGooglePerfil;
    private ImageView imagenWebPerfil;
    private TextView userNombreApellidos;
    private TextView categoria;
    private TextView historia;
    private TextView textoSeparador;
    private TextView numeroComentarios;
    private TextView numeroArticulos;

    private RelativeLayout layoutSeparador;
    private ScrollView  scrollUser;

    /**
     * Set only by the news callback; it stays null until then, which is why the articles tap
     * checks for null.
     */
    private List<Noticia> noticias;
    /**
     * Set only by the cargarComentarios methods; an empty response leaves it null, so the comments
     * tap does nothing.
     */
    private List<Noticia> noticiasConComentarios;

    /**
     * Must be assigned before the view is created; when it is null, onCreateView just presses
     * back.
     */
    public Autor colaborador;
    // Picasso holds its targets weakly, so the background's target is kept here while it loads.
    private Target loadtarget;


    ////////////////////// metodos //////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_perfil_colaborador, container, false);

        // With no host activity, the app's launch intent is restarted with CLEAR_TOP and no view
        // is returned.
        if (getActivity() == null) {
            Intent i = MyApplication.getAppContext().getPackageManager()
                    .getLaunchIntentForPackage( MyApplication.getAppContext().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            return null;
        }
        // Without a colaborador there is nothing to show: back to the previous screen.
        if ( colaborador == null ){
            // root is still returned so the fragment has a view while the back navigation happens.
            getActivity().onBackPressed();
            return root;
        }

        try {
            // Width and height are needed by the news callback, so they are read before any
            // request starts.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;


            scrollUser = (ScrollView)root.findViewById(R.id.scroll_user);

            layoutSeparador = (RelativeLayout)root.findViewById(R.id.layout_separador);

            userNombreApellidos = (TextView)root.findViewById(R.id.user_nombre_apellidos);
            numeroComentarios = (TextView)root.findViewById(R.id.texto_numero_comentarios);
            numeroArticulos = (TextView)root.findViewById(R.id.texto_numero_articulos);
            categoria = (TextView)root.findViewById(R.id.user_categoria);
            historia = (TextView)root.findViewById(R.id.user_history);
            textoSeparador = (TextView)root.findViewById(R.id.texto_separador);
            imageView = (RoundedImageView)root.findViewById(R.id.user_icon);

            imagenFondo = (ImageView)root.findViewById(R.id.imagen_fondo_perfil_colaborador);

            imagenTwitterPerfil = (ImageView)root.findViewById(R.id.imagen_twitter_perfil);
            imagenFbPerfil = (ImageView)root.findViewById(R.id.imagen_fb_perfil);
            imagenGooglePerfil = (ImageView)root.findViewById(R.id.imagen_google_perfil);
            imagenWebPerfil = (ImageView)root.findViewById(R.id.imagen_web_perfil);

            // The counters' parent layouts act as tabs, one for comments and one for articles.
            RelativeLayout layoutComent = (RelativeLayout) numeroComentarios.getParent();

            layoutComent.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap does nothing until a non-empty commented-news list has arrived.
                    if( noticiasConComentarios != null && noticiasConComentarios.size() > 0 ){
                        root.findViewById(R.id.noticias_container).setVisibility(View.GONE);
                        root.findViewById(R.id.comentarios_container).setVisibility(View.VISIBLE);
                        textoSeparador.setText( getActivity().getString(R.string.comentarios).toUpperCase() );
                    }
                }
            });

            RelativeLayout layoutNoticias = (RelativeLayout) numeroArticulos.getParent();

            layoutNoticias.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if( noticias != null && noticias.size() > 0 ){
                        root.findViewById(R.id.comentarios_container).setVisibility(View.GONE);
                        root.findViewById(R.id.noticias_container).setVisibility( View.VISIBLE );
                        textoSeparador.setText( getActivity().getString(R.string.articulos).toUpperCase() );
                    }
                }
            });


            // The news request passes null for the first two arguments and the contributor's ID as
            // a string.
            RestServices.noticiasColaborador(null, null, colaborador.ID+"", new Callback<NoticiaResponse>() {
                @Override
                public void success(NoticiaResponse noticiaResponse, Response response) {
                    noticias = noticiaResponse.noticias;
                    textoSeparador.setText( MyApplication.getAppContext().getString(R.string.articulos).toUpperCase() );
                    layoutSeparador.setVisibility( View.VISIBLE );
                    // The counter shows the size of the whole list, including items skipped below
                    // for lacking an image.
                    numeroArticulos.setText( ""+noticias.size() );
                    // j is both the grid position and the view id, starting at 1; bottoms has
                    // size+1 slots so bottoms[j] fits even when every item is shown, and slot 0 is
                    // never written.
                    int j = 1;
                    int[] bottoms = new int[noticias.size() + j];

                    // Two-column staggered layout; bottoms[] tracks each item's bottom edge to balance column heights
                    for (final Noticia noticia : noticias) {
                        // Items whose image2 is null or shorter than 5 characters are skipped
                        // without advancing j, so the ids of the shown tiles stay consecutive.
                        if (noticia.image2 == null || noticia.image2.length() < 5)
                            continue;
                        NoticiaItem noticiaItem = (NoticiaItem) LayoutInflater.from( MyApplication.getAppContext()).inflate(R.layout.item_noticia, null, false);
                        // The id j lets tile j+2 be placed BELOW this one in the same column.
                        noticiaItem.setId(j);
                        noticiaItem.inicializar(noticia, width,height, "azul");
                        int modificador = -1;
                        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                        // Odd positions go to the left column and even positions to the right.
                        if (j % 2 != 0) {
                            p.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        } else {
                            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        }
                        if (j > 2) {

                            // Placing the tile below the one two positions back stacks it in its
                            // own column.
                            p.addRule(RelativeLayout.BELOW, j - 2);
                            if (j % 2 == 0) {
                                Log.d("NOTICIA", " " + noticia.post_title);

                                // For right-column tiles from position 4 on: if the right column's
                                // bottom is more than 150 px below the left's minus 150, i.e.
                                // bottoms[j-2] > bottoms[j-1]-150, the shortest tile (4) is used;
                                // if instead the previous left tile ended below the right column,
                                // the tallest (0) is used.
                                if (bottoms[j - 2] > bottoms[j - 1] - 150) {
                                    modificador = 4;
                                } else if (bottoms[j - 3] > bottoms[j - 2])
                                    modificador = 0;
                            }
                        }
                        p.setMargins(0, 0, 0, 0);
                        // Each tile takes exactly half the screen width.
                        p.width = width/2;


                        // Left tiles and unbalanced cases get a random modifier of 1 to 3.
                        if(modificador == -1 )
                            modificador = (new Random()).nextInt(3) +1;

                        // With height 1600, height/16 is 100, so modifiers 0, 1, 2, 3 and 4 give
                        // tiles of 800, 700, 600, 500 and 400 px.
                        p.height = height / 2 - height / 16 * modificador;
                        noticiaItem.setLayoutParams(p);
                        // bottoms[j] is the column's running height; for example a left column of
                        // 600 then 500 gives bottoms[3] = 1100.
                        if (j > 2) {
                            bottoms[j] = bottoms[j - 2] + p.height;
                        } else {
                            bottoms[j] = p.height;
                        }

                        // The tapped view is cast back to NoticiaItem to reach the news it was
                        // initialised with.
                        noticiaItem.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                NoticiaItem noticiaItem = (NoticiaItem) v;
                                Noticia noticiaseleccionada = noticiaItem.noticia;
                                cargarNoticia(noticiaseleccionada);
                            }
                        });

                        ((RelativeLayout) root.findViewById(R.id.noticias_container)).addView(noticiaItem);
                        // j advances only for added tiles, keeping columns and BELOW ids in step.
                        j++;

                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The callback can arrive after the fragment is detached, so no dialog is
                    // shown then.
                    if (getActivity() == null) return;
                    new OKDialog(getActivity(), R.string.generic_server_error, R.color.azul_tlife).show();
                }
            });


            // The comments request sends the logged-in user's username, password and Facebook
            // token together with the contributor's ID.
            RestServices.comentariosUsuario( AppSingleton.getInstance().getUser().username,
                    AppSingleton.getInstance().getUser().password,
                    AppSingleton.getInstance().getUser().tokenFacebook,
                    colaborador.ID+"",
                    new Callback<NoticiasConComentariosResponse>() {
                        @Override
                        public void success(NoticiasConComentariosResponse noticiasConComentariosResponse, Response response) {
                            Log.d("GET NOTICIAS CON COMENTARIOS OK ", "" );

                            cargarComentarios(noticiasConComentariosResponse.noticias);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On failure only a log line is written; the comment counter and list
                            // stay as the layout defined them.
                            Log.d("ERROR GET COMENTARIOS", "" + error.getMessage());
                        }
                    });

            // Fonts and profile data are applied right away, before either request answers.
            setTypeFonts();
            updateUserData();

        }catch (Exception e){
            // Any exception during setup relaunches the app; NEW_TASK is added because the intent
            // is started from the application context rather than from an activity.
            Intent i = MyApplication.getAppContext().getPackageManager()
                    .getLaunchIntentForPackage( MyApplication.getAppContext().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getAppContext().startActivity(i);
            return null;
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fills the header from `colaborador`; it is called only after all views have been looked up.
     */
    private void updateUserData() {

        userNombreApellidos.setText(colaborador.first_name + " " + colaborador.last_name);
        historia.setText(colaborador.description);

        // Each social icon gets a click listener when its URL is non-empty and is hidden
        // otherwise.
        if (colaborador.text_user_field_twitterurl != null && colaborador.text_user_field_twitterurl.length() > 0) {
            imagenTwitterPerfil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    abrirUrl(colaborador.text_user_field_twitterurl);
                }
            });
        } else {
            imagenTwitterPerfil.setVisibility(View.GONE);
        }

        if (colaborador.text_user_field_facebookrurl != null && colaborador.text_user_field_facebookrurl.length() > 0) {
            imagenFbPerfil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    abrirUrl(colaborador.text_user_field_facebookrurl);
                }
            });
        } else {
            imagenFbPerfil.setVisibility(View.GONE);
        }

        if (colaborador.text_user_field_googleplusrurl != null && colaborador.text_user_field_googleplusrurl.length() > 0) {
            imagenGooglePerfil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    abrirUrl(colaborador.text_user_field_googleplusrurl);
                }
            });
        } else {
            imagenGooglePerfil.setVisibility(View.GONE);
        }
        // The web icon is hidden in every case.
        imagenWebPerfil.setVisibility( View.GONE );

        // An avatar string of 5 characters or fewer counts as missing.
        if( colaborador.avatar != null && colaborador.avatar.length() > 5 ) {

            // The same URL is loaded twice: once fitted into the round avatar, and once into
            // `loadtarget` for the background.
            Picasso.with( getActivity()).load(colaborador.avatar).fit().centerInside().into(imageView);

            // Blurred copy of the avatar used as the profile background
            loadtarget = new Target() {
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }

                @Override
                public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
                    // The loaded bitmap is blurred by BitmapUtils.fastblur with radius argument 15
                    // before becoming the background; onPrepareLoad and onBitmapFailed leave the
                    // background unchanged.
                    Bitmap bitmap = BitmapUtils.fastblur(loadedBitmap, 15);
                    imagenFondo.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }
            };

            Picasso.with( getActivity()).load(colaborador.avatar).into(loadtarget);
        }
        else {
            // INVISIBLE rather than GONE keeps the space the images take in the layout.
            imageView.setVisibility(View.INVISIBLE);
            imagenFondo.setVisibility(View.INVISIBLE);
        }
        // Scrolls back to the top of the profile.
        scrollUser.fullScroll(ScrollView.FOCUS_UP);
    }

    protected void abrirUrl(String urlLink) {
        // A stored URL without a host gets the http scheme; a URL that no app opens is only logged.
        Uri uri = Uri.parse(urlLink);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri.getHost() != null ? uri : Uri.parse("http://" + urlLink));
        try {
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            Log.d("ERROR ABRIENDO URL", urlLink);
        }
    }

    private void setTypeFonts() {

        // Typefaces are loaded from assets on every call, so it needs an attached activity.
        Typeface fontRobotoLight = Typeface.createFromAsset( getActivity().getAssets(), "roboto-light.ttf");
        Typeface fontRobotoRegular = Typeface.createFromAsset(getActivity().getAssets(), "roboto-regular.ttf");
        Typeface fontRobotoSlabRegular = Typeface.createFromAsset(getActivity().getAssets(), "robotoslab-regular.ttf");
        Typeface.createFromAsset(getActivity().getAssets(), "robotoslab-light.ttf");

        userNombreApellidos.setTypeface(fontRobotoSlabRegular);
        categoria.setTypeface(fontRobotoRegular);
        historia.setTypeface(fontRobotoLight);
        textoSeparador.setTypeface(fontRobotoLight);
        numeroArticulos.setTypeface(fontRobotoSlabRegular);
        numeroComentarios.setTypeface(fontRobotoSlabRegular);
    }


    /**
     * Opens a news detail by replacing `content_frame` with a NoticiaFragment; adding the
     * transaction to the back stack under DETALLE lets back return to this profile.
     */
    void cargarNoticia( Noticia noticia ){

        // The host activity must be a MainActivity, since the header is hidden through it.
        MainActivity mainActivity = ((MainActivity)getActivity());
        mainActivity.showHeader(false);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        NoticiaFragment noticiaFragment = new NoticiaFragment();
        noticiaFragment.noticia = noticia;
        transaction.replace(R.id.content_frame, noticiaFragment);
        transaction.addToBackStack(AppSingleton.DETALLE);
        transaction.commit();
    }

    /**
     * Rebuilds the comments list, but its counter shows the number of commented news rather than
     * the number of comments, and an empty list is stored as well.
     */
    public void cargarComentarios_old(List<Noticia> noticiasconcomentarios){
        if( getActivity() == null )
            return;
        noticiasConComentarios = noticiasconcomentarios;
        numeroComentarios.setText( ""+noticiasConComentarios.size() );

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ((LinearLayout)root.findViewById(R.id.comentarios_container)).removeAllViews();

        for (Noticia noticiaConComentario : noticiasConComentarios) {

            NoticiaConComentariosItem comentarioItem = (NoticiaConComentariosItem) inflater.inflate(R.layout.item_noticia_con_comentarios, null, false);
            comentarioItem.inicializar(noticiaConComentario);
            comentarioItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cargarNoticia( ((NoticiaConComentariosItem)view).noticia );
                }
            });
            ((LinearLayout)root.findViewById(R.id.comentarios_container)).addView(comentarioItem);
        }
    }

    /**
     * Rebuilds the comments list and counts comments across all news; for example three news with
     * 2, 0 and 5 comments show 7. An empty list returns early, leaving the counter and the field
     * untouched.
     */
    public void cargarComentarios(List<Noticia> noticiasconcomentarios){
        if( getActivity() == null || noticiasconcomentarios.size() == 0 )
            return;
        noticiasConComentarios = noticiasconcomentarios;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ((LinearLayout)root.findViewById(R.id.comentarios_container)).removeAllViews();
        int nComentarios = 0;
        for (Noticia noticiaConComentario : noticiasConComentarios) {
            // Each news item's comments list must be non-null here.
            nComentarios += noticiaConComentario.comments.size();

            NoticiaConComentariosItem comentarioItem = (NoticiaConComentariosItem) inflater.inflate(R.layout.item_noticia_con_comentarios, null, false);
            comentarioItem.inicializar( noticiaConComentario);
            comentarioItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cargarNoticia( ((NoticiaConComentariosItem)view).noticia);
                }
            });
            ((LinearLayout)root.findViewById(R.id.comentarios_container)).addView(comentarioItem);
        }
        numeroComentarios.setText( ""+nComentarios );
    }

    ////////////////////// fin codigo //////////////////////

}
