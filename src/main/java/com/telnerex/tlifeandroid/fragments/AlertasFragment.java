/*
 * Builds the alert settings screen. On view creation it inflates the layout, sends the screen
 * statistics, sets the title font and fills the alert container with five AlertaItem rows. Only
 * the first row is left enabled, and its checked state comes from the user held in AppSingleton.
 * The other four are added unchecked and disabled. TrackingUtils records the screen on every
 * resume, while the statistics call runs only when the view is created.
 */
package com.telnerex.tlifeandroid.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.utils.TrackingHelperOmniture;
import com.telnerex.tlifeandroid.utils.TrackingUtils;
import com.telnerex.tlifeandroid.views.AlertaItem;

public class AlertasFragment extends BaseFragment {

    /**
     * Inflated view that cargarAlertas uses to find the container. It is null until onCreateView
     * has run, so cargarAlertas must not be called before that.
     */
    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // BaseFragment.onCreateView is not called, so the inherited activity field is never
        // assigned for this fragment.
        root = inflater.inflate(R.layout.fragment_alertas, container, false);
        TrackingHelperOmniture.sendStaticsWithScreen(R.string.omniture_portada, R.string.omniture_alertas, R.string.omniture_home, 0, getActivity().getString(R.string.omniture_alertas) + ":" + getActivity().getString(R.string.omniture_portada));

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "roboto-regular.ttf");

        TextView nombreAlerta = (TextView) root.findViewById(R.id.texto_mis_alertas);
        nombreAlerta.setTypeface(font);

        cargarAlertas();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreen(getActivity().getApplication(), R.string.screen_alertas);
    }

    public void cargarAlertas() {
        // The container is cleared before rows are added, so this method can run again without
        // duplicating the five items.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ((LinearLayout) root.findViewById(R.id.alert_container)).removeAllViews();

        // With a null parent, the item's root layout attributes are not turned into params, so the
        // LinearLayout gives each item default params on addView.
        AlertaItem alertaItem = (AlertaItem) inflater.inflate(R.layout.item_alerta, null, false);
        boolean selected = Boolean.valueOf(AppSingleton.getInstance().getUser().boolean_news_notification);
        // Only this row gets true as its third argument and stays enabled. Its checked state
        // mirrors the user's news-notification flag.
        alertaItem.inicializar(getString(R.string.texto_alerta1), selected, true);
        ((LinearLayout) root.findViewById(R.id.alert_container)).addView(alertaItem);

        AlertaItem alertaItem1 = (AlertaItem) inflater.inflate(R.layout.item_alerta, null, false);
        alertaItem1.inicializar(getString(R.string.texto_alerta2), false, false);
        // The remaining rows follow the same pattern: unchecked and disabled, so the user cannot
        // toggle them.
        alertaItem1.setEnabled(false);
        ((LinearLayout) root.findViewById(R.id.alert_container)).addView(alertaItem1);

        AlertaItem alertaItem2 = (AlertaItem) inflater.inflate(R.layout.item_alerta, null, false);
        alertaItem2.inicializar(getString(R.string.texto_alerta3),false, false );
        alertaItem2.setEnabled(false);
        ((LinearLayout) root.findViewById(R.id.alert_container)).addView(alertaItem2);

        AlertaItem alertaItem3 = (AlertaItem) inflater.inflate(R.layout.item_alerta, null, false);
        alertaItem3.inicializar(getString(R.string.texto_alerta4), false, false);
        alertaItem3.setEnabled(false);
        ((LinearLayout) root.findViewById(R.id.alert_container)).addView(alertaItem3);

        AlertaItem alertaItem4 = (AlertaItem) inflater.inflate(R.layout.item_alerta, null, false);
        alertaItem4.inicializar(getString(R.string.texto_alerta5), false, false);
        alertaItem4.setEnabled(false);
        ((LinearLayout) root.findViewById(R.id.alert_container)).addView(alertaItem4);
    }

}
