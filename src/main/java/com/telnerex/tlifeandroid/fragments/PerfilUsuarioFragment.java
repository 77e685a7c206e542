/*
 * Builds a user profile screen from three asynchronous server requests: the user's details, the
 * posts the user wrote and the posts the user commented on. onCreateView binds the views and
 * starts all three calls. Their callbacks fill the header through updateUserData, lay the authored
 * posts out as a staggered two-column grid, and list the commented posts through
 * cargarComentarios. Tapping the comment or article counter switches which container shows under
 * the separator. A caller must set `myself`, or `usuario` when showing someone else, before the
 * view is created, because onCreateView reads usuario.ID straight away.
 */
package com.telnerex.tlifeandroid.fragments;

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
import android.view.View.OnClickListener;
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
import com.telnerex.tlifeandroid.model.Comentario;
import com.telnerex.tlifeandroid.model.Noticia;
import com.telnerex.tlifeandroid.model.NoticiaResponse;
import com.telnerex.tlifeandroid.model.NoticiasConComentariosResponse;
import com.telnerex.tlifeandroid.model.User;
import com.telnerex.tlifeandroid.services.RestServices;
import com.telnerex.tlifeandroid.utils.BitmapUtils;
import com.telnerex.tlifeandroid.utils.TrackingHelperOmniture;
import com.telnerex.tlifeandroid.utils.TrackingUtils;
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

public class PerfilUsuarioFragment extends BaseFragment {

    public static final int TAKE_PICTURE_CODE = 2;
    public static final int SELECT_PICTURE_CODE = 1;
    /**
     * Role names matched against usuario.roles in updateUserData; holding any of the
     * administrator, editor, author or contributor roles labels the user as a collaborator instead
     * of showing a gamification level.
     */
    private static final String ADMINISTRATOR = "administrator";
    private static final String EDITOR = "editor";
    private static final String AUTOR = "author";
    private static final String CONTRIBUTOR = "contributor";
    private static final String SUSCRIPTOR = "subscriber";
    /**
     * When true, the profile is the logged-in user's, taken from AppSingleton; it also enables
     * screen tracking in onResume and must be set before onCreateView runs.
     */
    public Boolean myself = false;
    /**
     * For another user's profile this must hold at least the ID before onCreateView, since every
     * request sends usuario.ID; a successful fetch replaces the whole object.
     */
    public User usuario;
    View root;
    /**
     * Display size in pixels, read once in onCreateView and used to size the post tiles in the
     * grid.
     */
    private int width;
    private int height;
    private ScrollView scrollUser;
    private RelativeLayout layoutSeparador;
    private RelativeLayout layoutArticulos;
    private ImageView imagenFondo;
    private RoundedImageView imageView;
    private TextView userNombreApellidos;
    private TextView userName;//apodo
    private TextView categoria; // texto categoria
    private ImageView infoIcon; // info texto categoria
    private TextView historia;
    private TextView textoSeparador;
    private TextView numeroComentarios;
    private TextView numeroPuntos;
    private TextView numeroArticulos;
    private RelativeLayout layoutComentarios;
    private RelativeLayout layoutPuntos;
    /**
     * Authored posts; stays null until the collaborator request succeeds, which the article
     * counter's click listener checks before switching views.
     */
    private List<Noticia> noticias;
    private List<Comentario> comentarios;
    /**
     * Posts the user commented on, set by cargarComentarios only when the list is non-empty; the
     * comment counter's click listener checks it before switching views.
     */
    private List<Noticia> noticiasConComentarios;

    private ImageView imagenTwitterPerfil;
    private ImageView imagenFbPerfil;
    private ImageView imagenGooglePerfil;
    private ImageView imagenWebPerfil;
    // Picasso holds its targets weakly, so the background's target is kept here while it loads.
    private Target loadtarget;

