/*
 * Shows the full detail of one news item: header, body page, rating stars, an optional trivia
 * question and a list of related items. onCreateView inflates and wires the views, then either
 * fills them from the given noticia or first fetches its detail from the server. Loading the body
 * URL starts a chain: when the page finishes, the web client builds the trivia card and requests
 * related items. Taps on the author, comments, video, stars, trivia answers and related items
 * either call the REST services or replace this fragment in content_frame. A timer started in
 * onResume sends a read event after one minute in the foreground, and onPause cancels it.
 */
package com.telnerex.tlifeandroid.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.MyApplication;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.activities.MainActivity;
import com.telnerex.tlifeandroid.activities.VideoPlayerActivity;
import com.telnerex.tlifeandroid.model.Noticia;
import com.telnerex.tlifeandroid.model.NoticiaResponse;
import com.telnerex.tlifeandroid.model.RatingNoticia;
import com.telnerex.tlifeandroid.services.RestServices;
import com.telnerex.tlifeandroid.utils.NetworkUtils;
import com.telnerex.tlifeandroid.utils.ShareUtils;
import com.telnerex.tlifeandroid.utils.TrackingHelperOmniture;
import com.telnerex.tlifeandroid.utils.TrackingUtils;
import com.telnerex.tlifeandroid.views.NoticiaItem;
import com.telnerex.tlifeandroid.views.OKDialog;
import com.telnerex.tlifeandroid.views.RoundedImageView;
import com.telnerex.tlifeandroid.views.TriviaDialog;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragmento que contendra el detalle de una noticia.
 * 
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class NoticiaFragment extends BaseFragment {

	private RelativeLayout opinionNoticiaContainer;
	private ScrollView scrollContenedor;
	private TextView textNombreAutor;
	private TextView fechaPublicacion;
	private ImageView compartir;
	private ImageView comentarios;
	private TextView categoriaText;
	private TextView titular;
	private TextView numeroComentariosText;
	private WebView webViewNoticia;
	private RoundedImageView imagenAutor;
	private ImageView noImagenAutor;
	private ImageView imagenNoticia;
	private ImageView cubiertaVideo;
	private Typeface fontRobotoLight;
	private Typeface fontRobotoRegular;
	private Typeface fontRobotoslab;
	/**
	 * News item being shown. Callers assign it directly before the fragment is displayed, as
	 * cargarNoticiaRelacionada does. The detail request may replace it, and votarNoticia updates
	 * its rating fields in place.
	 */
	public Noticia noticia;
	private LinearLayout layoutEstrellas;
	private LinearLayout layoutMisEstrellas;
	private LinearLayout layoutTrivia;
	private RelativeLayout layoutTriviaCard;
	/**
	 * Screen size in pixels, read once in onCreateView and later used to size the related items.
	 */
	private int width;
	private int height;
	/**
	 * Created in each onResume, so onPause always has a handler to cancel.
	 */
	private Handler myHandler;

	/**
	 * Kept so the asynchronous callbacks can look up views after onCreateView has returned.
	 */
	View root;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		//Enviamos el nombre de la noticia a Omniture	
		try {
			// Wrapped in a catch-all so that any failure, such as a null noticia, only logs and
			// does not stop the view from being built.
			TrackingHelperOmniture.sendStaticsWithScreen(getActivity().getString(R.string.omniture_articulo), noticia.tag_name,getActivity().getString(R.string.omniture_articulo),"",noticia.post_title);
		} catch (Exception e) {
			e.printStackTrace();
		}


		root = inflater.inflate(R.layout.fragment_noticia, container, false);



		//Obtenemos el ancho y alto de la pantalla
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		// The loading indicator is hidden by cargarDatosNoticiaDetallada or by the detail
		// request's failure branch.
		showLoading();
		fontRobotoLight = Typeface.createFromAsset(getActivity().getAssets(),
				                                       "roboto-light.ttf");
		fontRobotoRegular = Typeface.createFromAsset(getActivity().getAssets(),
	                                                      "roboto-regular.ttf");
		fontRobotoslab = Typeface.createFromAsset(getActivity().getAssets(),
				                                        "robotoslab-regular.ttf");

		this.scrollContenedor = (ScrollView) root.findViewById(R.id.scroll_contenedor);
		this.textNombreAutor = (TextView) root.findViewById(R.id.text_nombre_autor);
		this.fechaPublicacion = (TextView) root.findViewById(R.id.text_fecha_publicacion);
		this.cubiertaVideo = (ImageView) root.findViewById(R.id.cubierta_video);
		this.imagenNoticia = (ImageView) root.findViewById(R.id.imagen_noticia);
		this.imagenAutor = (RoundedImageView) root.findViewById(R.id.autor_icon);
		this.noImagenAutor = (ImageView) root.findViewById(R.id.no_image_autor_icon);
		this.webViewNoticia = (WebView) root.findViewById(R.id.webview_noticia);
		this.compartir = (ImageView) root.findViewById(R.id.imagen_compartir);
		this.comentarios = (ImageView) root.findViewById(R.id.imagen_comentarios);
		this.titular = (TextView) root.findViewById(R.id.titular_noticia_detalle);
		this.categoriaText = (TextView) root.findViewById(R.id.categoria_noticia_detalle);
		this.numeroComentariosText = (TextView) root.findViewById(R.id.text_numero_comentarios);
		this.layoutEstrellas = (LinearLayout) root.findViewById(R.id.layout_estrellas);
		this.layoutMisEstrellas = (LinearLayout) root.findViewById(R.id.layout_mis_estrellas);
		this.layoutTrivia = (LinearLayout) root.findViewById(R.id.trivia_container);
		this.layoutTriviaCard = (RelativeLayout) root.findViewById(R.id.trivia_relative_container);
		this.opinionNoticiaContainer = (RelativeLayout) root.findViewById(R.id.opinion_noticia_container);

		// Kept invisible until onPageFinished shows it, so the user can only vote once the body
		// has loaded.
		this.layoutMisEstrellas.setVisibility(View.INVISIBLE);

		// Configuramos los eventos sobre determinados elementos de interfaz.
		this.compartir.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				doShareNoticia();
			}
		});

		this.textNombreAutor.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				verPerfilColaborador();
			}
		});

		this.imagenAutor.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				verPerfilColaborador();
			}
		});
		
		this.noImagenAutor.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				verPerfilColaborador();
			}
		});
		
		this.comentarios.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				abrirComentarios();
			}
		});

		this.cubiertaVideo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				abrirVideo();
			}
		});

		// Asociamos las fuentes utilizadas en determinados elementos de interfaz.
		this.textNombreAutor.setTypeface(this.fontRobotoRegular);
		this.fechaPublicacion.setTypeface(this.fontRobotoLight);
		this.titular.setTypeface(this.fontRobotoslab);
		this.categoriaText.setTypeface(fontRobotoslab);
		this.numeroComentariosText.setTypeface(this.fontRobotoLight);
		TextView miOpinionText = (TextView) root.findViewById(R.id.text_mi_opinion);
		miOpinionText.setTypeface(this.fontRobotoslab);

		this.webViewNoticia.setWebViewClient(webViewClient);

		// Configuramos el WebView.
		WebSettings webSettings = webViewNoticia.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Font size comes from the app-wide singleton, so every article uses the same reader
		// setting.
		webSettings.setDefaultFontSize(AppSingleton.getInstance().webViewFontSize);
		// This client drives the rest of the screen: its onPageFinished builds the trivia and the
		// related list, and its URL handler routes link taps.
		webViewNoticia.setWebViewClient(new WebViewClient() {
			// Una vez cargada la página se muestran la trivia, las valoraciones
			// y las noticias relacionadas.
			public void onPageFinished(WebView view, String url) {
				//Si la noticia contiene una trivia generamos la vista para la misma
				if (noticia.trivia != null){
					// The question is inflated first, then one row per answer, all inside
					// layoutTrivia.
					layoutTriviaCard.setVisibility(View.VISIBLE);
					//Pregunta de la trvia
					LayoutInflater inflater = LayoutInflater.from(MyApplication.getAppContext());
					RelativeLayout preguntaItem = (RelativeLayout) inflater.inflate(R.layout.item_pregunta_trivia, null, false);
					TextView preguntaText = (TextView) preguntaItem.findViewById(R.id.text_pregunta_trivia);
					preguntaText.setText(noticia.trivia.question);
					preguntaText.setTypeface(fontRobotoRegular);
					layoutTrivia.addView(preguntaItem);
					//Opciones de respuesta
					int i = 1;
					for (String respuesta : noticia.trivia.answer){
						RelativeLayout respuestaItem = (RelativeLayout) inflater.inflate(R.layout.item_respuesta_trivia, null, false);
						TextView respuestaText = (TextView) respuestaItem.findViewById(R.id.text_respuesta_trivia);
						respuestaText.setText(respuesta);
						respuestaText.setTypeface(fontRobotoLight);
						TextView respuestaIdText = (TextView) respuestaItem.findViewById(R.id.text_id_respuesta_trivia);
						// The 1-based position is stored as hidden text. doClickRespuesta parses
						// it back and compares it with right_answer, so the second row sends 2.
						respuestaIdText.setText(""+i);
						TextView respuestaLetraText = (TextView) respuestaItem.findViewById(R.id.text_letra_respuesta_trivia);
						// Only the first three rows get a letter here; a fourth answer gets no
						// letter from this code.
						if (i == 1) respuestaLetraText.setText("A");
						if (i == 2) respuestaLetraText.setText("B");
						if (i == 3) respuestaLetraText.setText("C");
						//Establecemos los eventos del boton para el click
						respuestaItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								doClickRespuesta(v);
							}
						});
						layoutTrivia.addView(respuestaItem);
						i++;
					}
				}

				//Cosultamos las noticias relacionadas
				TextView tituloRelacionadas = (TextView) root.findViewById(R.id.text_noticias_relacionadas);
				tituloRelacionadas.setTypeface(fontRobotoslab);
				tituloRelacionadas.setVisibility(View.VISIBLE);
				layoutMisEstrellas.setVisibility(View.VISIBLE);
				opinionNoticiaContainer.setVisibility(View.VISIBLE);
				
				// Requested only after the page finishes, so related items appear below a loaded
				// article.
				RestServices.noticiasRelacionadas(
						noticia.ID, 
						new Callback<NoticiaResponse>(){
							public void success(NoticiaResponse noticiaResponse, Response response) {
								Log.d("NOTICIAS RELACIONADAS OK","");
								float espacioItems = 0.0f;
								int i = 0;
								// The loop variable shadows the field, so inside this loop noticia
								// is the related item, not the one on screen.
								for (Noticia noticia : noticiaResponse.noticias){
									// Items whose second image is null or shorter than five
									// characters are skipped and do not advance i, so the view ids
									// stay consecutive.
									if (noticia.image2 != null && noticia.image2.length() >= 5){
										try {
											NoticiaItem noticiaItem = (NoticiaItem) LayoutInflater.from(getActivity()).inflate(R.layout.item_noticia, null, false);
											noticiaItem.setId(i);
											noticiaItem.inicializar(noticia,0,0,"blanco");

											//Definimos el layout
											RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
											// The first item is aligned left and each later one is
											// placed BELOW the view whose id is i-1, which is the
											// previously accepted item.
											if (i==0) p.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
											else if (i>0) p.addRule(RelativeLayout.BELOW, i-1);
											p.setMargins(0,0,0,0);                          
											espacioItems = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
											// Half the screen width less a 12dp gap. For example,
											// a 1080 px wide screen at density 3 gives a 36 px
											// gap, so each item is (1080-36)/2 = 522 px wide. The
											// height is a quarter of the screen, so a 1920 px tall
											// screen gives 480 px.
											p.width = (int) ((width - espacioItems) / 2.0f);
											p.height = (height / 4);

											noticiaItem.setLayoutParams(p);
											noticiaItem.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													NoticiaItem noticiaItem = (NoticiaItem) v;
													Noticia noticiaSeleccionada = noticiaItem.noticia;

													cargarNoticiaRelacionada(noticiaSeleccionada);
												}
											});

											LinearLayout container = (LinearLayout) root.findViewById(R.id.noticias_relacionadas_container);
											container.addView(noticiaItem);

											i++;
										}catch (Exception e){
											e(e);
										}
									}
								}
							}

							public void failure(RetrofitError error) {
								Log.d("ERROR CONSULTANDO NOTICIAS RELACIONADAS: ", "" + error.getMessage());
							}
						});				
			}

			// Every branch returns true, so the WebView itself never follows a link. The fragment
			// decides where each link opens.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Cuando hacemos clic en un enlace dentro de la página si se trata de una noticia
				// de TLIFE la cargamos como noticia detallada, sino abrimos el
				// link en un navegador del dispositivo.
				if(!NetworkUtils.isOnline(MyApplication.getAppContext())){
					OKDialog dialog = new OKDialog(getActivity(), R.string.link_sin_internet, R.color.azul_tlife);
					dialog.show();
				}else{
					// Links on the app's own hosts are resolved through noticiaUrl. A non-null
					// result opens in-app as a new detail screen, and a null result or a failed
					// request falls back to the device browser.
					if (url.contains("tlife.guru") || url.contains("tlife.ctl")){
						RestServices.noticiaUrl(
								url, 
								new Callback<Noticia>(){
									public void success(Noticia noticia, Response response) {
										if (noticia != null) cargarNoticiaRelacionada(noticia);
										else
										{
											Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
											startActivity(browserIntent);
										}
									}

									public void failure(RetrofitError error) {
										Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										startActivity(browserIntent);
									}
								});
					} else 
					{
						// Any other link goes straight to the device browser.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
					}
				}

				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url){
			}

		});



		// Si la noticia recibida tiene todos los datos la mostramos directamente; si no hay
		// noticia volvemos atrás y, en otro caso, pedimos el detalle al servidor.
		if (noticia != null && noticia.author != null && noticia.image1 != null && noticia.getFechaFormateada() != null && noticia.post_title != null && noticia.tag_name != null && noticia.author.ID != 0 && noticia.author.first_name != null){
			cargarDatosNoticiaDetallada();
		}
		else{
			if (noticia == null)
				getActivity().onBackPressed();
			else{
				RestServices.noticia(
						AppSingleton.getInstance().getUser().username, 
						AppSingleton.getInstance().getUser().password,
						AppSingleton.getInstance().getUser().tokenFacebook,
						noticia.ID,
						new Callback<Noticia>(){
							public void success(Noticia noticiaDet, Response response) {
								// Nothing is shown once the user has left the screen.
								if (getActivity() == null) return;
								// The fetched item replaces the partial one before the views are
								// filled.
								NoticiaFragment.this.noticia = noticiaDet;
								cargarDatosNoticiaDetallada();
								hideLoading();
							}

							public void failure(RetrofitError error) {
								Log.d("ERROR CONSULTANDO NOTICIA: ", "" + error.getMessage());
								// On failure the user is told, the loader is hidden, and the
								// screen is popped if it is still attached.
								Toast.makeText(MyApplication.getAppContext(), "No se ha podido cargar la noticia", Toast.LENGTH_LONG).show();
								hideLoading();
								if (getActivity() != null) getActivity().onBackPressed();
							}
						});
			}
		}

		return root;
	}

	/**
	 * Consumes links whose URL contains the app host and passes the rest to the default
	 * WebViewClient behaviour.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("tlife.guru")) {
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	};

	
	@Override
	public void onResume() {
	   super.onResume();
		// The screen view is reported on every resume.
		TrackingUtils.trackScreen(getActivity().getApplication(), R.string.screen_noticia);
		//Si transcurre 1 minuto enviamos a Omniture el nombre del articulo
		myHandler = new Handler();
		// 60000 ms is one minute. Each resume starts a fresh delay, so the event is sent only
		// after a full uninterrupted minute in the foreground.
		myHandler.postDelayed(sendReadArticle, 60000);
	}

	@Override
	public void onPause() {
	   super.onPause();
	   //Cancelamos el tracking pendiente de Omniture
		myHandler.removeCallbacks(sendReadArticle);

	}

	/**
	 * Reports the article title as read. It reads the field at the moment it runs, so it uses
	 * whichever noticia is current then.
	 */
	private Runnable sendReadArticle = new Runnable() {
	public void run() {
			TrackingHelperOmniture.readArticle(noticia.post_title);
		}
	};

	/**
	 * Carga los datos en pantalla de la noticias detallada.
	 * 
	 */
	public void cargarDatosNoticiaDetallada(){
		if (noticia.author != null){
			// Avatar URLs of five characters or fewer count as missing, and the rounded avatar
			// view is hidden.
			if (noticia.author.simple_avatar != null && noticia.author.simple_avatar.length() > 5){
				Picasso.with(getActivity()).load(noticia.author.simple_avatar).fit().centerInside().into(imagenAutor);
			}else{
				imagenAutor.setVisibility(View.INVISIBLE);
			}
			textNombreAutor.setText(noticia.author.name);
		}
		// For video items the play cover is shown and the category falls back to the format name.
		// Otherwise the cover is removed and the category falls back to the app name. In both
		// cases tag_name wins when present.
		if (noticia.format!=null && noticia.format.equalsIgnoreCase(getActivity().getString(R.string.format_video))){
			cubiertaVideo.setVisibility(View.VISIBLE);
			categoriaText.setText((noticia.tag_name!=null?noticia.tag_name.toUpperCase():noticia.format.toUpperCase()));
		}else{
			cubiertaVideo.setVisibility(View.GONE);
			categoriaText.setText((noticia.tag_name!=null?noticia.tag_name.toUpperCase():getActivity().getString(R.string.app_name)));
		}

		if (noticia.color!=null)
			this.categoriaText.setBackgroundColor(Color.parseColor(noticia.color));

		Picasso.with(getActivity()).load(noticia.image1).into(imagenNoticia);
		this.fechaPublicacion.setText(noticia.getFechaFormateada());
		this.titular.setText((noticia.post_title!=null?noticia.post_title.toUpperCase():""));
		this.categoriaText.setVisibility(View.VISIBLE);
		this.numeroComentariosText.setText(noticia.comment_count);
		// The body page is the configured base URL followed by the item's ID.
		this.webViewNoticia.loadUrl(getString(R.string.url_noticia)+noticia.ID);
		hideLoading();
		cargarEstrellas();
	}

	/**
	 * Carga las estrellas de la aplicacion en la noticia
	 * 
	 */
	public void cargarEstrellas(){
		layoutEstrellas.removeAllViews();
		layoutMisEstrellas.removeAllViews();
		int rating = Math.round(noticia.average_rating);
		int myRating = Math.round(noticia.my_rating);
		for (int i=0; i<5; i++){
			ImageView estrella = new ImageView(getActivity());
			if (i < rating) estrella.setImageResource(R.drawable.star_full);
			else estrella.setImageResource(R.drawable.star_empty);
			layoutEstrellas.addView(estrella);
			ImageView myEstrella = new ImageView(getActivity());
			if (i < myRating) myEstrella.setImageResource(R.drawable.star_full);
			else myEstrella.setImageResource(R.drawable.star_empty);
			// The ids are 1 to 5, and the tapped id is sent as the vote, so tapping the third star
			// votes 3.
			myEstrella.setId(i + 1);
			myEstrella.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					votarNoticia(v.getId());
				}
			});
			layoutMisEstrellas.addView(myEstrella);
		}
	}

	public void votarNoticia(int voto){
		showLoading();
		RestServices.rateNoticia(AppSingleton.getInstance().getUser().username, 
				AppSingleton.getInstance().getUser().password,AppSingleton.getInstance().getUser().tokenFacebook, this.noticia.ID, voto, new Callback<RatingNoticia>() {

			public void success(RatingNoticia ratingNoticia, Response response) {
				// A result that arrives after the fragment has left its activity is ignored.
				if (getActivity() == null) return;
				noticia.average_rating = ratingNoticia.medium_rating;
				noticia.number_of_votes = ratingNoticia.number_of_votes;
				cargarEstrellas();
				hideLoading();
			}

			public void failure(RetrofitError error) {
				Log.d("ERROR RATING NOTICIA: ", "" + error.getMessage());
				hideLoading();
			}
		});
		noticia.my_rating = voto;
	}

	/**
	 * Hands the item's per-channel share texts, title, link and image to the shared helper for the
	 * listed share channels.
	 */
	public void doShareNoticia(){
		ShareUtils.share(
				MyApplication.getAppContext(),
				Arrays.asList("facebook","twitter","email","gmail","whatsapp"),
				noticia.facebook_meta_field, noticia.twitter_meta_field, noticia.whatsapp_meta_field,
				getString(R.string.titulo_compartir), 
				noticia.post_title, noticia.guid, 
				noticia.image1);

	}

	public void abrirComentarios(){
		// Scrolls the detail back to the top before the comments screen replaces it, so it reopens
		// at the top when popped from the back stack.
		this.scrollContenedor.fullScroll(ScrollView.FOCUS_UP);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

		ComentariosFragment comentariosFragment = new ComentariosFragment();
		comentariosFragment.noticia = this.noticia;
		transaction.replace(R.id.content_frame, comentariosFragment);
		// Added to the back stack without a name, so Back returns to this article.
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	/**
	 * The video URL is passed under the key "urlVideo" to the player activity.
	 */
	public void abrirVideo(){
		Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
		Bundle b=new Bundle();

		b.putString("urlVideo", noticia.video);
		intent.putExtras(b);

		startActivity(intent);
	}

	/**
	 * Opens another item in a new instance of this fragment, pushed on the back stack under
	 * AppSingleton.DETALLE. Used by related-item taps and by in-app links.
	 */
	void cargarNoticiaRelacionada(Noticia noticia){
		// The header is hidden through the host activity. This is wrapped so that a host that is
		// not MainActivity only logs.
		try {
			((MainActivity)getActivity()).showHeader(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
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
	 * Opens the author's profile, pushed under AppSingleton.PERFIL_COLABORADOR. It is reached from
	 * the author name and from either avatar view.
	 */
	private void verPerfilColaborador(){
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

		PerfilColaboradorFragment perfilColaboradorFragment = new PerfilColaboradorFragment();
		perfilColaboradorFragment.colaborador = noticia.author;
		transaction.replace(R.id.content_frame, perfilColaboradorFragment);
		transaction.addToBackStack(AppSingleton.PERFIL_COLABORADOR);
		transaction.commit();
	}

	/**
	 * Compares the tapped row's stored 1-based id with right_answer and shows the matching dialog.
	 * It then hides the whole trivia card, so only one answer can be given per display, and posts
	 * the chosen id to the server.
	 */
	private void doClickRespuesta(View v){
		TextView respuestaIdText = (TextView) v.findViewById(R.id.text_id_respuesta_trivia);
		if (noticia.trivia!=null && noticia.trivia.right_answer == Integer.parseInt(""+respuestaIdText.getText())){
			TriviaDialog dialog = new TriviaDialog(getActivity(), R.string.cabecera_alert_respuesta_acertada, R.string.texto_alert_respuesta_acertada);
			dialog.show();
		}
		else {
			TriviaDialog dialog = new TriviaDialog(getActivity(), R.string.cabecera_alert_respuesta_erronea, R.string.texto_alert_respuesta_erronea);
			dialog.show();
		}

		layoutTriviaCard.setVisibility(View.GONE);
		//Enviamos la respuesta al servicio web
		RestServices.sendRespuestaTrivia(
				AppSingleton.getInstance().getUser().username, 
				AppSingleton.getInstance().getUser().password,
				AppSingleton.getInstance().getUser().tokenFacebook,
				noticia.trivia.id,
				Integer.parseInt(""+respuestaIdText.getText()),
				new Callback<Map<String, Boolean>>(){

					@Override
					public void success(
							Map<String, Boolean> resultado,
							Response response) {
					
					}

					@Override
					public void failure(RetrofitError error) {
						Log.d("ERROR ENVIANDO RESPUESTA A TRIVIA: ", "" + error.getMessage());
						hideLoading();
					}
				});
		
	}

}
