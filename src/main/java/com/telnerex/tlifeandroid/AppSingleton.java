/*
 * Holds app-wide state in one lazily created instance that every screen reaches through
 * getInstance. The constructor loads the saved user from Preferences and reads the Google API key
 * from resources, so the application context must exist by the first call. setUser writes through
 * to Preferences, which keeps the cached user and the stored copy in step. The public maps, keyed
 * by integer id, are read and replaced directly by callers. doLogout clears the push registration,
 * swaps several maps for empty ones and saves a null user.
 */
package com.telnerex.tlifeandroid;

import android.app.Activity;

import com.telnerex.tlifeandroid.activities.MainActivity;
import com.telnerex.tlifeandroid.gcm.EpaGCMManager;
import com.telnerex.tlifeandroid.model.Alert;
import com.telnerex.tlifeandroid.model.Categoria;
import com.telnerex.tlifeandroid.model.Noticia;
import com.telnerex.tlifeandroid.model.Tag;
import com.telnerex.tlifeandroid.model.User;
import com.telnerex.tlifeandroid.utils.Preferences;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class AppSingleton {

	public final static String DETALLE = "detalle";
	public final static String ENTRADA_MENU = "entradaMenu";
	public final static String PERFIL_COLABORADOR = "perfilColaborador";

	private User user;
	/**
	 * Preference key for the stored user; if it changes, the constructor will not find users saved
	 * under the old key.
	 */
	private final String KEY_USER_TLIFE = "keyUserTLife";

	/**
	 * Set true in BaseActivity.onResume and false in onPause.
	 */
	public boolean activityVisible;

	public MainActivity mainActivity;
	public String notificationIdNoticia;
	public String lastOmnitureMeasurement;
	public HashMap<Integer, Categoria> categorias = new HashMap<Integer, Categoria>();
	public LinkedHashMap<Integer, Tag> tags = new LinkedHashMap<Integer, Tag>();
	public LinkedHashMap<Integer, Alert> alertas = new LinkedHashMap<Integer, Alert>();
	public HashMap<Integer, Tag> userTags = new HashMap<Integer, Tag>();
	public HashMap<Integer, Noticia> noticias = new HashMap<Integer, Noticia>();
	public HashMap<Integer, Noticia> noticiasOffline = new HashMap<Integer, Noticia>();
	public int numeroTotalNoticias = 0;
	/**
	 * Set true by the login and registration screens before they open MainActivity, and cleared by
	 * TutorialActivity.doEmpezar.
	 */
	public boolean showTutorial = false;
	public int webViewFontSize = 14;
	public HashMap<Integer, Tag> selectedTags = new HashMap<Integer, Tag>();

	private static AppSingleton instance = null;
	public String googleApiKey;

	protected AppSingleton() {
		user = Preferences.getUser(MyApplication.getAppContext(), KEY_USER_TLIFE);
		googleApiKey = MyApplication.getAppContext().getString(R.string.google_api_key);
	}

	public User getUser() {
		return user;
	}

	/**
	 * Persists on every call, including the null passed on logout.
	 */
	public void setUser(User user) {
		this.user = user;
		Preferences.saveUser(MyApplication.getAppContext(), KEY_USER_TLIFE, user);
	}

	/**
	 * The first call runs the constructor; later calls return that same object.
	 */
	public static AppSingleton getInstance() {
		if (instance == null) {
			instance = new AppSingleton();
		}
		return instance;
	}

	/**
	 * Returns true only when Integer.parseInt accepts s, so "42" and "-7" give true while "4.2",
	 * "" and null give false.
	 */
	public static boolean isInteger(String s) {
		boolean isValidInteger = false;
		try
		{
		   Integer.parseInt(s);

		   // s is a valid integer

		   isValidInteger = true;
		}
		catch (NumberFormatException ex)
		{
		   // s is not an integer
		}
		return isValidInteger;
	}

	/**
	 * Falls back to the full tag map when the user has no tags of their own; either way it returns
	 * the live map, not a copy.
	 */
	public HashMap<Integer, Tag> getUserTags() {
		if(userTags == null || userTags.size() == 0)
			return tags;
		else
			return userTags;
	}

	/**
	 * The activity supplies both the context for EpaGCMManager and the sender id string it is
	 * built with.
	 */
	public void doLogout(Activity ctx) {
		EpaGCMManager gcmManager = new EpaGCMManager(ctx, ctx.getString(R.string.SENDER_ID));
		gcmManager.clearRegistrationId();
		this.categorias = new HashMap<Integer, Categoria>();
		this.tags = new LinkedHashMap<Integer, Tag>();
		this.userTags = new HashMap<Integer, Tag>();
		this.noticias = new HashMap<Integer, Noticia>();
		this.numeroTotalNoticias = 0;
		// Goes through setUser so the stored user is also cleared, not just the cached one.
		setUser(null);
	}

}
