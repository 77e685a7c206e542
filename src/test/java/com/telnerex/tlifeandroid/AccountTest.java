/*
 * Robolectric tests of sign-in, sign-up, password recovery, Facebook sign-in, sign-out and a
 * second start. Each test drives the real screens against the stub server from WithStubServer. It
 * launches the app with AppRunner, types into fields by id and clicks buttons. It then waits with
 * AppRunner.waitFor for the asynchronous server answers before asserting on stored preferences,
 * AppSingleton, shown dialogs or the next started activity. The Facebook path is steered by the
 * facebook.token and facebook.email system properties, which tearDown clears so they do not leak
 * into later tests.
 */
package com.telnerex.tlifeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telnerex.tlifeandroid.activities.AltaActivity;
import com.telnerex.tlifeandroid.activities.LoginActivity;
import com.telnerex.tlifeandroid.activities.MainActivity;
import com.telnerex.tlifeandroid.activities.TutorialActivity;
import com.telnerex.tlifeandroid.model.User;
import com.telnerex.tlifeandroid.utils.Preferences;
import com.telnerex.tlifeandroid.views.NoticiaItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithStubServer {

    @After
    public void tearDown() {
        System.clearProperty("facebook.token");
        System.clearProperty("facebook.email");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text of the last message dialog shown. */
    private static String dialogText() {
        // Walks from newest to oldest and returns the first dialog that has a texto_dialogo view,
        // so dialogs without that view are skipped; it returns null until such a dialog shows.
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView texto = (TextView) shown.get(i).findViewById(R.id.texto_dialogo);
            if (texto != null) {
                return texto.getText().toString();
            }
        }
        return null;
    }

    private static User storedUser() {
        // Reads the user stored under keyUserTLife through Preferences; null means no user is
        // stored.
        return Preferences.getUser(RuntimeEnvironment.getApplication(), "keyUserTLife");
    }

    /** Signs in through the login screen; returns the login activity. */
    private static LoginActivity signIn(String user, String password) {
        LoginActivity login = (LoginActivity) AppRunner.launch();
        type(login, R.id.user_text, user);
        type(login, R.id.password_text, password);
        login.findViewById(R.id.texto_boton_login).performClick();
        return login;
    }

    @Test
    public void signingInStoresTheUserWithItsMailAndOpensTheFrontPageWithTheTutorial() {
        LoginActivity login = signIn("ana", "ana1234");

        // MainActivity is the next activity at once, while TutorialActivity is started later, so
        // only the tutorial is waited for.
        assertTrue(AppRunner.waitFor(login::isFinishing));
        assertEquals("ana@correo.test", storedUser().email);
        assertEquals("ana1234", storedUser().password);
        assertTrue(AppSingleton.getInstance().showTutorial);
        assertTrue(AppRunner.next() instanceof MainActivity);
        assertTrue(AppRunner.waitFor(() -> AppRunner.next() instanceof TutorialActivity));
    }

    @Test
    public void aWrongPasswordOrAnUnknownUserShowsTheWrongUserDialog() {
        LoginActivity login = signIn("ana", "otra");
        assertTrue(AppRunner.waitFor(() -> dialogText() != null));
        // A wrong password and an unknown account get the same dialog text.
        assertEquals(login.getString(R.string.texto_alert_usuario_incorrecto), dialogText());

        // Clearing the shown dialogs means dialogText cannot return the first attempt's text for
        // the second attempt.
        ShadowDialog.reset();
        type(login, R.id.user_text, "nadie");
        type(login, R.id.password_text, "nadie123");
        login.findViewById(R.id.texto_boton_login).performClick();
        assertTrue(AppRunner.waitFor(() -> dialogText() != null));
        assertEquals(login.getString(R.string.texto_alert_usuario_incorrecto), dialogText());
        // A failed login stores nothing and keeps the login screen open.
        assertNull(storedUser());
        assertFalse(login.isFinishing());
    }

    private static void recover(LoginActivity login, String email) {
        login.findViewById(R.id.texto_recupera_contrasena).performClick();
        // The recovery dialog is the latest one shown; its edit field and yes button are reached
        // by id.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_text_dialogo)).setText(email);
        input.findViewById(R.id.btn_yes).performClick();
    }

    @Test
    public void recoveringThePasswordChecksTheMail() {
        LoginActivity login = (LoginActivity) AppRunner.launch();

        recover(login, "a@b");
        // Read without waiting, so a malformed address is rejected on the device before any
        // request is made.
        assertEquals(login.getString(R.string.texto_alert_recuperar_contrasena_nok), dialogText());

        recover(login, "ana@correo.test");
        assertTrue(AppRunner.waitFor(() -> login.getString(R.string.texto_alert_recuperar_contrasena_ok).equals(dialogText())));

        recover(login, "nadie@correo.test");
        // An unknown address gets the same text as a malformed one, but only after the server
        // answers.
        assertTrue(AppRunner.waitFor(() -> login.getString(R.string.texto_alert_recuperar_contrasena_nok).equals(dialogText())));
    }

    private static AltaActivity openSignUp() {
        LoginActivity login = (LoginActivity) AppRunner.launch();
        login.findViewById(R.id.texto_boton_crear_cuenta).performClick();
        return (AltaActivity) AppRunner.next();
    }

    private static void fillSignUp(AltaActivity alta, String user, String email, String password, String again) {
        type(alta, R.id.user_text, user);
        type(alta, R.id.email_text, email);
        type(alta, R.id.password_text_1, password);
        type(alta, R.id.password_text_2, again);
        alta.findViewById(R.id.texto_boton_crear_cuenta).performClick();
    }

    private static String alertTitle() {
        // Validation errors show as AlertDialogs with a title, apart from the message dialogs that
        // dialogText reads.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(alert).getTitle().toString();
    }

    @Test
    public void signingUpRejectsBadDataAndExistingAccounts() throws InterruptedException {
        AltaActivity alta = openSignUp();

        fillSignUp(alta, "nuevo", "nuevo@correo.test", "clave1", "clave2");
        // A password mismatch and an empty field are both caught on the device, so the titles are
        // read without waiting.
        assertEquals("Contraseña Incorrecta", alertTitle());

        fillSignUp(alta, "nuevo", "", "clave1", "clave1");
        assertEquals("Campos Obligatorios", alertTitle());

        // An existing email and an existing username are each rejected by the server, and neither
        // attempt creates the account.
        fillSignUp(alta, "nuevo", "ana@correo.test", "clave1", "clave1");
        assertTrue(AppRunner.waitFor(() -> alta.getString(R.string.texto_alert_email_existente).equals(dialogText())));

        fillSignUp(alta, "ana", "otra@correo.test", "clave1", "clave1");
        assertTrue(AppRunner.waitFor(() -> alta.getString(R.string.texto_alert_username_existente).equals(dialogText())));
        assertNull(server.user("nuevo"));

        fillSignUp(alta, "nuevo", "nuevo@correo.test", "clave1", "clave1");
        // Polls the stub every 10 ms, up to 1000 times (about ten seconds), until the account
        // exists.
        for (int i = 0; i < 1000 && server.user("nuevo") == null; i++) {
            Thread.sleep(10); // the account is made; its answer is not handled yet
        }
        server.stop(); // the sign-in that follows fails
        assertTrue(AppRunner.waitFor(() -> alta.getString(R.string.generic_server_error).equals(dialogText())));
        // Reads the private progress field by reflection; the progress dialog must be hidden once
        // the failure shows.
        assertFalse(((Dialog) ReflectionHelpers.getField(alta, "progress")).isShowing());
    }

    @Test
    public void signingUpCreatesTheUserAndOpensTheFrontPageWithTheTutorial() {
        AltaActivity alta = openSignUp();

        fillSignUp(alta, "nuevo", "nuevo@correo.test", "clave1", "clave1");

        assertTrue(AppRunner.waitFor(alta::isFinishing));
        // Checks the account on the server as well as the user stored on the device.
        assertEquals("nuevo@correo.test", server.user("nuevo").get("email").getAsString());
        assertEquals("nuevo", storedUser().username);
        assertEquals("nuevo@correo.test", storedUser().email);
        assertTrue(AppRunner.next() instanceof MainActivity);
        assertTrue(AppRunner.waitFor(() -> AppRunner.next() instanceof TutorialActivity));
    }

    private static MainActivity signInWithFacebook(String token) {
        // The token picks the account on the stub server; for a new account the stored email comes
        // from facebook.email, as aNewFacebookAccountIsRegisteredFirst checks.
        System.setProperty("facebook.token", token);
        System.setProperty("facebook.email", "fb@correo.test");
        LoginActivity login = (LoginActivity) AppRunner.launch();
        login.findViewById(R.id.texto_boton_facebook).performClick();
        assertTrue(AppRunner.waitFor(login::isFinishing));
        return (MainActivity) AppRunner.next();
    }

    @Test
    public void aKnownFacebookAccountSignsInAndLaterCallsUseItsToken() {
        MainActivity main = signInWithFacebook("fb-token-carla");

        assertEquals("fb-token-carla", storedUser().tokenFacebook);
        assertEquals("Carla", storedUser().first_name);
        // Carla's one section, Tecnología, comes from the server through the token
        assertTrue(AppRunner.waitFor(() -> main.findViewById(R.id.noticias_container) != null
                && ((ViewGroup) main.findViewById(R.id.noticias_container)).getChildCount() == 3));
        // The first child is read only after all three news items are in, since the front page
        // fills asynchronously.
        NoticiaItem primera = (NoticiaItem) ((ViewGroup) main.findViewById(R.id.noticias_container)).getChildAt(0);
        assertEquals("Tecnología", primera.noticia.tag_name);
    }

    @Test
    public void aNewFacebookAccountIsRegisteredFirst() {
        signInWithFacebook("fb-token-nuevo");

        assertEquals("fb-token-nuevo", storedUser().tokenFacebook);
        assertEquals("fb@correo.test", storedUser().email);
        // The server record for the username that was created carries the Facebook token.
        assertEquals("fb-token-nuevo", server.user(storedUser().username).get("facebook_token").getAsString());
    }

    @Test
    public void signingOutClearsTheUserAndThePushIdAndShowsTheLogin() {
        LoginActivity login = signIn("ana", "ana1234");
        assertTrue(AppRunner.waitFor(login::isFinishing));
        MainActivity main = (MainActivity) AppRunner.next();
        android.content.SharedPreferences push = main.getSharedPreferences("GCMPreferences", Context.MODE_PRIVATE);
        // Waits for the push id to be stored before signing out, so the later check shows that
        // sign-out removed it.
        assertTrue(AppRunner.waitFor(() -> push.contains("registration_id")));

        // boton_menu opens the menu before the sign-out entry is clicked.
        main.findViewById(R.id.boton_menu).performClick();
        main.findViewById(R.id.menu_cerrar_sesion).performClick();

        assertNull(storedUser());
        assertNull(AppSingleton.getInstance().getUser());
        assertFalse(push.contains("registration_id"));
        assertTrue(main.isFinishing());
        Intent next;
        // Drains the started-activity queue until a LoginActivity intent comes up, skipping any
        // other activities started earlier; null means none was started.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !next.getComponent().getClassName().equals(LoginActivity.class.getName()));
        assertNotNull(next);
    }

    @Test
    public void aSecondStartWithAStoredUserGoesStraightToTheFrontPage() {
        LoginActivity login = signIn("ana", "ana1234");
        assertTrue(AppRunner.waitFor(login::isFinishing));

        // After AppRunner.resetApp, the user stored in preferences must be enough on its own for
        // the launch to reach MainActivity.
        AppRunner.resetApp();
        assertTrue(AppRunner.launch() instanceof MainActivity);
    }
}
