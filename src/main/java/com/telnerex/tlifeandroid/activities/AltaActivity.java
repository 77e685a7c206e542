/*
 * Runs the account registration screen. doCrearCuenta reads the four input fields and validates
 * them locally, then registers the user with RestServices. On success the returned user is saved,
 * and a second call fetches the profile by mail, which is saved again with the typed credentials
 * before MainActivity opens. On failure the raw error body is searched for known tokens to pick
 * which dialog to show.
 */
package com.telnerex.tlifeandroid.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.MyApplication;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.model.User;
import com.telnerex.tlifeandroid.services.BaseCallback;
import com.telnerex.tlifeandroid.services.RestServices;
import com.telnerex.tlifeandroid.utils.TrackingHelperOmniture;
import com.telnerex.tlifeandroid.utils.TrackingUtils;
import com.telnerex.tlifeandroid.views.OKDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class AltaActivity extends BaseActivity {

	/**
	 * These are fields rather than locals so the asynchronous callbacks can still read the typed
	 * values after doCrearCuenta returns.
	 */
	String userName = "";
	String password = "";
	String email = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alta);

		Typeface font = Typeface.createFromAsset(getAssets(), "roboto-regular.ttf");
		TextView textoBotonCrearCuenta = (TextView) findViewById(R.id.texto_boton_crear_cuenta);
		textoBotonCrearCuenta.setTypeface(font);
	}

	@Override
	public void onResume() {
		super.onResume();
		TrackingUtils.trackScreen(getApplication(), R.string.screen_registro);
	}

	public void doCrearCuenta(View v) {
		User user = new User();
		userName = ((EditText) findViewById(R.id.user_text)).getText().toString();
		email = ((EditText) findViewById(R.id.email_text)).getText().toString();
		password = ((EditText) findViewById(R.id.password_text_1)).getText()
				.toString();
		String password2 = ((EditText) findViewById(R.id.password_text_2))
				.getText().toString();
		// The match check runs first, so two empty passwords pass it and are then caught by the
		// required-field check.
		if(!password.equals(password2)){
			new AlertDialog.Builder(AltaActivity.this).setTitle("Contraseña Incorrecta").setMessage(	"Las contraseñas no son iguales").show();
		}
		else{
			user.username = userName;
			user.password = password;
			// The same password goes into both password and user_pass.
			user.user_pass = password;
			user.email = email;
			// Only emptiness is checked here; the email format is not validated on the device.
			if(user.username.length() == 0 || user.email.length() == 0 || user.password.length()==0){
				new AlertDialog.Builder(AltaActivity.this).setTitle("Campos Obligatorios").setMessage(	"Debes introducir todos los datos").show();
			}
			else{
				// Non-cancelable, so the user cannot dismiss the spinner while registration is
				// running.
				showLoading(false);
				RestServices.registerUser(user, new Callback<User>() {

					@Override
					public void success(User user, Response response) {
						Log.d("REGISTER OK: ", user.ID + "");
						
						TrackingHelperOmniture.registerUser("");
						// The registered user is saved before the second request, so it stays
						// stored even if getUserConMail fails.
						AppSingleton.getInstance().setUser(user);
						// The ID from the registration response is passed together with the typed
						// credentials.
						RestServices.getUserConMail(userName, password, user.ID, new BaseCallback<User>(AltaActivity.this, R.color.azul_tlife) {

							@Override
							public void success(User user, Response response) {
								super.success(user, response);
								Log.d("LOGIN CON MAIL OK: ", user.first_name);
								// The fetched profile gets the typed username and password before
								// it replaces the stored user.
								user.username = userName;
								user.password = password;
								AppSingleton.getInstance().setUser(user);

								gotoMainActivity();

							}

							@Override
							public void failure(RetrofitError cause) {
								Log.d("ERROR LOGIN CON MAIL", "" + cause.getMessage());
								super.failure(cause);
							}
						});

					}

					@Override
					public void failure(RetrofitError cause) {
						hideLoading();
						try {
							// If there is no response, or the body is not a TypedByteArray, this
							// line throws and the catch shows the generic error dialog instead.
							String responseError = new String(((TypedByteArray) cause.getResponse().getBody()).getBytes());
							Log.d("LOGIN ERROR", responseError);

							// Only the email_exists and username_exists tokens get a dialog; any
							// other error body is only logged.
							if (responseError.contains("email_exists")) {
								OKDialog okDialog = new OKDialog(ctx, R.string.texto_alert_email_existente, R.color.azul_tlife) {
									@Override
									public void doOK() {
										super.doOK();
									}
								};
								okDialog.show();
							}
							else if (responseError.contains("username_exists")) {
								OKDialog okDialog = new OKDialog(ctx, R.string.texto_alert_username_existente, R.color.azul_tlife) {
									@Override
									public void doOK() {
										super.doOK();
									}
								};
								okDialog.show();
							}
						}
						catch (Exception e) {
							Log.d("ERROR REGISTRANDO USUARIO", "" + cause.getMessage());
							OKDialog okDialog = new OKDialog(ctx, "Se ha producido un error", R.color.azul_tlife) {
								@Override
								public void doOK() {
									super.doOK();
								}
							};
							okDialog.show();
						}
					}
				});

			}
		}
	}

	/**
	 * Sets the tutorial flag, then opens MainActivity with CLEAR_TOP so any activities above an
	 * existing MainActivity are removed. Finishing here takes the registration screen off the back
	 * stack.
	 */
	public void gotoMainActivity() {
		AppSingleton.getInstance().showTutorial = true;
		Intent i = new Intent(MyApplication.getAppContext(), MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}

}
