/*
 * Entry screen. With no stored user it starts LoginActivity and finishes. Otherwise it stores
 * itself in AppSingleton, starts push registration and fills content_frame. Offline, it reads
 * saved news and shows SinConexionFragment. Online, it first loads the user's tags into
 * AppSingleton.userTags and then shows PortadaFragment whether that load succeeds or fails,
 * followed by any news ID a notification brought. doMenu swaps fragments in content_frame and
 * pushes menu screens under AppSingleton.ENTRADA_MENU; the back-stack listener reads that name to
 * decide whether the header shows.
 */
package com.telnerex.tlifeandroid.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.fragments.AlertasFragment;
import com.telnerex.tlifeandroid.fragments.AyudaFragment;
import com.telnerex.tlifeandroid.fragments.NoticiaFragment;
import com.telnerex.tlifeandroid.fragments.OfflineFragment;
import com.telnerex.tlifeandroid.fragments.PerfilUsuarioFragment;
import com.telnerex.tlifeandroid.fragments.PortadaFragment;
import com.telnerex.tlifeandroid.fragments.PortadaOfflineFragment;
import com.telnerex.tlifeandroid.fragments.SeccionesFragment;
import com.telnerex.tlifeandroid.fragments.SinConexionFragment;
import com.telnerex.tlifeandroid.gcm.EpaGCMManager;
import com.telnerex.tlifeandroid.model.Noticia;
import com.telnerex.tlifeandroid.model.Tag;
import com.telnerex.tlifeandroid.model.User;
import com.telnerex.tlifeandroid.services.RestServices;
import com.telnerex.tlifeandroid.utils.NetworkUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Inicio de la aplicación: sin usuario guardado abre el login; con él muestra la cabecera, el menú,
 * el panel de búsqueda y la portada en content_frame.
 */
public class MainActivity extends BaseActivity {

