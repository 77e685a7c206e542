/*
 * Runs the login screen, which offers username and password login, password recovery, account
 * creation and Facebook login. doLogin fetches the user, saves it with the typed password, then
 * fetches the profile by mail only to copy its email into the stored user before MainActivity
 * opens. For Facebook, doLoginFacebook calls fbLogin, and doAfterFbLogin then tries to fetch the
 * user with the session access token. If that fails, it registers the user with the token and
 * fetches them again. Failures are told apart by searching the raw error body for known tokens.
 */
package com.telnerex.tlifeandroid.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.MyApplication;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.model.User;
import com.telnerex.tlifeandroid.services.BaseCallback;
import com.telnerex.tlifeandroid.services.RestServices;
import com.telnerex.tlifeandroid.utils.TrackingUtils;
import com.telnerex.tlifeandroid.views.InputOKCancelDialog;
import com.telnerex.tlifeandroid.views.OKDialog;

import java.util.Map;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class LoginActivity extends FbBaseActivity {

	String userName = "";
	String password = "";
	String email = "";
	User userFacebook = new User();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		Typeface font = Typeface.createFromAsset(getAssets(), "roboto-regular.ttf");
		TextView textoBotonFacebook = (TextView) findViewById(R.id.texto_boton_facebook);
		textoBotonFacebook.setTypeface(font);
		TextView textoBotonLogin = (TextView) findViewById(R.id.texto_boton_login);
		textoBotonLogin.setTypeface(font);
		TextView textoRecuperaContrasena = (TextView) findViewById(R.id.texto_recupera_contrasena);
		textoRecuperaContrasena.setTypeface(font);
		TextView textoBotonCrearCuenta = (TextView) findViewById(R.id.texto_boton_crear_cuenta);
		textoBotonCrearCuenta.setTypeface(font);
	}

	@Override
	public void onResume() {
		super.onResume();
		TrackingUtils.trackScreen(getApplication(), R.string.screen_login);
	}
	
	/**
	 * The typed values are copied into fields before the inputs are cleared, so the callbacks
	 * still have them.
	 */
	public void doLogin(View v) {
		userName = ((EditText) findViewById(R.id.user_text)).getText()
				.toString();
		password = ((EditText) findViewById(R.id.password_text)).getText()
				.toString();
		((EditText) findViewById(R.id.user_text)).setText("");
		((EditText) findViewById(R.id.password_text)).setText("");
		showLoading(false);

		RestServices.getMyUser(userName, password, null, new Callback<User>() {

			@Override
			public void success(User user, Response response) {
				hideLoading();
				Log.d("LOGIN OK: ", user.first_name);
				// The typed password is attached to the returned user before it is saved.
				user.password = password;
				AppSingleton.getInstance().setUser(user);

				RestServices.getUserConMail(userName, password, user.ID, new BaseCallback<User>(LoginActivity.this, R.color.azul_tlife) {

					@Override
					public void success(User user, Response response) {
						super.success(user, response);
						Log.d("LOGIN CON MAIL OK: ", user.first_name);
						// Only the email is taken from the second response; the stored user is
						// changed in place and then saved again so Preferences also gets it.
						AppSingleton.getInstance().getUser().email = user.email;
						AppSingleton.getInstance().setUser(AppSingleton.getInstance().getUser());
						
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
					String responseError = new String(((TypedByteArray) cause.getResponse().getBody()).getBytes());
					Log.d("LOGIN ERROR", responseError);

					// Both tokens lead to the same wrong-user message; any other error body is
					// only logged.
					if (responseError.contains("incorrect_password")
							|| responseError.contains("invalid_username")) {
						OKDialog okDialog = new OKDialog(ctx, R.string.texto_alert_usuario_incorrecto, R.color.azul_tlife) {
							@Override
							public void doOK() {
								super.doOK();
							}
						};
						okDialog.show();
					}
				} catch (Exception e) {
					Log.d("LOGIN ERROR", "" + cause.getMessage());
					// Reached when there is no response, or the body is not a TypedByteArray.
					new OKDialog(ctx, R.string.generic_server_error, R.color.azul_tlife).show();
				}
			}
		});
	}

	
	public void doRecuperarContrasena(View v) {
		InputOKCancelDialog okCancelDialog = new InputOKCancelDialog(ctx, R.string.texto_alert_recuperar_contrasena, R.string.accept_bto, R.string.cancel_bto, R.color.azul_tlife) {
			@Override
			public void doOK(String inputData) {
				// Inputs shorter than five characters, such as "a@b" with three, are rejected
				// without a server call.
				if(inputData.length() < 5){
					OKDialog okDialog = new OKDialog(ctx, R.string.texto_alert_recuperar_contrasena_nok, R.color.azul_tlife) {
						@Override
						public void doOK() {
							super.doOK();
						}
					};				
					okDialog.show();
				}
				else{
					// Unlike login, this spinner can be cancelled.
					showLoading(true);
					RestServices.recoverPassword(inputData, new Callback<Map<String,String>>() {

						@Override
						public void success(Map<String, String> recoverPasswordResponse, Response response) {
							hideLoading();
							Log.d("RECOVER PWD OK", "");
							OKDialog okDialog = new OKDialog(ctx, R.string.texto_alert_recuperar_contrasena_ok, R.color.azul_tlife) {
								@Override
								public void doOK() {
									super.doOK();
								}
							};				
							okDialog.show();			
						}

						@Override
						public void failure(RetrofitError cause) {
							hideLoading();
							try {
								String responseError = new String(((TypedByteArray) cause.getResponse().getBody()).getBytes());
								Log.d("LOGIN ERROR", responseError);

								// Either token gets the same failure message as the local length
								// check; any other error body is only logged.
								if (responseError.contains("invalidcombo")
										|| responseError.contains("invalid_email")) {
									OKDialog okDialog = new OKDialog(ctx, R.string.texto_alert_recuperar_contrasena_nok, R.color.azul_tlife) {
										@Override
										public void doOK() {
											super.doOK();
										}
									};				
									okDialog.show();
								}
							} catch (Exception e) {
								Log.d("LOGIN ERROR", "" + cause.getMessage());
								new OKDialog(ctx, R.string.generic_server_error, R.color.azul_tlife).show();
							}
						}
					});
					// Runs as soon as the request is sent, without waiting for its result.
					super.doOK(inputData);
				}
			}
		};
		okCancelDialog.show();
	}

	public void doCrearCuenta(View v) {
		// This screen is not finished, so pressing back after registration returns here.
		Intent i = new Intent(LoginActivity.this, AltaActivity.class);
		startActivity(i);
	}

	public void gotoMainActivity() {
		AppSingleton.getInstance().showTutorial = true;
		Intent i = new Intent(MyApplication.getAppContext(), MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}

	/**
	 * The spinner is shown before fbLogin, and every branch of doAfterFbLogin shown here hides it
	 * again.
	 */
	public void doLoginFacebook(View v) {
		showLoading(false);
		fbLogin();
	}

	@Override
	protected void doAfterFbLogin(final GraphUser user) {
		Log.d("LOGIN FB OK", user.asMap().get("email") + " email");

		if (user.asMap().get("email") != null) {
			email = user.asMap().get("email").toString();
			// Username and password are null here, so the lookup relies on the Facebook access
			// token alone.
			RestServices.getMyUser(null, null, Session.getActiveSession().getAccessToken(), new Callback<User>() {

				@Override
				public void success(User user, Response response) {
					hideLoading();
					Log.d("LOGIN OK: ", user.first_name);
					user.email = email;
					// The session token is stored with the user along with the email from
					// Facebook.
					user.tokenFacebook = Session.getActiveSession().getAccessToken();
					AppSingleton.getInstance().setUser(user);

					gotoMainActivity();
				}

				@Override
				public void failure(RetrofitError cause) {
					// Any failure of the token lookup is treated as an unknown user, and
					// registration is attempted next.
					hideLoading();
					try {
						String responseError = new String(((TypedByteArray) cause.getResponse().getBody()).getBytes());
						Log.d("ERROR CARGA USER FB. INTENTO ALTA: ", responseError);

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Shown again because the failure handler hid it just above.
					showLoading(false);
					// The JSONObject in the registration response is not used; the user is instead
					// fetched again with the same token.
					RestServices.registerUserFacebook(Session.getActiveSession().getAccessToken(), new Callback<JSONObject>() {

						@Override
						public void success(JSONObject user, Response response) {
							Log.d("REGISTER OK: ", "");

							RestServices.getMyUser(null, null, Session.getActiveSession().getAccessToken(), new Callback<User>() {

								@Override
								public void success(User user, Response response) {
									hideLoading();
									Log.d("LOGIN OK: ", user.first_name);
									user.email = email;
									user.tokenFacebook = Session.getActiveSession().getAccessToken();
									AppSingleton.getInstance().setUser(user);

									gotoMainActivity();
								}

								@Override
								public void failure(RetrofitError cause) {
									hideLoading();
									try {
										String responseError = new String(((TypedByteArray) cause.getResponse().getBody()).getBytes());
										Log.d("LOGIN ERROR", responseError);
										// The raw server error body is shown to the user as the
										// dialog text.
										OKDialog okDialog = new OKDialog(ctx, responseError, R.color.azul_tlife) {
											@Override
											public void doOK() {
												super.doOK();
											}
										};
										okDialog.show();

									} 
									catch (Exception e) {
										Log.d("LOGIN ERROR", "" + cause.getMessage());
										new OKDialog(ctx, R.string.generic_server_error, R.color.azul_tlife).show();
									}
								}
							});
						}

						@Override
						public void failure(RetrofitError cause) {
							try {
								String responseError = new String(((TypedByteArray) cause.getResponse().getBody()).getBytes());
								Log.d("ERROR REGISTRANDO USUARIO", responseError);
							}
							catch (Exception e) {
								e.printStackTrace();
								Log.d("ERROR REGISTRANDO USUARIO", cause.getCause().toString());
							}
							hideLoading();
							new OKDialog(ctx, R.string.generic_server_error, R.color.azul_tlife).show();
						}
					});
				}
			});
		} else {

			hideLoading();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	};

}
