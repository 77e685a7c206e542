/*
 * Builds the list of selectable sections and saves the user's choice. Each tag held in
 * AppSingleton becomes one SeccionItem row, marked as selected when its id is among the user's
 * tags. A click on a row calls doClick on it and then saveSecciones, which sends the ids in
 * userTags to the server. A successful save rebuilds the rows through cargarSecciones. The root
 * field is set in onCreateView and read by both methods, so onCreateView must run first.
 */
package com.telnerex.tlifeandroid.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.model.Tag;
import com.telnerex.tlifeandroid.services.RestServices;
import com.telnerex.tlifeandroid.utils.TrackingHelperOmniture;
import com.telnerex.tlifeandroid.utils.TrackingUtils;
import com.telnerex.tlifeandroid.views.SeccionItem;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SeccionesFragment extends BaseFragment {

    /**
     * Set in onCreateView and read by cargarSecciones; if cargarSecciones runs before
     * onCreateView, this is null.
     */
    View root;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_secciones, container, false);
        // The last argument joins the two screen strings with a colon, in the form "secciones
        // text:portada text".
        TrackingHelperOmniture.sendStaticsWithScreen(R.string.omniture_portada,R.string.omniture_secciones,R.string.omniture_home, 0,
                getActivity().getString(R.string.omniture_secciones) + ":"+ getActivity().getString(R.string.omniture_portada));
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "roboto-regular.ttf");
        TextView nombreSeccion = (TextView) root.findViewById(R.id.texto_mis_secciones);
        nombreSeccion.setTypeface(font);

        //cargamos las secciones
        cargarSecciones();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreen(getActivity().getApplication(), R.string.screen_secciones);
    }

    /**
     * Clears the container first, so repeated calls after each save replace the rows instead of
     * adding copies. Rows follow the iteration order of tags.values().
     */
    public void cargarSecciones() {
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            ((LinearLayout)root.findViewById(R.id.section_container)).removeAllViews();

            for (Tag tag : AppSingleton.getInstance().tags.values()) {
                SeccionItem seccionItem = (SeccionItem)inflater.inflate(R.layout.item_seccion, null, false);

                // userTags is keyed by Integer, so the string term_id is parsed first: "12"
                // becomes 12 and matches key 12. A non-numeric term_id throws
                // NumberFormatException.
                boolean selected = AppSingleton.getInstance().userTags.containsKey(Integer.valueOf(tag.term_id));
                seccionItem.inicializar(tag, selected);

                seccionItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is only set on SeccionItem rows, so the cast holds. doClick
                        // runs before saveSecciones, so the ids sent are read after the click.
                        SeccionItem seccionItem = (SeccionItem) v;
                        seccionItem.doClick();
                        saveSecciones();
                    }
                });

                ((LinearLayout) root.findViewById(R.id.section_container)).addView(seccionItem);
            }
        }

    public void saveSecciones() {

        // The ids are copied out of userTags.keySet() into a new ArrayList, along with the current
        // user's username, password and Facebook token. The call is asynchronous and returns
        // before the server replies.
        RestServices.saveUserTags(AppSingleton.getInstance().getUser().username, AppSingleton.getInstance().getUser().password,
                AppSingleton.getInstance().getUser().tokenFacebook, new ArrayList<>( AppSingleton.getInstance().userTags.keySet()), new Callback<List<Integer>>() {
                    @Override
                    public void success(List<Integer> tags, Response response) {
                        // The server's returned list is ignored; rows are rebuilt from the
                        // selection held in AppSingleton, while the screen is still shown.
                        if (getActivity() != null) cargarSecciones();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failed save is only logged, and the rows are left in their clicked
                        // state.
                        Log.d("ERROR GUARDANDO SECCIONES: ", "" + error.getMessage());
                    }
                });
    }
}