    /**
     * Any exception during setup falls through to the catch block, which relaunches the app
     * instead of showing a broken profile.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_perfil_usuario, container,
                false);
        try {
            Display display = getActivity().getWindowManager()
                    .getDefaultDisplay();
            // The screen size drives the tile widths and heights when the authored posts arrive
            // later, so it must be read before any request is started.
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;

            scrollUser = (ScrollView) root.findViewById(R.id.scroll_user);
            layoutSeparador = (RelativeLayout) root
                    .findViewById(R.id.layout_separador);
            layoutArticulos = (RelativeLayout) root
                    .findViewById(R.id.layout_articulos);
            layoutComentarios = (RelativeLayout) root
                    .findViewById(R.id.layout_comentarios);
            layoutPuntos = (RelativeLayout) root.findViewById(R.id.layout_puntos);


            userNombreApellidos = (TextView) root.findViewById(R.id.user_nombre_apellidos);
            userName = (TextView) root.findViewById(R.id.user_name);
            numeroComentarios = (TextView) root
                    .findViewById(R.id.texto_numero_comentarios);
            numeroPuntos = (TextView) root.findViewById(R.id.texto_numero_puntos);
            numeroArticulos = (TextView) root
                    .findViewById(R.id.texto_numero_articulos);
            categoria = (TextView) root.findViewById(R.id.user_categoria);
            infoIcon = (ImageView) root.findViewById(R.id.info_image);
            historia = (TextView) root.findViewById(R.id.user_history);
            textoSeparador = (TextView) root.findViewById(R.id.texto_separador);
            // The separator starts out labelled with the comments title; the counter click
            // listeners relabel it when the visible container changes.
            textoSeparador.setText(MyApplication.getAppContext()
                    .getString(R.string.comentarios).toUpperCase());
            imageView = (RoundedImageView) root.findViewById(R.id.user_icon);

            imagenFondo = (ImageView) root.findViewById(R.id.imagen_fondo_perfil_usuario);

            imagenTwitterPerfil = (ImageView) root.findViewById(R.id.imagen_twitter_perfil);
            imagenFbPerfil = (ImageView) root.findViewById(R.id.imagen_fb_perfil);
            imagenGooglePerfil = (ImageView) root.findViewById(R.id.imagen_google_perfil);
            imagenWebPerfil = (ImageView) root.findViewById(R.id.imagen_web_perfil);


            // The category label and the info icon both open the same informational post, whose ID
            // comes from a string resource.
            categoria.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Noticia n = new Noticia();
                    n.ID = getString(R.string.external_info_id);
                    cargarNoticia(n);
                }
            });
            infoIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Noticia n = new Noticia();
                    n.ID = getString(R.string.external_info_id);
                    cargarNoticia(n);
                }
            });


            // For the own profile, the stored user is shown and only its gamificacion is copied
            // from the server reply, so the other locally held fields are kept.
            if (myself) {
                usuario = AppSingleton.getInstance().getUser();
                // Credentials of the logged-in user authenticate the request, while the ID sent is
                // that of the profile being shown.
                RestServices.getUser(AppSingleton.getInstance().getUser().username, AppSingleton.getInstance().getUser().password, AppSingleton.getInstance().getUser().tokenFacebook, usuario.ID + "", new Callback<User>() {

                    @Override
                    public void success(User user, Response response) {
                        usuario.gamificacion = user.gamificacion;
                        updateUserData();
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("ERROR GET USUARIO", "" + error.getMessage());
                    }
                });
                // Analytics are sent only for the own profile, never when viewing another user.
                TrackingHelperOmniture.sendStaticsWithScreen(R.string.omniture_portada, R.string.omniture_perfil, R.string.omniture_home, 0, getActivity().getString(R.string.omniture_perfil) + ":" + getActivity().getString(R.string.omniture_portada));

            } else {
                //Update User data
                RestServices.getUser(AppSingleton.getInstance().getUser().username, AppSingleton.getInstance().getUser().password, AppSingleton.getInstance().getUser().tokenFacebook, usuario.ID + "", new Callback<User>() {

                    @Override
                    public void success(User user, Response response) {
                        // For another user, the header is filled only after this reply; if the
                        // request fails, the header keeps its layout defaults.
                        usuario = user;
                        updateUserData();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("ERROR GET USUARIO", "" + error.getMessage());
                    }
                });
            }

            ((RelativeLayout) numeroComentarios.getParent())
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Before the comments reply arrives, or when it was empty, tapping the
                            // counter does nothing.
                            if (noticiasConComentarios != null && noticiasConComentarios.size() > 0) {
                                root.findViewById(R.id.noticias_container).setVisibility(View.GONE);
                                root.findViewById(R.id.comentarios_container).setVisibility(View.VISIBLE);
                                textoSeparador.setText(getActivity().getString(R.string.comentarios).toUpperCase());
                            }

                        }
                    });

            ((RelativeLayout) numeroArticulos.getParent())
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Same guard for articles: with no authored posts loaded the comments
                            // container stays in place.
                            if (noticias != null && noticias.size() > 0) {
                                root.findViewById(R.id.comentarios_container).setVisibility(View.GONE);
                                root.findViewById(R.id.noticias_container).setVisibility(View.VISIBLE);
                                textoSeparador.setText(getActivity().getString(R.string.articulos).toUpperCase());
                            }
                        }
                    });

            // Fetches the posts authored by this user; the first two arguments are passed as null.
            RestServices.noticiasColaborador(null, null, usuario.ID + "",
                    new Callback<NoticiaResponse>() {

                        @Override
                        public void success(NoticiaResponse noticiaResponse, Response response) {
                            noticias = noticiaResponse.noticias;
                            layoutSeparador.setVisibility(View.VISIBLE);
                            //ID unico para las noticias sin repetir los ids de las noticias con comentarios
                            numeroArticulos.setText(noticias.size() + "");
                            // View IDs start at 1 so that each tile can serve as an anchor for a
                            // BELOW rule, which treats 0 as no anchor.
                            int idNoticia = 1;
                            // bottoms[k] is the running bottom edge of tile k within its column;
                            // index 0 is unused, hence the extra slot for the 1-based IDs.
                            int bottoms[] = new int[noticias.size() + 1];
                            if (noticias.size() > 0) {
                                layoutArticulos.setVisibility(View.VISIBLE);
                                for (Noticia noticia : noticias) {
                                    // Posts whose image2 is null or shorter than 5 characters get
                                    // no tile and no ID, so the left/right alternation holds among
                                    // the tiles actually shown.
                                    if (noticia.image2 != null && noticia.image2.length() >= 5) {
                                        NoticiaItem noticiaItem = (NoticiaItem) LayoutInflater
                                                .from(MyApplication.getAppContext()).inflate(
                                                        R.layout.item_noticia, null, false);
                                        noticiaItem.setId(idNoticia);
                                        noticiaItem.inicializar(noticia, width,
                                                height, "azul");

                                        // A modifier of -1 means none was forced; a random 1 to 3
                                        // is picked below in that case.
                                        int modificador = -1;
                                        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        // Odd IDs go to the left column, even IDs to the right.
                                        if (idNoticia % 2 != 0) {
                                            p.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                        } else {
                                            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                        }
                                        // From the third tile on, each sits below the tile two IDs
                                        // earlier, which is the previous tile in the same column.
                                        if (idNoticia > 2) {
                                            p.addRule(RelativeLayout.BELOW,
                                                    idNoticia - 2);
                                            if (idNoticia % 2 == 0) {
                                                Log.d("NOTICIA", " " + noticia.post_title);
                                                // For a right tile: if the right column already
                                                // reaches within 150px of the left tile just placed,
                                                // the shortest height (modifier 4) is forced;
                                                // otherwise, if the left column was ahead before
                                                // that row, the tallest (modifier 0) is forced so
                                                // the right column catches up.
                                                if (bottoms[idNoticia - 2] > bottoms[idNoticia - 1] - 150) {
                                                    modificador = 4;
                                                } else if (bottoms[idNoticia - 3] > bottoms[idNoticia - 2]) {
                                                    modificador = 0;
                                                }
                                            }
                                        }

                                        p.setMargins(0, 0, 0, 0);

                                        // Each tile takes half the screen width, so two columns
                                        // fill the row.
                                        p.width = width / 2;
                                        if (modificador == -1)
                                            modificador = new Random().nextInt(3) + 1;
                                        // Height is height/2 minus modifier sixteenths. With
                                        // height 1600: modifier 0 gives 800, 1 to 3 give 700, 600
                                        // or 500, and 4 gives 400.
                                        p.height = (height / 2)
                                                - ((height / 16) * modificador);

                                        // 2 columnas
                                        noticiaItem.setLayoutParams(p);

                                        // Trace with height 1600: tiles 1 and 2 get 700 and 600
                                        // and tile 3 gets 500, so bottoms[3]=1200. For tile 4, 600
                                        // is not above 1200-150, but 700 > 600, so modifier 0
                                        // gives 800 and bottoms[4]=1400.
                                        if (idNoticia > 2) {
                                            bottoms[idNoticia] = bottoms[idNoticia - 2] + p.height;
                                        } else {
                                            bottoms[idNoticia] = p.height;
                                        }
                                        // The clicked post is read from the view itself, so each
                                        // tile opens its own post regardless of the loop variable.
                                        noticiaItem.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                NoticiaItem noticiaItem = (NoticiaItem) v;
                                                Noticia noticiaSeleccionada = noticiaItem.noticia;
                                                cargarNoticia(noticiaSeleccionada);
                                            }
                                        });
                                        ((RelativeLayout) root
                                                .findViewById(R.id.noticias_container))
                                                .addView(noticiaItem);
                                        // Incremented only after a tile was added, keeping IDs
                                        // consecutive for the BELOW anchors and the bottoms array.
                                        idNoticia++;

                                    }
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // If the fragment is already detached there is no activity to host the
                            // dialog, so the error is dropped.
                            if (getActivity() == null) return;
                            new OKDialog(getActivity(),
                                    R.string.generic_server_error,
                                    R.color.azul_tlife).show();
                        }

                    });


            // Fetches the posts this user commented on; the result is handed to cargarComentarios,
            // which rebuilds the comments list.
            RestServices.comentariosUsuario(AppSingleton.getInstance().getUser().username, AppSingleton.getInstance().getUser().password, AppSingleton.getInstance().getUser().tokenFacebook, usuario.ID + "", new Callback<NoticiasConComentariosResponse>() {

                @Override
                public void success(NoticiasConComentariosResponse comentariosResponse, Response response) {
                    Log.d("GET NOTICIAS CON COMENTARIOS OK", "");
                    cargarComentarios(comentariosResponse.noticias);
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("ERROR GET COMENTARIOS", "" + error.getMessage());
                }
            });

            setTypeFonts();
            return root;
        } catch (Exception e) {
            Intent i = MyApplication.getAppContext().getPackageManager()
                    .getLaunchIntentForPackage(MyApplication.getAppContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getAppContext().startActivity(i);
            return null;
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen tracking runs on each resume, but only for the own profile.
        if (myself)
            TrackingUtils.trackScreen(getActivity().getApplication(), R.string.screen_perfil);
    }

    /**
     * Fills the header from usuario; both getUser callbacks call it, so it must cope with a user
     * object whose optional fields are null.
     */
    private void updateUserData() {
        userNombreApellidos.setText(usuario.first_name + " " + usuario.last_name);
        userName.setText(usuario.name);
        // The collaborator label wins over gamification, so the points block stays hidden for
        // these roles.
        if (usuario.roles.contains(AUTOR) || usuario.roles.contains(CONTRIBUTOR) ||
                usuario.roles.contains(ADMINISTRATOR) || usuario.roles.contains(EDITOR)) {
            categoria.setText(MyApplication.getAppContext().getString(R.string.colaborador));
        } else {
            // Without a level, plain users get the generic user label and the points block keeps
            // its layout visibility.
            if (usuario.gamificacion != null && usuario.gamificacion.level != null) {
                categoria.setText(usuario.gamificacion.level);
                numeroPuntos.setText(usuario.gamificacion.puntos_total + "");
                layoutPuntos.setVisibility(View.VISIBLE);
            } else {
                categoria.setText(MyApplication.getAppContext().getString(R.string.usuario));
            }
        }
        historia.setText(usuario.description);
        // Each social icon shows only for a non-empty URL; its listener reads the field of usuario
        // when tapped, not when it is set.
        if(usuario.text_user_field_twitterurl != null && usuario.text_user_field_twitterurl.length() > 0){
            imagenTwitterPerfil.setVisibility(View.VISIBLE);
            imagenTwitterPerfil.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    abrirUrl(usuario.text_user_field_twitterurl);
                }
            });
        }else{
            imagenTwitterPerfil.setVisibility(View.GONE);
        }

        if(usuario.text_user_field_facebookrurl != null && usuario.text_user_field_facebookrurl.length() > 0){
            imagenFbPerfil.setVisibility(View.VISIBLE);
            imagenFbPerfil.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    abrirUrl(usuario.text_user_field_facebookrurl);
                }
            });
        }else{
            imagenFbPerfil.setVisibility(View.GONE);
        }

        if(usuario.text_user_field_googleplusrurl != null && usuario.text_user_field_googleplusrurl.length() > 0){
            imagenGooglePerfil.setVisibility(View.VISIBLE);
            imagenGooglePerfil.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    abrirUrl(usuario.text_user_field_googleplusrurl);
                }
            });
        }else{
            imagenGooglePerfil.setVisibility(View.GONE);
        }

        if(usuario.URL != null && usuario.URL.length() > 0){
            imagenWebPerfil.setVisibility(View.VISIBLE);
            imagenWebPerfil.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    abrirUrl(usuario.URL);
                }
            });
        }else{
            imagenWebPerfil.setVisibility(View.GONE);
        }


        // avatar is preferred over simple_avatar; a value needs more than 5 characters to count,
        // otherwise both images are hidden.
        String avatar = null;
        if (usuario.avatar != null && usuario.avatar.length() > 5) {
            avatar = usuario.avatar;
        } else if (usuario.simple_avatar != null && usuario.simple_avatar.length() > 5) {
            avatar = usuario.simple_avatar;
        }
        if (avatar != null) {
            // The same URL is loaded twice, once fitted into the round icon and once as a raw
            // bitmap for the background.
            Picasso.with(getActivity()).load(avatar).fit().centerInside().into(imageView);
            loadtarget = new Target() {

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }

                @Override
                public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
                    // El fondo del perfil es el avatar desenfocado
                    Bitmap bitmap = BitmapUtils.fastblur(loadedBitmap, 15);
                    imagenFondo.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }
            };
            Picasso.with(getActivity()).load(avatar).into(loadtarget);

        } else {
            // INVISIBLE rather than GONE keeps the header layout in place when there is no avatar.
            imageView.setVisibility(View.INVISIBLE);
            imagenFondo.setVisibility(View.INVISIBLE);
        }
        // Scrolls back to the top after the header has been refilled.
        scrollUser.fullScroll(ScrollView.FOCUS_UP);
    }

    protected void abrirUrl(String urlLink) {
        try {
            Uri uri = Uri.parse(urlLink);
            if(uri == null || uri.getHost() == null){
                uri = Uri.parse("http://"+urlLink);
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(browserIntent);
        } catch (Exception e) {
            Log.d("ERROR ABRIENDO URL", urlLink);
        }


    }

    /**
     * Loads the typefaces from the app's assets each time it is called and applies them to the
     * header and counter text views.
     */
    private void setTypeFonts() {
        Typeface fontRobotoLight = Typeface.createFromAsset(getActivity()
                .getAssets(), "roboto-light.ttf");
        Typeface fontRobotoRegular = Typeface.createFromAsset(getActivity()
                .getAssets(), "roboto-regular.ttf");
        Typeface fontRobotoSlabRegular = Typeface.createFromAsset(getActivity()
                .getAssets(), "robotoslab-regular.ttf");
        Typeface.createFromAsset(getActivity()
                .getAssets(), "robotoslab-light.ttf");
        userNombreApellidos.setTypeface(fontRobotoLight);
        userName.setTypeface(fontRobotoSlabRegular);
        categoria.setTypeface(fontRobotoRegular);
        historia.setTypeface(fontRobotoLight);
        textoSeparador.setTypeface(fontRobotoLight);
        numeroArticulos.setTypeface(fontRobotoSlabRegular);
        numeroComentarios.setTypeface(fontRobotoSlabRegular);
    }

    /**
     * Replaces the main content frame with the post detail and puts it on the back stack under
     * AppSingleton.DETALLE, so going back returns to this profile; the host must be a MainActivity
     * because of the cast below.
     */
    void cargarNoticia(Noticia noticia) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        NoticiaFragment noticiaFragment = new NoticiaFragment();
        noticiaFragment.noticia = noticia;
        transaction.replace(R.id.content_frame, noticiaFragment);
        transaction.addToBackStack(AppSingleton.DETALLE);
        transaction.commit();
        ((MainActivity) getActivity()).setFondoPortada(null);
    }

    /**
     * Returns early when detached because the inflater and the container lookups need a live
     * activity.
     */
    public void cargarComentarios(List<Noticia> newsWithComments) {
        if (getActivity() == null) {
            return;
        }
        // An empty result hides both the comments counter and the separator.
        if (newsWithComments.size() == 0) {
            layoutComentarios.setVisibility(View.GONE);
            root.findViewById(R.id.layout_separador).setVisibility(View.GONE);
        } else {
            noticiasConComentarios = newsWithComments;
            LayoutInflater inflater = LayoutInflater
                    .from(getActivity());
            ((LinearLayout) root.findViewById(R.id.comentarios_container))
                    .removeAllViews();
            int nComentarios = 0;
            for (Noticia noticiaConComentario : noticiasConComentarios) {
                // The counter totals the comments of every post, so posts with 2 and 3 comments
                // show 5.
                nComentarios += noticiaConComentario.comments.size();
                final NoticiaConComentariosItem comentarioItem = (NoticiaConComentariosItem) inflater
                        .inflate(R.layout.item_noticia_con_comentarios, null,
                                false);
                comentarioItem.inicializar(noticiaConComentario);
                comentarioItem.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The clicked item carries its own post, so the listener does not depend
                        // on the loop variable.
                        cargarNoticia(((NoticiaConComentariosItem) v).noticia);
                    }
                });
                ((LinearLayout) root.findViewById(R.id.comentarios_container))
                        .addView(comentarioItem);

            }
            layoutComentarios.setVisibility(View.VISIBLE);
            root.findViewById(R.id.layout_separador).setVisibility(View.VISIBLE);
            numeroComentarios.setText(nComentarios
                    + "");
        }
    }

}