	public ViewGroup searchView;
	private View header;
	private View menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		User user = AppSingleton.getInstance().getUser();
		// The return keeps the rest of onCreate from running on an activity that is finishing with
		// no user.
		if (user == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		AppSingleton.getInstance().mainActivity = this;
		setContentView(R.layout.activity_main);
		header = findViewById(R.id.header);
		menu = findViewById(R.id.menu);
		searchView = (ViewGroup) findViewById(R.id.searchView);

		// La cabecera vuelve al regresar a una pantalla del menú
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				FragmentManager manager = getSupportFragmentManager();
				// Examples: an empty stack shows the header, a top entry named ENTRADA_MENU shows
				// it, and a top entry named "notificacion" hides it. Because || short-circuits,
				// getBackStackEntryAt(-1) is never reached when the stack is empty.
				int entradas = manager.getBackStackEntryCount();
				showHeader(entradas == 0 || AppSingleton.ENTRADA_MENU.equals(manager.getBackStackEntryAt(entradas - 1).getName()));
			}
		});

		new EpaGCMManager(this, getString(R.string.SENDER_ID)).registrar();

		// Offline, the tag request is skipped altogether, and the fragment goes in without a
		// back-stack entry.
		if (!NetworkUtils.isOnline(this)) {
			OfflineFragment.leerNoticiasGuardadas();
			mostrarFragment(new SinConexionFragment(), null);
			return;
		}
		// Las secciones del usuario se cargan antes de la portada, que pide sus noticias
		RestServices.userTags(user.username, user.password, user.tokenFacebook, new Callback<List<Tag>>() {
			@Override
			public void success(List<Tag> tags, Response response) {
				// Cleared only on success, before filling. Entries are keyed by
				// Integer.valueOf(term_id), so a later tag with the same id replaces an earlier
				// one.
				AppSingleton.getInstance().userTags.clear();
				for (Tag tag : tags) {
					AppSingleton.getInstance().userTags.put(Integer.valueOf(tag.term_id), tag);
				}
				mostrarPortada();
			}

			@Override
			public void failure(RetrofitError error) {
				// A failed load leaves userTags as it was, since nothing clears it on this path,
				// and the front page still shows.
				Log.d("ERROR CARGANDO SECCIONES DEL USUARIO", "" + error.getMessage());
				mostrarPortada();
			}
		});
	}

	private void mostrarPortada() {
		// The callback can arrive after the activity has started finishing; committing a fragment
		// then is avoided.
		if (isFinishing())
			return;
		mostrarFragment(new PortadaFragment(), null);
		// getIntent gives the launching intent, or the one stored by onNewIntent, so a
		// notification that arrived before the tags loaded is still handled.
		abrirNoticiaNotificada(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current for a later mostrarPortada.
		setIntent(intent);
		abrirNoticiaNotificada(intent);
	}

	/**
	 * Abre el detalle de la noticia cuyo ID trae el intent (una notificación), que lo completa. Va
	 * en la pila como "notificacion": la primera carga de la portada cierra las entradas "detalle".
	 */
	private void abrirNoticiaNotificada(Intent intent) {
		String idNoticia = intent.getStringExtra("idNoticia");
		if (idNoticia == null)
			return;
		// Removing the extra after reading it means a later mostrarPortada on the same intent does
		// not open the same news again.
		intent.removeExtra("idNoticia");
		Noticia noticia = new Noticia();
		noticia.ID = idNoticia;
		NoticiaFragment noticiaFragment = new NoticiaFragment();
		noticiaFragment.noticia = noticia;
		showHeader(false);
		mostrarFragment(noticiaFragment, "notificacion");
	}

	private void mostrarFragment(Fragment fragment, String nombre) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// A null name replaces the fragment without a back-stack entry, so Back does not return to
		// what was there.
		transaction.replace(R.id.content_frame, fragment);
		if (nombre != null)
			transaction.addToBackStack(nombre);
		// commitAllowingStateLoss lets commits made from asynchronous callbacks go through even
		// after onSaveInstanceState, at the cost of losing the change if state is restored.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Botón del menú de la cabecera y cada una de sus entradas.
	 */
	public void doMenu(View v) {
		int id = v.getId();
		if (id == R.id.boton_menu) {
			// The menu button only toggles the menu; the search panel and content are left as they
			// are.
			menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return;
		}
		// Every other entry closes the menu and the search panel before acting.
		menu.setVisibility(View.GONE);
		hideSearch(null);
		if (id == R.id.menu_cerrar_sesion) {
			// doLogout runs before LoginActivity starts; finish and return keep the remaining
			// branches from running.
			AppSingleton.getInstance().doLogout(this);
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		if (id == R.id.menu_portada) {
			AppSingleton.getInstance().selectedTags.clear();
			// With a null name, POP_BACK_STACK_INCLUSIVE empties the whole back stack at once, so
			// the front page sits at the root and the listener shows the header. selectedTags is
			// cleared so the front page starts unfiltered.
			getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			// Offline, saved news gives the offline front page; with none saved it falls back to
			// SinConexionFragment.
			if (NetworkUtils.isOnline(this))
				mostrarFragment(new PortadaFragment(), null);
			else if (AppSingleton.getInstance().noticiasOffline.size() > 0)
				mostrarFragment(new PortadaOfflineFragment(), null);
			else
				mostrarFragment(new SinConexionFragment(), null);
		} else if (id == R.id.menu_secciones) {
			mostrarFragment(new SeccionesFragment(), AppSingleton.ENTRADA_MENU);
		} else if (id == R.id.menu_alertas) {
			mostrarFragment(new AlertasFragment(), AppSingleton.ENTRADA_MENU);
		} else if (id == R.id.menu_perfil) {
			PerfilUsuarioFragment perfil = new PerfilUsuarioFragment();
			perfil.myself = true;
			mostrarFragment(perfil, AppSingleton.ENTRADA_MENU);
		} else if (id == R.id.menu_offline) {
			mostrarFragment(new OfflineFragment(), AppSingleton.ENTRADA_MENU);
		} else if (id == R.id.menu_ayuda) {
			mostrarFragment(new AyudaFragment(), AppSingleton.ENTRADA_MENU);
		}
	}

	public void showSearch(View v) {
		menu.setVisibility(View.GONE);
		// Translation is reset to 0 so the panel always shows at its laid-out position.
		searchView.setTranslationY(0);
		searchView.setVisibility(View.VISIBLE);
	}

	public void hideSearch(View v) {
		searchView.setVisibility(View.GONE);
	}

	public void showHeader(boolean mostrar) {
		header.setVisibility(mostrar ? View.VISIBLE : View.GONE);
	}

	public void setFondoPortada(Drawable fondo) {
		findViewById(R.id.content_frame).setBackgroundDrawable(fondo);
	}

	@Override
	public void onBackPressed() {
		// Back closes the search panel first, then the menu, and only then pops the fragment stack
		// or leaves the activity.
		if (searchView.getVisibility() == View.VISIBLE)
			hideSearch(null);
		else if (menu.getVisibility() == View.VISIBLE)
			menu.setVisibility(View.GONE);
		else
			super.onBackPressed();
	}
}
