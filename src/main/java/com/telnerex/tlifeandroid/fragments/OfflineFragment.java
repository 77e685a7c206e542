/*
 * Downloads, stores, lists and opens offline articles. A tap on the 20, 40 or 60 button fetches
 * that many recent articles for the selected tags, or the user's tags if none are selected. Each
 * article is saved in TlifeOffline as a web archive, a serialized object and an image, one at a
 * time. The shared AppSingleton.noticiasOffline map, keyed by integer ID, feeds the on-screen
 * list. Downloads chain through an off-screen WebView: the REST callback loads the first URL, and
 * each onPageFinished saves that page and then loads the next article with no .mht yet. At start,
 * a 700 ms delayed call shows the in-memory map, or what is read back from disk.
 */
package com.telnerex.tlifeandroid.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.MyApplication;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.activities.MainActivity;
import com.telnerex.tlifeandroid.model.Noticia;
import com.telnerex.tlifeandroid.model.NoticiaResponse;
import com.telnerex.tlifeandroid.services.RestServices;
import com.telnerex.tlifeandroid.utils.NetworkUtils;
import com.telnerex.tlifeandroid.utils.SaveImageFromUrl;
import com.telnerex.tlifeandroid.utils.TrackingUtils;
import com.telnerex.tlifeandroid.views.NoticiaOfflineItem;
import com.telnerex.tlifeandroid.views.OKDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OfflineFragment extends BaseFragment  {

	private View root;
	private RelativeLayout descargar20Button;
	private RelativeLayout descargar40Button;
	private RelativeLayout descargar60Button;
	private RelativeLayout borrarButton;

	private TextView textoDescargar20Button;
	private TextView textoDescargar40Button;
	private TextView textoDescargar60Button;
	private TextView textoBorrarButton;

	/**
	 * The number of articles requested from the server. The download buttons set it to 20, 40 or
	 * 60 before starting a download, and the delete button sets it to 0.
	 */
	private int numeroOffline = 20;
	/**
	 * The current download batch from the server response. onPageFinished reads it by
	 * indiceNoticia.
	 */
	private List<Noticia> noticias;
	public WebView webViewOffline;
	/**
	 * The position in noticias of the article loading in webViewOffline. It is reset to 0 for each
	 * new batch.
	 */
	private int indiceNoticia = 0;
    private File folder;
	

	private WebViewClient webViewClient = new WebViewClient() {

	 @Override
	 public boolean shouldOverrideUrlLoading(WebView view, String url) {
		 // URLs containing tlife.guru are blocked by returning true; all other URLs get the
		 // default handling.
		 if(!url.contains("tlife.guru"))	

	     return super.shouldOverrideUrlLoading(view, url);
			 else
				 return true;
	 }
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_offline, container, false);
		
		// Resolved once and created if missing; doEliminarNoticias lists this folder when
		// deleting.
		folder = carpetaOffline();
		
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "roboto-regular.ttf");
		TextView nombreSeccion = (TextView)root.findViewById(R.id.texto_offline);
		nombreSeccion.setTypeface(font);

		textoDescargar20Button = (TextView)root.findViewById(R.id.texto_boton_descargar_veinte);
		textoDescargar40Button = (TextView)root.findViewById(R.id.texto_boton_descargar_cuarenta);
		textoDescargar60Button = (TextView)root.findViewById(R.id.texto_boton_descargar_sesenta);
		textoBorrarButton = (TextView)root.findViewById(R.id.texto_boton_borrar);
		
		// Built with the application context and never added to root, so pages load off-screen and
		// serve only for saving.
		webViewOffline = new WebView(MyApplication.getAppContext());
		webViewOffline.setWebViewClient(webViewClient);

        WebSettings webSettings = webViewOffline.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultFontSize(AppSingleton.getInstance().webViewFontSize);


		webViewOffline.setWebViewClient(new WebViewClient() {
			
			// Needs noticias to be non-null and indiceNoticia to be in range. The method saves the
			// article that just finished loading and then starts the next one, so each call
			// continues the download chain.
			public void onPageFinished(WebView view, String url) {
				
				String htmlFilePath = Environment.getExternalStorageDirectory().toString() + "/TlifeOffline/"
						              + noticias.get(indiceNoticia).ID + ".mht";
				String noticiaFilePath = Environment.getExternalStorageDirectory().toString() + "/TlifeOffline/"
			              			  + noticias.get(indiceNoticia).ID + ".obj";
				String urlFoto = noticias.get(indiceNoticia).image2;
				// The extension is the last four characters of the image URL. For example,
				// ".../foto.jpg" with ID 123 gives 123.jpg, while ".jpeg" gives 123jpeg.
				String imagenFilePath = Environment.getExternalStorageDirectory().toString() + "/TlifeOffline/"
				              			  + noticias.get(indiceNoticia).ID + urlFoto.substring(urlFoto.length() - 4);

                // Points the map entry's image at the local file. That entry exists because
                // success put every article of the batch into the map.
                AppSingleton.getInstance().noticiasOffline.get(Integer.valueOf(noticias.get(indiceNoticia).ID)).image2 = "file://" + imagenFilePath;

				// Writes the page as the .mht file that NoticiaOfflineFragment later loads.
				webViewOffline.saveWebArchive(htmlFilePath);

				File objFile = new File(noticiaFilePath);
				if(!objFile.exists())
					try { objFile.createNewFile(); } catch (IOException e) { hideLoading(); return; }

				File imagenFile = new File(imagenFilePath);
				if(!imagenFile.exists())
					try { imagenFile.createNewFile(); } catch (IOException e) { hideLoading(); return; }

				//Guardamos la noticia como objeto
				try (FileOutputStream fos = new FileOutputStream(objFile);
					ObjectOutputStream os = new ObjectOutputStream(fos)) {
					os.writeObject(noticias.get(indiceNoticia));

				}catch (Exception e) {
					e.printStackTrace();
				}catch (Error e) {
					e.printStackTrace();
				}

				//Guardamos la imagen
				try {
					// Image failures are ignored, and the chain continues regardless.
					SaveImageFromUrl.saveImage(urlFoto, imagenFilePath);
				} catch (IOException e) {

				}

				//Buscamos la siguiente noticia que aun no esta guardada
				File archivo = new File(htmlFilePath);
				// Advances past every article whose .mht already exists, starting with the current
				// one. For example, if article 1 was saved earlier, the index goes 0, then 1, then
				// 2. Running past the end hides the loading indicator and breaks.
				while(archivo.exists()){
					indiceNoticia ++;
					if(indiceNoticia < noticias.size()){
						htmlFilePath = Environment.getExternalStorageDirectory().toString()
								+ "/TlifeOffline/" + noticias.get(indiceNoticia).ID + ".mht";
		            	archivo = new File(htmlFilePath);
					}else{
						hideLoading();
						break;
					}
				}

				// After a break, archivo still names an existing file, so nothing more loads.
				// Otherwise the next article's URL loads and fires onPageFinished again.
				if(!archivo.exists()){
					webViewOffline.loadUrl(getString(R.string.url_noticia)+noticias.get(indiceNoticia).ID);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView follow redirects itself instead of handing
				// them off.
				return false;
			}

			@Override
			public void onLoadResource(WebView view, String url) {

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Errors are only logged, with no dialog and no hideLoading here.
				Log.e("Error Loading URL", description);
			}
		});
		
		descargar20Button = (RelativeLayout)root.findViewById(R.id.boton_descargar_veinte);
		
		descargar20Button.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent me) {
				// Acts only on ACTION_DOWN. It highlights this button, greys the other two and
				// starts a forced download of 20. Returning true consumes every touch event on the
				// button.
				if(me.getAction() == MotionEvent.ACTION_DOWN){
					descargar20Button.setBackgroundResource(R.drawable.blue_rounded_corners);
	    			descargar40Button.setBackgroundResource(R.drawable.grey_border_dark);
	    			descargar60Button.setBackgroundResource(R.drawable.grey_border_dark);

	    			textoDescargar20Button.setTextColor(getResources().getColor(R.color.blanco));
	    			textoDescargar40Button.setTextColor(getResources().getColor(R.color.gris_muy_oscuro));
	    			textoDescargar60Button.setTextColor(getResources().getColor(R.color.gris_muy_oscuro));

	    			numeroOffline = 20;
	    			doDescargarNoticias();
				}
				return true;
			}
		});
		
		descargar40Button = (RelativeLayout)root.findViewById(R.id.boton_descargar_cuarenta);
		
		descargar40Button.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent me) {
				// Same as the 20 button, but it highlights the 40 button and requests 40 articles.
				if(me.getAction() == MotionEvent.ACTION_DOWN){
					descargar40Button.setBackgroundResource(R.drawable.blue_rounded_corners);
		    		descargar20Button.setBackgroundResource(R.drawable.grey_border_dark);
		    		descargar60Button.setBackgroundResource(R.drawable.grey_border_dark);

		    		textoDescargar20Button.setTextColor(getResources().getColor(R.color.gris_muy_oscuro));
		    		textoDescargar40Button.setTextColor(getResources().getColor(R.color.blanco));
		    		textoDescargar60Button.setTextColor(getResources().getColor(R.color.gris_muy_oscuro));

	    			numeroOffline = 40;
					doDescargarNoticias();
				}
				return true;
			}
			
		});
		
		descargar60Button = (RelativeLayout)root.findViewById(R.id.boton_descargar_sesenta);
		
		descargar60Button.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent me) {
				// Same as the 20 button, but it highlights the 60 button and requests 60 articles.
				if(me.getAction() == MotionEvent.ACTION_DOWN){
					descargar60Button.setBackgroundResource(R.drawable.blue_rounded_corners);
		    		descargar20Button.setBackgroundResource(R.drawable.grey_border_dark);
		    		descargar40Button.setBackgroundResource(R.drawable.grey_border_dark);

		    		textoDescargar20Button.setTextColor(getResources().getColor(R.color.gris_muy_oscuro));
		    		textoDescargar40Button.setTextColor(getResources().getColor(R.color.gris_muy_oscuro));
		    		textoDescargar60Button.setTextColor(getResources().getColor(R.color.blanco));

	    			numeroOffline = 60;
					doDescargarNoticias();
				}
				return true;
			}
			
		});
		
		borrarButton = (RelativeLayout)root.findViewById(R.id.boton_borrar);
		
		borrarButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent me) {
				// Deletes on press. On release, all buttons go back to the grey style.
				if(me.getAction() == MotionEvent.ACTION_DOWN){
					borrarButton.setBackgroundResource(R.drawable.blue_rounded_corners);
	    			numeroOffline = 0;
					doEliminarNoticias();

				}else if(me.getAction() == MotionEvent.ACTION_UP){
					borrarButton.setBackgroundResource(R.drawable.grey_border_dark);
					descargar20Button.setBackgroundResource(R.drawable.grey_border_dark);
					descargar40Button.setBackgroundResource(R.drawable.grey_border_dark);
					descargar60Button.setBackgroundResource(R.drawable.grey_border_dark);

					textoDescargar20Button.setTextColor(getResources().getColor(R.color.gris_muy_oscuro));
					textoDescargar40Button.setTextColor(getResources().getColor(R.color.gris_muy_oscuro));
					textoDescargar60Button.setTextColor(getResources().getColor(R.color.gris_muy_oscuro));
				}
				return true;
			}
		});


		//Pequeño delay antes de cargar las noticias offline
		Handler handler = new Handler();
		// The Handler binds to the looper of the thread running onCreateView, so the unforced load
		// runs there after 700 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cargarNoticiasOffline(false);
			}
		}, 700);


		return root;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onResume() {
		super.onResume();
	    TrackingUtils.trackScreen(getActivity().getApplication(), R.string.screen_offline);
	}
	
	/**
	 * A forced load always asks the server, whatever is already cached.
	 */
	public void doDescargarNoticias(){
		cargarNoticiasOffline(true);
	}

	/**
	 * Clears the map, deletes every direct entry in the folder (a null listing is treated as
	 * empty), then redraws the now-empty list, which leaves no button highlighted.
	 */
	public void doEliminarNoticias(){
		//Borramos las noticias offline existentes
		AppSingleton.getInstance().noticiasOffline = new HashMap<Integer,Noticia>();

		//Eliminamos los archivos de la carpeta de las noticias Offline
		showLoading();
		File[] files = folder.listFiles();
		for(File file : files != null ? files : new File[0]){
			file.delete();
		}
		hideLoading();
		cargarListaNoticias(new ArrayList<Noticia>(AppSingleton.getInstance().noticiasOffline.values()));
	}
	
	/**
	 * There are three cases. Without forcing, a map of five or more entries is shown as is.
	 * Without forcing and with fewer entries, for example 3, the map is rebuilt from disk first.
	 * When forcing, a new batch is requested from the server.
	 */
	public void cargarNoticiasOffline(Boolean forzarRecarga){
		if(forzarRecarga == false && AppSingleton.getInstance().noticiasOffline != null
				&& AppSingleton.getInstance().noticiasOffline.size() >= 5){
			cargarListaNoticias(new ArrayList<Noticia>(AppSingleton.getInstance().noticiasOffline.values()));
		}else if(forzarRecarga == false){
			showLoading();
			leerNoticiasGuardadas();
			hideLoading();
			cargarListaNoticias(new ArrayList<Noticia>(AppSingleton.getInstance().noticiasOffline.values()));
		}else{

		// When offline, only a dialog is shown; the current list and map stay as they are.
		if(NetworkUtils.isOnline(getActivity())){
				showLoading();

				//Cargar las ultimas numeroOffline noticias de los tags seleccionados o, si no hay, de los del usuario
				RestServices.noticias("1", ""+numeroOffline,
						(AppSingleton.getInstance().selectedTags.size() > 0) ? AppSingleton.getInstance().selectedTags : AppSingleton.getInstance().getUserTags(),
						new Callback<NoticiaResponse>() {
						@Override
						public void success(NoticiaResponse noticiaResponse, Response response) {
							noticias = noticiaResponse.noticias;
                            // The map is replaced with the new batch. Each ID must parse with
                            // Integer.valueOf, and a repeated ID keeps the last article.
                            AppSingleton.getInstance().noticiasOffline = new HashMap<Integer,Noticia>();
							for(Noticia noticia : noticias){
                                Integer key = Integer.valueOf(noticia.ID);
								AppSingleton.getInstance().noticiasOffline.put(key, noticia);
							}
							// The list appears before any page is saved. Because the sort happens
							// in place, it also reorders noticias, so downloads run newest first.
							cargarListaNoticias(noticias);
							indiceNoticia = 0;
							// An empty batch has nothing to download, so the loading indicator is
							// cleared here.
							if(noticias.isEmpty()){
								hideLoading();
								return;
							}
							// Starts the chain with the url_noticia string followed by the first
							// ID.
							webViewOffline.loadUrl(getString(R.string.url_noticia)+noticias.get(indiceNoticia).ID);
						}

						@Override
						public void failure(RetrofitError error) {
							hideLoading();
							new OKDialog(getActivity(), R.string.generic_server_error,R.color.azul_tlife).show();
						}
					});

			}else{
				new OKDialog(getActivity(), R.string.no_interne_connection,R.color.azul_tlife).show();
			}
			
		}
	}

	/**
	 * La carpeta de las noticias offline, que se crea si falta.
	 */
	public static File carpetaOffline(){
		// Static, so it can be used without an instance. mkdir creates only the last folder in the
		// path.
		File folder = new File(Environment.getExternalStorageDirectory() + "/TlifeOffline");
		if(!folder.exists()){
			folder.mkdir();
		}
		return folder;
	}

	/**
	 * Pone en noticiasOffline las noticias guardadas como .obj en la carpeta offline.
	 */
	public static void leerNoticiasGuardadas(){
		// Rebuilds the map from scratch using only .obj files. A file that fails to read or cast
		// is printed and skipped.
		AppSingleton.getInstance().noticiasOffline = new HashMap<Integer, Noticia>();
		File[] files = carpetaOffline().listFiles();
		for(File file : files != null ? files : new File[0]){
			if(file.getName().endsWith(".obj")){
				try {
		            ObjectInputStream input = new ObjectInputStream(new FileInputStream(file));
		            Noticia noticia = (Noticia) input.readObject();
		            input.close();

		            Integer key = Integer.valueOf(noticia.ID);
					AppSingleton.getInstance().noticiasOffline.put(key, noticia);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
			}
		}
	}

	/**
	 * Sorts the given list in place, newest post_date first, with ties broken by descending ID.
	 * Both comparisons are on strings, so ID "9" sorts before "10".
	 */
	private void cargarListaNoticias(List<Noticia> noticias){
		//Ordeno la lista
		Collections.sort(noticias, new Comparator<Noticia>() {
            public int compare(Noticia o1, Noticia o2) {
              int i = (o2.post_date.compareTo(o1.post_date));
              if(i==0) i=o2.ID.compareTo(o1.ID);
              return i;
            }
        });

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		((LinearLayout)root.findViewById(R.id.noticias_offline_container)).removeAllViews();
		
		for(Noticia noticia : noticias){
			// Each item's click opens the article stored on that item.
			NoticiaOfflineItem noticiaOfflineItem = (NoticiaOfflineItem) inflater.inflate(R.layout.item_noticia_offline, null,false);
			noticiaOfflineItem.inicializar(noticia);
			noticiaOfflineItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NoticiaOfflineItem noticiaItem = (NoticiaOfflineItem)v;
					Noticia noticiaSeleccionada = noticiaItem.noticia;
					cargarNoticia(noticiaSeleccionada);
				}
			});
			((LinearLayout)root.findViewById(R.id.noticias_offline_container)).addView(noticiaOfflineItem);
		}
		
		// All buttons are reset first, and then one is highlighted by count: 1 to 34 picks 20, 35
		// to 54 picks 40, and 55 or more picks 60. For example, 40 items highlights the 40 button,
		// and 0 items highlights none.
		descargar20Button.setBackgroundResource(R.drawable.grey_border_dark);
		descargar40Button.setBackgroundResource(R.drawable.grey_border_dark);
		descargar60Button.setBackgroundResource(R.drawable.grey_border_dark);

		textoDescargar20Button.setTextColor(getResources().getColor(R.color.gris_muy_oscuro));
		textoDescargar40Button.setTextColor(getResources().getColor(R.color.gris_muy_oscuro));
		textoDescargar60Button.setTextColor(getResources().getColor(R.color.gris_muy_oscuro));

		textoBorrarButton.setTextColor(getResources().getColor(R.color.gris_muy_oscuro));

		if(noticias.size() == 0){
			
		}else if(noticias.size() <= 34){
			descargar20Button.setBackgroundResource(R.drawable.blue_rounded_corners);
			textoDescargar20Button.setTextColor(getResources().getColor(R.color.blanco));
			
		}else if(noticias.size() <= 54){
			descargar40Button.setBackgroundResource(R.drawable.blue_rounded_corners);
			textoDescargar40Button.setTextColor(getResources().getColor(R.color.blanco));
			
		}else if(noticias.size() > 54){
			descargar60Button.setBackgroundResource(R.drawable.blue_rounded_corners);
			textoDescargar60Button.setTextColor(getResources().getColor(R.color.blanco));
			
		}
	}

	/**
	 * Hides the main header and swaps in the detail fragment on the back stack under
	 * AppSingleton.DETALLE, so back returns here. noticia is set before commit so that
	 * onCreateView finds it.
	 */
	void cargarNoticia(Noticia noticia){
		
		((MainActivity)getActivity()).showHeader(false);
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        NoticiaOfflineFragment noticiaFragment = new NoticiaOfflineFragment();
		noticiaFragment.noticia = noticia;
		transaction.replace(R.id.content_frame, noticiaFragment);
		transaction.addToBackStack(AppSingleton.DETALLE);
		transaction.commit();
	}
}
