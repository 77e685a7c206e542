/*
 * Drives the signed-in app through its drawer menu to the sections, alerts, tutorial and help
 * screens. It checks that each change reaches the app, its stored preferences and the stub server.
 * The helpers open a menu entry, wait for the fragment in content_frame to get a view, and then
 * work on the rows of that fragment's container. Saving a section rebuilds the list, so tap waits
 * for the tapped row to leave it.
 */
package com.telnerex.tlifeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telnerex.tlifeandroid.activities.LoginActivity;
import com.telnerex.tlifeandroid.activities.MainActivity;
import com.telnerex.tlifeandroid.activities.TutorialActivity;
import com.telnerex.tlifeandroid.fragments.AyudaFragment;
import com.telnerex.tlifeandroid.utils.Preferences;
import com.telnerex.tlifeandroid.views.AlertaItem;
import com.telnerex.tlifeandroid.views.NoticiaItem;
import com.telnerex.tlifeandroid.views.SeccionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WithStubServer {

    /**
     * The fragment may not be in place when the click returns. waitFor runs the main looper until
     * content_frame holds a fragment with a view, and that fragment is returned uncast.
     */
    private static Fragment menu(MainActivity main, int entry) {
        main.findViewById(R.id.boton_menu).performClick();
        main.findViewById(entry).performClick();
        assertTrue(AppRunner.waitFor(() -> shown(main) != null && shown(main).getView() != null));
        return shown(main);
    }

    /** The sections screen, once the front page has loaded the sections that it lists. */
    private static ViewGroup secciones(MainActivity main) {
        // Waiting for five tags in the singleton opens the sections screen only after the front
        // page has fetched them.
        assertTrue(AppRunner.waitFor(() -> AppSingleton.getInstance().tags.size() == 5));
        return rows(menu(main, R.id.menu_secciones), R.id.section_container);
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static ViewGroup rows(Fragment fragment, int container) {
        return (ViewGroup) fragment.getView().findViewById(container);
    }

    /** Taps a row and waits for the saved selection to come back, which rebuilds the rows. */
    private static void tap(ViewGroup secciones, int row) {
        View fila = secciones.getChildAt(row);
        fila.performClick();
        // A detached row means the list was rebuilt after the save. Callers must therefore read
        // rows again from the container rather than keep the old ones.
        assertTrue(AppRunner.waitFor(() -> fila.getParent() == null));
    }

    @Test
    public void sectionsAreTickedAsTheServerHoldsThemAndEachTapSavesThem() {
        MainActivity main = AppRunner.signedIn("ana", "ana1234");
        ViewGroup secciones = secciones(main);

        // Tecnología at row 0 starts off. Rows 3 and 4, Ana's two sections, start on: one is
        // checked by its flag and the other by its tick image.
        assertEquals(5, secciones.getChildCount());
        SeccionItem tecnologia = (SeccionItem) secciones.getChildAt(0);
        assertFalse(tecnologia.selected);
        assertTrue(((SeccionItem) secciones.getChildAt(3)).selected);
        assertEquals(View.VISIBLE, secciones.getChildAt(4).findViewById(R.id.imagen_selected).getVisibility());

        // Worked count: Ana starts with two tags, so ticking row 0 gives three. Unticking rows 3
        // and 4 then leaves only [11], the id behind row 0.
        tap(secciones, 0);
        assertEquals(3, server.user("ana").getAsJsonArray("tags").size());
        tap(secciones, 3);
        tap(secciones, 4);
        assertEquals("[11]", server.user("ana").getAsJsonArray("tags").toString());

        menu(main, R.id.menu_portada);
        assertTrue(AppRunner.waitFor(() -> main.findViewById(R.id.noticias_container) != null
                && ((ViewGroup) main.findViewById(R.id.noticias_container)).getChildCount() == 3));
        assertEquals("Tecnología", ((NoticiaItem) ((ViewGroup) main.findViewById(R.id.noticias_container)).getChildAt(0)).noticia.tag_name);

        // Clearing the singleton and signing in again fetches the user from the server. The ticks
        // therefore show that the selection was stored there, not only in memory.
        AppRunner.resetApp();
        MainActivity again = AppRunner.signedIn("ana", "ana1234");
        ViewGroup otraVez = secciones(again);
        assertTrue(((SeccionItem) otraVez.getChildAt(0)).selected);
        assertFalse(((SeccionItem) otraVez.getChildAt(3)).selected);
    }

    @Test
    public void aSaveThatAnswersAfterTheSectionsWereLeftIsKept() {
        MainActivity main = AppRunner.signedIn("ana", "ana1234");
        ViewGroup secciones = secciones(main);

        // Unlike tap, this click is not followed by a wait. The test leaves for the front page at
        // once, and executePendingTransactions removes the sections fragment before the save's
        // answer arrives.
        secciones.getChildAt(0).performClick();
        main.findViewById(R.id.boton_menu).performClick();
        main.findViewById(R.id.menu_portada).performClick();
        main.getSupportFragmentManager().executePendingTransactions();

        assertTrue(AppRunner.waitFor(() -> server.user("ana").getAsJsonArray("tags").size() == 3));
        // runFor lets the late answer reach the app. The front page must then hold 8 news, Ana's 5
        // plus Tecnología's 3, which shows the late save was kept.
        AppRunner.runFor(500);
        assertTrue(AppRunner.waitFor(() -> ((ViewGroup) main.findViewById(R.id.noticias_container)).getChildCount() == 8));
    }

    @Test
    public void theNewsAlertIsSavedAndTheOthersDoNothing() {
        MainActivity main = AppRunner.signedIn("ana", "ana1234");
        ViewGroup alertas = rows(menu(main, R.id.menu_alertas), R.id.alert_container);
        AlertaItem noticias = (AlertaItem) alertas.getChildAt(0);
        assertEquals(5, alertas.getChildCount());
        assertTrue(noticias.selected);

        noticias.performClick();
        // Waiting on the value stored in preferences under keyUserTLife gives the save time to
        // finish before the server's copy is checked.
        assertTrue(AppRunner.waitFor(() -> "false".equals(
                Preferences.getUser(RuntimeEnvironment.getApplication(), "keyUserTLife").boolean_news_notification)));
        assertEquals("false", server.user("ana").get("boolean_news_notification").getAsString());
        assertEquals(View.INVISIBLE, noticias.findViewById(R.id.switch_alerta).getVisibility());

        AlertaItem otra = (AlertaItem) alertas.getChildAt(1);
        otra.performClick();
        assertFalse(otra.selected);
        assertEquals(View.INVISIBLE, otra.findViewById(R.id.switch_alerta).getVisibility());
    }

    @Test
    public void aRefusedAlertChangeFlipsBack() {
        MainActivity main = AppRunner.signedIn("ana", "ana1234");
        AlertaItem noticias = (AlertaItem) rows(menu(main, R.id.menu_alertas), R.id.alert_container).getChildAt(0);
        // Changing the password on the server makes the app's stored credentials wrong, so the
        // alert save is refused.
        server.user("ana").addProperty("password", "cambiada");

        noticias.performClick();
        // The row flips at once, before any answer arrives. The refusal then flips it back, and
        // must restore the singleton, preferences and server to true.
        assertFalse(noticias.selected);

        assertTrue(AppRunner.waitFor(() -> noticias.selected));
        assertEquals(View.VISIBLE, noticias.findViewById(R.id.switch_alerta).getVisibility());
        assertEquals("true", AppSingleton.getInstance().getUser().boolean_news_notification);
        assertEquals("true", Preferences.getUser(RuntimeEnvironment.getApplication(), "keyUserTLife").boolean_news_notification);
        assertEquals("true", server.user("ana").get("boolean_news_notification").getAsString());
    }

    @Test
    public void theTutorialSwipesThroughSixPagesAndEmpezarClosesItForGood() {
        LoginActivity login = (LoginActivity) AppRunner.launch();
        ((EditText) login.findViewById(R.id.user_text)).setText("ana");
        ((EditText) login.findViewById(R.id.password_text)).setText("ana1234");
        login.findViewById(R.id.texto_boton_login).performClick();
        assertTrue(AppRunner.waitFor(login::isFinishing));
        MainActivity main = (MainActivity) AppRunner.next();
        TutorialActivity[] tutorial = new TutorialActivity[1];
        // next() is polled inside waitFor until it builds the TutorialActivity that MainActivity
        // starts. A lambda cannot assign a local variable, hence the one-element array.
        assertTrue(AppRunner.waitFor(() -> (tutorial[0] = (TutorialActivity) AppRunner.next()) != null));

        ViewPager pager = (ViewPager) tutorial[0].findViewById(R.id.myfivepanelpager);
        assertEquals(6, pager.getAdapter().getCount());
        // Index 5 is the sixth and last page. Jumping there without smooth scrolling and then
        // idling lays the page out, so its Empezar button can be found by its text.
        pager.setCurrentItem(5, false);
        AppRunner.idle();
        java.util.ArrayList<View> empezar = new java.util.ArrayList<>();
        pager.findViewsWithText(empezar, "Empezar", View.FIND_VIEWS_WITH_TEXT);
        empezar.get(0).performClick();

        assertTrue(tutorial[0].isFinishing());
        // Pausing and resuming main without any activity being started shows that the tutorial is
        // not offered again once closed.
        AppRunner.controllerOf(main).pause().resume();
        AppRunner.idle();
        assertNull(AppRunner.next());
    }

    @Test
    public void helpOpensFromTheMenu() {
        MainActivity main = AppRunner.signedIn("ana", "ana1234");

        assertTrue(menu(main, R.id.menu_ayuda) instanceof AyudaFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.header).getVisibility());
    }
}
