/*
 * Shows one saved article without a network connection. onCreateView inflates the layout, applies
 * asset typefaces and sets up the WebView, then fills the header from the public noticia field and
 * loads that article's saved .mht archive. The caller must assign noticia before the view is
 * created; if it is still null, the fragment triggers the activity's back action instead. Links
 * tapped inside the archived page never navigate in place: they open in an external browser when
 * online, or show a dialog otherwise.
 */
package com.telnerex.tlifeandroid.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.MyApplication;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.model.Noticia;
import com.telnerex.tlifeandroid.utils.NetworkUtils;
import com.telnerex.tlifeandroid.views.OKDialog;

@SuppressLint("SetJavaScriptEnabled")
public class NoticiaOfflineFragment extends BaseFragment {

	/**
	 * OfflineFragment.cargarNoticia assigns this right after construction and before committing
	 * the transaction, so it is set by the time onCreateView reads it.
	 */
	public Noticia noticia;
	View root;

	private TextView textNombreAutor;
	private TextView fechaPublicacion;
	private TextView titular;
    private TextView categoriaText;
	private Typeface fontRobotoRegular;

	private Typeface fontRobotoLight;
	private Typeface fontRobotoslab;

	private int width;
	private int height;
	private ScrollView scrollContenedor;

    private WebView webViewNoticia;

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    };

	/**
	 * Takes no arguments because the article arrives through the public noticia field, not through
	 * a Bundle.
	 */
	public NoticiaOfflineFragment(){
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_noticia_offline, container, false);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		// Paired with the hideLoading call at the end of cargarDatosNoticiaDetallada.
		showLoading();
		fontRobotoLight = Typeface.createFromAsset(getActivity().getAssets(), "roboto-light.ttf");
		fontRobotoRegular = Typeface.createFromAsset(getActivity().getAssets(), "roboto-regular.ttf");
		fontRobotoslab = Typeface.createFromAsset(getActivity().getAssets(), "robotoslab-regular.ttf");

		scrollContenedor = (ScrollView) root.findViewById(R.id.scroll_contenedor);
		textNombreAutor = (TextView) root.findViewById(R.id.text_nombre_autor);
		fechaPublicacion = (TextView) root.findViewById(R.id.text_fecha_publicacion);
		webViewNoticia = (WebView) root.findViewById(R.id.webview_noticia);
		titular = (TextView) root.findViewById(R.id.titular_noticia_detalle);
        categoriaText = (TextView) root.findViewById(R.id.categoria_noticia_detalle);

		textNombreAutor.setTypeface(fontRobotoRegular);
		fechaPublicacion.setTypeface(fontRobotoLight);
		titular.setTypeface(fontRobotoslab);
        categoriaText.setTypeface(fontRobotoslab);

        WebSettings webSettings = webViewNoticia.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The default font size comes from the shared AppSingleton value and is applied before any
        // page is loaded.
        webSettings.setDefaultFontSize(AppSingleton.getInstance().webViewFontSize);
        // Returning true stops the WebView from following any link itself. When online, the URL
        // goes to an ACTION_VIEW intent; when offline, a dialog is shown and nothing opens.
        webViewNoticia.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                if (!NetworkUtils.isOnline(MyApplication.getAppContext())){
                    new OKDialog(getActivity(), R.string.link_sin_internet,R.color.azul_tlife).show();
                }else{
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(browserIntent);
                }
                return true;
            }
        });

		// Without an article there is nothing to show, so the fragment leaves through the
		// activity's back action instead of loading.
		if(noticia != null){
			cargarDatosNoticiaDetallada();
		}else{
			if(noticia == null){
				getActivity().onBackPressed();
			}
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Requires noticia to be non-null. The header views are filled first, and then the archive is
	 * loaded from the same TlifeOffline path that OfflineFragment writes.
	 */
	public void cargarDatosNoticiaDetallada(){
		if(noticia.author != null)
			textNombreAutor.setText(noticia.author.name);

        // Falls back to the app name when the article has no tag.
        categoriaText.setText((noticia.tag_name != null) ?
                        noticia.tag_name.toUpperCase() : getActivity().getString(R.string.app_name)
        );

        if(noticia.color != null){
            // Color.parseColor throws IllegalArgumentException for strings it cannot parse, such
            // as a value missing its leading '#'.
            categoriaText.setBackgroundColor(Color.parseColor(noticia.color));
        }

		fechaPublicacion.setText(noticia.getFechaFormateada());
        // A null title shows as an empty string, not as "null".
        titular.setText((noticia.post_title != null) ? noticia.post_title.toUpperCase() : "");
        categoriaText.setVisibility(View.VISIBLE);

        //Cargamos el archivo guardado localmente
        webViewNoticia.loadUrl("file://" + Environment.getExternalStorageDirectory().toString()
                + "/TlifeOffline/" + noticia.ID + ".mht");

		hideLoading();
	}

}
