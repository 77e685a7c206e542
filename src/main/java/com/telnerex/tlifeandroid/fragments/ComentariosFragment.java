/*
 * Shows the comment thread of a news item, or the replies to one comment when comentarioPadre is
 * set, and lets the user post to it. Callers must assign noticia, and optionally comentarioPadre,
 * before the view is created, because inicializar dereferences them straight away. inicializar
 * fills the header, wires the send button and fetches a page of comments. The fetch result flows
 * into cargarComentarios, which rebuilds the list. A successful post clears the input and calls
 * inicializar again, so the header, listener, screen tracking and fetch all repeat.
 */
package com.telnerex.tlifeandroid.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.model.Comentario;
import com.telnerex.tlifeandroid.model.ComentariosResponse;
import com.telnerex.tlifeandroid.model.Noticia;
import com.telnerex.tlifeandroid.services.RestServices;
import com.telnerex.tlifeandroid.utils.TrackingHelperOmniture;
import com.telnerex.tlifeandroid.utils.TrackingUtils;
import com.telnerex.tlifeandroid.views.ComentarioItem;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ComentariosFragment extends BaseFragment {

    View root;
    private ScrollView scrollContenedor;
    /**
     * Page number sent as text with each fetch; it starts at 1.
     */
    public int pagina = 1;
    public Noticia noticia;
    /**
     * Null for the top-level thread of noticia. Otherwise it is the comment whose replies are
     * shown and to which new posts are attached.
     */
    public Comentario comentarioPadre;
    public EditText inputComentario;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_comentarios, container, false);

        inicializar();
        return root;
    }

    public void inicializar() {
        Typeface fontRobotoSlab = Typeface.createFromAsset(getActivity().getAssets(), "robotoslab-regular.ttf");

        scrollContenedor = (ScrollView) root.findViewById(R.id.scroll_comentarios_container);
        TextView textoTitulo = (TextView) root.findViewById(R.id.texto_titulo_noticia);
        ImageView imagenNoticia = (ImageView) root.findViewById(R.id.imagen_noticia);
        textoTitulo.setTypeface(fontRobotoSlab);

        // Screen tracking is done here rather than in onResume, so it fires again each time a
        // successful post reruns inicializar.
        if (comentarioPadre == null) {
            TrackingUtils.trackScreen(getActivity().getApplication(), R.string.screen_comentarios);
            textoTitulo.setText(noticia.post_title);
            Picasso.with(getActivity()).load(noticia.image2).fit().centerCrop().into(imagenNoticia);
        } else {
            TrackingUtils.trackScreen(getActivity().getApplication(), R.string.screen_respuestas);
            textoTitulo.setText(comentarioPadre.comment_content);
            // The header image uses simple_avatar first, falls back to avatar, and is left
            // unchanged when both are null.
            if (comentarioPadre.user.simple_avatar != null) {
                Picasso.with(getActivity()).load(comentarioPadre.user.simple_avatar).fit().centerCrop().into(imagenNoticia);
            } else if (comentarioPadre.user.avatar != null) {
                Picasso.with(getActivity()).load(comentarioPadre.user.avatar).fit().centerCrop().into(imagenNoticia);
            }
        }

        inputComentario = (EditText) root.findViewById(R.id.input_comentario);
        ImageView botonComentar = (ImageView) root.findViewById(R.id.imagen_boton_comentarios);
        botonComentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts need at least four characters: "abc" is ignored with no feedback, while
                // "abcd" is sent.
                if (inputComentario.getText().length() >= 4) {
                    if (comentarioPadre == null) {
                        TrackingUtils.trackEvent(getActivity().getApplication(), R.string.categoria_social, R.string.accion_comment);
                    } else {
                        TrackingUtils.trackEvent(getActivity().getApplication(), R.string.categoria_social, R.string.accion_response);
                    }
                    // noticia.tag_name is reported for replies as well as for top-level comments.
                    TrackingHelperOmniture.sendComment(noticia.tag_name);

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputComentario.getWindowToken(), 0);

                    // A top-level post sends "0" as the parent id, whereas the fetch below sends
                    // an empty string for the same case.
                    String idComentarioPadre = comentarioPadre == null ? "0" : comentarioPadre.comment_ID;

                    showLoading();

                    RestServices.addComentario(AppSingleton.getInstance().getUser().username, AppSingleton.getInstance().getUser().password, AppSingleton.getInstance().getUser().tokenFacebook, noticia.ID, inputComentario.getText().toString(), idComentarioPadre, new Callback<Map<String, String>>() {
                        @Override
                        public void success(Map<String, String> addComentarioResponse, Response response) {
                            // hideLoading can run before the activity check because it handles a
                            // missing activity itself.
                            hideLoading();
                            // Nothing is refetched once the user has left the screen.
                            if (getActivity() == null) {
                                return;
                            }
                            // inicializar rebuilds the whole screen, including the fetch, so the
                            // list is requested again from the server.
                            inputComentario.setText("");
                            inicializar();
                            Log.d("ADD COMENTARIO OK: ", addComentarioResponse.toString());
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            hideLoading();
                            Log.d("ERROR ADD COMENTARIO", "" + error.getMessage());
                        }
                    });
                }

            }
        });

        String idComentarioPadre = comentarioPadre != null ? comentarioPadre.comment_ID : "";
        // Requests 20 comments for page pagina. An empty parent id is sent for the top-level
        // thread.
        RestServices.comentarios(AppSingleton.getInstance().getUser().username, AppSingleton.getInstance().getUser().password, AppSingleton.getInstance().getUser().tokenFacebook, noticia.ID, "20", "" + pagina, idComentarioPadre, new Callback<ComentariosResponse>() {
            @Override
            public void success(ComentariosResponse comentariosResponse, Response response) {
                Log.d("GET COMENTARIOS OK: ", comentariosResponse.total);
                // There is no activity check here; cargarComentarios performs it before touching
                // any views.
                cargarComentarios(comentariosResponse.comments);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("ERROR GET COMENTARIOS", "" + error.getMessage());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replaces the container's contents with one ComentarioItem per comment, in list order, and
     * passes this fragment to each item so it can call back. It does nothing if the fragment is
     * detached, and a null list would throw in the loop.
     */
    public void cargarComentarios(List<Comentario> comentarios) {
        if (getActivity() != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            ((LinearLayout) root.findViewById(R.id.comentarios_container)).removeAllViews();
            for (Comentario comentario : comentarios) {
                ComentarioItem comentarioItem = (ComentarioItem) inflater.inflate(R.layout.item_comentario, null, false);
                comentarioItem.inicializar(comentario, this);

                ((LinearLayout) root.findViewById(R.id.comentarios_container)).addView(comentarioItem);
            }

            // requestFocus returns false when the field cannot take focus, and then the soft input
            // mode is left as it is. Otherwise the keyboard is forced visible after each load.
            if (inputComentario.requestFocus()) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }

        }
    }

}
