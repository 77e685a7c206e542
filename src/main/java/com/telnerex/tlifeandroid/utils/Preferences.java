/*
 * Stores the signed-in user as Gson JSON under a key given by the caller, in private preferences
 * named TLifePreferences. getUser returns null when nothing is stored under that key. saveUser
 * with null removes the entry, so a later getUser returns null again.
 */
package com.telnerex.tlifeandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.telnerex.tlifeandroid.model.User;

/**
 * Guarda el usuario identificado en las preferencias, como JSON.
 */
public class Preferences {

	private static final String PREFERENCES = "TLifePreferences";

	public static User getUser(Context ctx, String key) {
		String json = getPreferences(ctx).getString(key, null);
		return json == null ? null : new Gson().fromJson(json, User.class);
	}

	/**
	 * Un usuario null borra el guardado (cierre de sesión).
	 */
	public static void saveUser(Context ctx, String key, User user) {
		SharedPreferences.Editor editor = getPreferences(ctx).edit();
		if (user == null)
			editor.remove(key);
		else
			editor.putString(key, new Gson().toJson(user));
		// commit writes synchronously, so a getUser right after this call sees the change.
		editor.commit();
	}

	private static SharedPreferences getPreferences(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
