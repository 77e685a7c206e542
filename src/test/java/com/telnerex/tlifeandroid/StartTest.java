/*
 * Checks the two ways the app starts. With nothing stored, it stops at the login screen; with a
 * stored user, it opens MainActivity on the front page. AppRunner.launch builds the launcher
 * activity and follows each activity it starts, so the returned one is the last activity reached.
 */
package com.telnerex.tlifeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telnerex.tlifeandroid.activities.LoginActivity;
import com.telnerex.tlifeandroid.activities.MainActivity;
import com.telnerex.tlifeandroid.fragments.PortadaFragment;
import com.telnerex.tlifeandroid.views.NoticiaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends WithStubServer {

    @Test
    public void firstStartShowsTheLoginScreen() {
        Activity activity = AppRunner.launch();

        assertTrue(activity instanceof LoginActivity);
        assertTrue(activity.findViewById(R.id.user_text) instanceof EditText);
        assertTrue(activity.findViewById(R.id.password_text) instanceof EditText);
        assertEquals("Entrar", ((TextView) activity.findViewById(R.id.texto_boton_login)).getText().toString());
        assertEquals("Entrar con Facebook", ((TextView) activity.findViewById(R.id.texto_boton_facebook)).getText().toString());
        assertEquals("Crear cuenta", ((TextView) activity.findViewById(R.id.texto_boton_crear_cuenta)).getText().toString());
    }

    @Test
    public void startWithAStoredUserShowsTheFrontPage() {
        // storeUser saves Ana and clears the singleton, so launch must read her back from storage,
        // as a restart would.
        AppRunner.storeUser(1, "ana", "ana1234");

        MainActivity main = (MainActivity) AppRunner.launch();

        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.header).isShown());
        assertEquals("Cerrar sesión", ((TextView) main.findViewById(R.id.menu_cerrar_sesion)).getText().toString());
        // The test first waits for content_frame to hold a fragment, then for the news list to
        // fill, since both can depend on answers from the stub server.
        assertTrue(AppRunner.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null));
        Fragment portada = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(portada instanceof PortadaFragment);
        ViewGroup noticias = (ViewGroup) portada.getView().findViewById(R.id.noticias_container);
        assertTrue(AppRunner.waitFor(() -> noticias.getChildCount() > 0));
        // Ana's sections are Ciencia and Viajes: the newest of those comes first
        NoticiaItem primera = (NoticiaItem) noticias.getChildAt(0);
        assertEquals("Telescopios para aficionados", primera.noticia.post_title);
        // Five news in all come from Ana's two sections; Ciencia alone counts three in the
        // categories test.
        assertEquals(5, noticias.getChildCount());
    }
}
