/*
 * Shows the offline screen. It inflates the layout, sets the title in Roboto Slab and the message
 * in Roboto, and picks the message from whether any offline news items are held in AppSingleton.
 * onResume adds nothing beyond the superclass call.
 */
package com.telnerex.tlifeandroid.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.model.Noticia;

import java.io.File;
import java.util.List;

public class SinConexionFragment extends BaseFragment {

	private View root;
	private File folder;
	private List<Noticia> noticias;
	private int indiceNoticia = 0;
	private WebView webViewOffline;
	private TextView fraseOffline;
	private TextView numeroOffline;
	private Button descargarButton;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		root = inflater.inflate(R.layout.fragment_sin_conexion, container, false);

		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "robotoslab-regular.ttf");
		Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), "roboto-regular.ttf");

		TextView nombreSeccion = (TextView) root.findViewById(R.id.titulo_offline);
		fraseOffline = (TextView) root.findViewById(R.id.frase_offline);

		nombreSeccion.setTypeface(font);
		fraseOffline.setTypeface(font2);

		// Any stored item, even just one, selects the "with news" text, and an empty list selects
		// the "no news" text. The list must not be null, or this call throws.
		if(AppSingleton.getInstance().noticiasOffline.size() > 0) {
			fraseOffline.setText(R.string.frase_sin_conexion_con_noticias);
		} else {
			fraseOffline.setText(R.string.frase_sin_conexion_sin_noticias);
		}

		return root;
	}


	@Override
	public void onResume() {
		super.onResume();
	}
}
