/*
 * Renders one comment row (author avatar and name, text, date, like, dislike and reply counts) and
 * handles voting and navigation from it. inicializar fills a missing user or votes object with
 * defaults so later reads don't hit null, binds every child view and wires the listeners. Like and
 * dislike send a request with the shared user's credentials and change icons and counters only in
 * the success callback, keeping the two votes mutually exclusive. Tapping the avatar or name opens
 * the author's profile, and the reply icon opens a nested comment list; both go through the parent
 * fragment's FragmentManager.
 */
package com.telnerex.tlifeandroid.views;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.MyApplication;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.fragments.ComentariosFragment;
import com.telnerex.tlifeandroid.fragments.PerfilUsuarioFragment;
import com.telnerex.tlifeandroid.model.Comentario;
import com.telnerex.tlifeandroid.model.User;
import com.telnerex.tlifeandroid.services.RestServices;
import com.telnerex.tlifeandroid.utils.TrackingUtils;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ComentarioItem extends RelativeLayout {
	public Comentario comentario;
	public ImageView imagenLike;
	public ImageView imagenDislike;
	public ImageView botonComentar;
	public TextView textNumeroLikes;
	public TextView textNumeroDislikes;

	public ComentariosFragment comentariosFragmentParent;
	
    public boolean simple = false;

	public ComentarioItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ComentarioItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void inicializar(Comentario comentarioNuevo, ComentariosFragment comentariosFragmentPar) {
		comentario = comentarioNuevo;

		Typeface fontRobotoSlabRegular = Typeface.createFromAsset( getContext().getAssets(), "robotoslab-regular.ttf");
		Typeface fontRobotoRegular = Typeface.createFromAsset( getContext().getAssets(), "roboto-regular.ttf");
		Typeface fontRobotoLight = Typeface.createFromAsset( getContext().getAssets(), "roboto-light.ttf");
		
		// A comment without an embedded user gets a placeholder holding only the ID parsed from
		// user_id. If that string isn't numeric, the exception is printed and the ID is left as
		// the new User set it; name and avatars stay unset.
		if(comentario.user == null) {
			comentario.user = new User();
			try{
	            comentario.user.ID = Integer.parseInt(comentario.user_id);
	        }
	        catch(NumberFormatException e){
	            e.printStackTrace();
	        }
		}
		
		// Missing votes default to "0" counts, so the counter texts and the integer parsing in the
		// vote callbacks start from zero. The liked and disliked flags keep whatever the new Votes
		// object holds.
		if(comentario.votes == null) {
			comentario.votes = comentario.new Votes();
			comentario.votes.dislikes = "0";
			comentario.votes.likes = "0";
		}
		
		comentariosFragmentParent = comentariosFragmentPar;

		// imagen del usuario	
		ImageView imagenUsuario = (ImageView) findViewById(R.id.imagen_usuario);
		
		// simple_avatar is preferred over avatar; with neither, the image view keeps whatever the
		// layout gave it.
		if(comentario.user.simple_avatar != null) {
			Picasso.with(getContext()).load(comentario.user.simple_avatar).fit().centerCrop().into(imagenUsuario);
		}
		else if(comentario.user.avatar != null) {
			Picasso.with(getContext()).load(comentario.user.avatar).fit().centerCrop().into(imagenUsuario);
		} 
		
		imagenUsuario.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				verPerfilUsuario();
				
			}
		});



		// nombre del usuario
		TextView textNombreUsuario = (TextView) findViewById(R.id.text_nombre_usuario);
		textNombreUsuario.setTypeface(fontRobotoRegular);
		textNombreUsuario.setText(comentario.user.name);
		
		textNombreUsuario.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				verPerfilUsuario();
				
			}
		});	
		
		// texto del comentario
		final TextView textComentario = (TextView) findViewById(R.id.text_comentario);
		textComentario.setTypeface(fontRobotoLight);
		textComentario.setText(comentario.comment_content);

		// fecha del comentario
		TextView textFechaComentario = (TextView) findViewById(R.id.text_fecha_comentario);
		textFechaComentario.setTypeface(fontRobotoLight);
		textFechaComentario.setText(comentario.comment_date);

		// numero de likes del comentario
		textNumeroLikes = (TextView) findViewById(R.id.text_numero_likes);
		textNumeroLikes.setTypeface(fontRobotoSlabRegular);
		textNumeroLikes.setText(comentario.votes.likes);

		// numero de dislikes del comentario
		textNumeroDislikes = (TextView) findViewById(R.id.text_numero_dislikes);
		textNumeroDislikes.setTypeface(fontRobotoSlabRegular);
		textNumeroDislikes.setText(comentario.votes.dislikes);

		// numero de comentarios
		final TextView textNumeroComentarios = (TextView) findViewById(R.id.text_numero_comentarios);
		textNumeroComentarios.setTypeface(fontRobotoSlabRegular);
		textNumeroComentarios.setText(comentario.children_count);
		
		botonComentar = (ImageView) findViewById(R.id.imagen_comentarios);
		// solo ponemos el evento en aquellos comentarios que no sean "hijos"
		if(comentariosFragmentParent != null && comentariosFragmentParent.comentarioPadre != null) {
			textNumeroComentarios.setVisibility(View.INVISIBLE);
			botonComentar.setVisibility(View.INVISIBLE);
		}
		else {
			botonComentar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View in) {
					abrirComentarios();
				}
			});
		}


		imagenLike = (ImageView) findViewById(R.id.imagen_like);
		if(comentario.votes.liked)
			imagenLike.setImageResource(R.drawable.likeselectedsmall);
		else
			imagenLike.setImageResource(R.drawable.likedeselectedsmall);
		imagenLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View in) {

				// Tracked on every tap, before the request is sent and whatever its outcome.
				TrackingUtils.trackEvent((Application) MyApplication.getAppContext(), R.string.categoria_social,R.string.accion_like);
				RestServices.likeComentario(AppSingleton.getInstance().getUser().username, AppSingleton.getInstance().getUser().password, AppSingleton.getInstance().getUser().tokenFacebook, comentario.comment_ID, new Callback<Object>() {

					@Override
					public void failure(RetrofitError error) {
						Log.d("ERROR LIKE COMENTARIOS", "" + error.getMessage());



					}

					@Override
					public void success(Object likeComentarioResponse, Response response) {


						Log.d("LIKE COMENTARIOS OK: ", likeComentarioResponse.toString());						
						// On success the like toggles locally. Un-liking lowers the count by one.
						// Liking raises it by one and, if the comment was disliked, clears that
						// vote and lowers dislikes by one. For example, likes 3 and dislikes 2
						// with disliked set become likes 4 and dislikes 1.
						if(comentario.votes.liked) {
							comentario.votes.liked = false;
							imagenLike.setImageResource(R.drawable.likedeselectedsmall);
							// Counts are read back from the TextView text, so that text must be a
							// plain integer; anything else throws NumberFormatException inside the
							// callback.
							textNumeroLikes.setText("" + (Integer.parseInt(textNumeroLikes.getText().toString()) - 1 ));
						}
						else {
							comentario.votes.liked = true;
							imagenLike.setImageResource(R.drawable.likeselectedsmall);
							// The dislike icon is reset even if it wasn't selected. imagenDislike
							// is assigned further down in inicializar, but that happens before any
							// click can fire.
							imagenDislike.setImageResource(R.drawable.dislikedeselectedsmall);
							textNumeroLikes.setText("" + (Integer.parseInt(textNumeroLikes.getText().toString()) + 1 ));
							if(comentario.votes.disliked) {
								comentario.votes.disliked = false;
								textNumeroDislikes.setText("" + (Integer.parseInt(textNumeroDislikes.getText().toString()) -1 ));
							}
						}


					}
				});


			}
		});

		imagenDislike = (ImageView) findViewById(R.id.imagen_dislike);
		if(comentario.votes.disliked)
			imagenDislike.setImageResource(R.drawable.dislikeselectedsmall);
		else
			imagenDislike.setImageResource(R.drawable.dislikedeselectedsmall);
		imagenDislike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View in) {
				TrackingUtils.trackEvent((Application) MyApplication.getAppContext(), R.string.categoria_social,R.string.accion_dislike);

				RestServices.dislikeComentario(AppSingleton.getInstance().getUser().username, AppSingleton.getInstance().getUser().password, AppSingleton.getInstance().getUser().tokenFacebook, comentario.comment_ID, new Callback<Object>() {

					@Override
					public void failure(RetrofitError error) {
						Log.d("ERROR DISLIKE COMENTARIOS", "" + error.getMessage());


					}

					@Override
					public void success(Object dislikeComentarioResponse, Response response) {
						Log.d("DISLIKE COMENTARIOS OK: ", dislikeComentarioResponse.toString());


						// Mirror of the like callback. For example, likes 4 with liked set and
						// dislikes 1 become dislikes 2 and likes 3, with the two flags swapped.
						if(comentario.votes.disliked) {
							comentario.votes.disliked = false;
							imagenDislike.setImageResource(R.drawable.dislikedeselectedsmall);
							textNumeroDislikes.setText("" + (Integer.parseInt(textNumeroDislikes.getText().toString()) - 1 ));
						}
						else {
							comentario.votes.disliked = true;
							imagenLike.setImageResource(R.drawable.likedeselectedsmall);
							imagenDislike.setImageResource(R.drawable.dislikeselectedsmall);
							textNumeroDislikes.setText("" + (Integer.parseInt(textNumeroDislikes.getText().toString()) + 1 ));
							if(comentario.votes.liked) {
								comentario.votes.liked = false;
								textNumeroLikes.setText("" + (Integer.parseInt(textNumeroLikes.getText().toString()) -1 ));
							}
						}


					}
				});

			}
		});	
		
		// simple is read only here, at the end of inicializar, so it must be set before the call.
		// When true, only the comment text and date stay visible, the text turns white and the row
		// background becomes transparent.
		if(simple) {
			imagenUsuario.setVisibility(View.GONE);
			textNombreUsuario.setVisibility(View.GONE);
			botonComentar.setVisibility(View.GONE);
			imagenLike.setVisibility(View.GONE);
			imagenDislike.setVisibility(View.GONE);
			textNumeroLikes.setVisibility(View.GONE);
			textNumeroDislikes.setVisibility(View.GONE);
			textNumeroComentarios.setVisibility(View.GONE);
			findViewById(R.id.linea_separacion).setVisibility(View.GONE);
			
			textComentario.setTextColor(0xFFFFFFFF);
			
			setBackgroundColor(Color.TRANSPARENT);
		}

	}

	/**
	 * Opens the replies of this comment for the same noticia. It goes on the back stack so Back
	 * returns here. Does nothing without a parent fragment.
	 */
	public void abrirComentarios() {
		if(comentariosFragmentParent == null) return;
		FragmentManager fragmentManager = comentariosFragmentParent.getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
		ComentariosFragment comentariosFragment = new ComentariosFragment();
		comentariosFragment.noticia = comentariosFragmentParent.noticia;
		// Setting comentarioPadre makes the new fragment's rows hide their reply controls, through
		// the check in inicializar.
		comentariosFragment.comentarioPadre = comentario;
		transaction.replace(R.id.content_frame, comentariosFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	/**
	 * Replaces the content frame with the author's profile, passing comentario.user, which may be
	 * the placeholder from inicializar that holds only an ID. Unlike abrirComentarios, its
	 * back-stack entry is named AppSingleton.PERFIL_COLABORADOR. Without a parent fragment it does
	 * nothing.
	 */
	private void verPerfilUsuario() {
		if(comentariosFragmentParent != null) {
			FragmentManager fragmentManager = comentariosFragmentParent.getFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			PerfilUsuarioFragment perfilUsuarioFragment = new PerfilUsuarioFragment();
			perfilUsuarioFragment.usuario = comentario.user;
			transaction.replace(R.id.content_frame, perfilUsuarioFragment);
			transaction.addToBackStack(AppSingleton.PERFIL_COLABORADOR);
			transaction.commit();

		}
	}

}
