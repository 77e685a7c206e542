/*
 * Runs the offline features on the signed-in app: downloading the latest news of the user's
 * sections from the offline menu, saving one news from a search result, reading the stored news
 * after a restart with no network, and deleting them. Saved news are checked as files in the
 * TlifeOffline folder of external storage, three per news id (.mht, .obj and .png), and in the
 * singleton's noticiasOffline map. Downloads go through a WebView, so each test has to play one
 * page-finished call per news before the files appear.
 */
package com.telnerex.tlifeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.telnerex.tlifeandroid.activities.MainActivity;
import com.telnerex.tlifeandroid.fragments.NoticiaOfflineFragment;
import com.telnerex.tlifeandroid.fragments.OfflineFragment;
import com.telnerex.tlifeandroid.fragments.PortadaOfflineFragment;
import com.telnerex.tlifeandroid.fragments.SinConexionFragment;
import com.telnerex.tlifeandroid.views.NoticiaBusquedaItem;
import com.telnerex.tlifeandroid.views.NoticiaItem;
import com.telnerex.tlifeandroid.views.NoticiaOfflineItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's WebView loads no page: each test plays the page-finished call that the WebView
 * would make, and ArchivingWebViewShadow writes the archive as the WebView would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArchivingWebViewShadow.class)
public class OfflineTest extends WithStubServer {

    private MainActivity main;
    /**
     * The folder the tests list and read; nothing here creates it or empties it between tests.
     */
    private File carpeta;

    @Before
    public void setUp() {
        main = AppRunner.signedIn("ana", "ana1234");
        carpeta = new File(Environment.getExternalStorageDirectory(), "TlifeOffline");
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Opens a side-menu entry and waits until some fragment with a view fills the content frame;
     * callers check the fragment type themselves.
     */
    private Fragment menu(int entry) {
        main.findViewById(R.id.boton_menu).performClick();
        main.findViewById(entry).performClick();
        assertTrue(AppRunner.waitFor(() -> shown() != null && shown().getView() != null));
        return shown();
    }

    /**
     * Dispatches a down and then an up event, which reach the view's touch handling as a real
     * press does; performClick would skip any touch listener.
     */
    private static void touch(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Plays the page-finished call for the page the WebView was last asked to load. */
    private static void pageLoaded(WebView webView) {
        // The URL handed in is the one Robolectric recorded as last loaded, so the call always
        // concerns the page the app asked for most recently.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * File.list gives no fixed order, so the names are sorted to compare with a fixed list.
     */
    private String[] stored() {
        String[] names = carpeta.list();
        Arrays.sort(names);
        return names;
    }

    /** Downloads 20 news, of which the user's sections give this many. */
    private OfflineFragment download(int count) {
        OfflineFragment offline = (OfflineFragment) menu(R.id.menu_offline);
        ViewGroup lista = (ViewGroup) offline.getView().findViewById(R.id.noticias_offline_container);
        touch(offline.getView().findViewById(R.id.boton_descargar_veinte));
        assertTrue(AppRunner.waitFor(() -> lista.getChildCount() == count));
        for (int i = 0; i < count; i++) {
            pageLoaded(offline.webViewOffline);
        }
        return offline;
    }

    @Test
    public void downloadingSavesTheLatestNewsOfTheUsersSectionsOneByOne() throws Exception {
        // Ana's sections give 5 of the 20 latest news, ids 107, 108, 109, 110 and 112, each saved
        // as its page archive, its .obj file and its image.
        OfflineFragment offline = download(5);

        ViewGroup lista = (ViewGroup) offline.getView().findViewById(R.id.noticias_offline_container);
        NoticiaOfflineItem primera = (NoticiaOfflineItem) lista.getChildAt(0);
        assertEquals("Telescopios para aficionados", ((TextView) primera.findViewById(R.id.titular_noticia)).getText().toString());
        assertEquals("Marta López", ((TextView) primera.findViewById(R.id.text_nombre_autor)).getText().toString());
        assertEquals("12/12/2026", ((TextView) primera.findViewById(R.id.text_fecha_publicacion)).getText().toString());
        assertEquals(Arrays.asList("107.mht", "107.obj", "107.png", "108.mht", "108.obj", "108.png", "109.mht", "109.obj",
                "109.png", "110.mht", "110.obj", "110.png", "112.mht", "112.obj", "112.png"), Arrays.asList(stored()));
        // The archive holds the page content written by ArchivingWebViewShadow, and an image of
        // more than 50 bytes shows that a real picture was saved.
        assertTrue(new String(Files.readAllBytes(new File(carpeta, "109.mht").toPath()), "UTF-8").contains("Rutas por pueblos"));
        assertTrue(Files.size(new File(carpeta, "109.png").toPath()) > 50);
    }

    @Test
    public void aStoredNewsWithoutSectionOpensAndNoNewsToDownloadEndsTheLoading() {
        OfflineFragment offline = download(5);
        // With its section cleared, news 112 (the first row) must still open offline.
        AppSingleton.getInstance().noticiasOffline.get(112).tag_name = null;

        ((ViewGroup) offline.getView().findViewById(R.id.noticias_offline_container)).getChildAt(0).performClick();
        assertTrue(AppRunner.waitFor(() -> shown() instanceof NoticiaOfflineFragment && shown().getView() != null));
        assertEquals("TELESCOPIOS PARA AFICIONADOS",
                ((TextView) shown().getView().findViewById(R.id.titular_noticia_detalle)).getText().toString());
        // Opening the stored news leaves no loading dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The stub server's news array is emptied by reflection, so the next download gets nothing
        // to list.
        JsonArray news = ReflectionHelpers.getField(server, "news");
        while (news.size() > 0) {
            news.remove(0);
        }
        download(0);
        // With nothing to download, the loading dialog must still close.
        assertTrue(AppRunner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void aSearchResultSavesItsNewsOnce() {
        main.findViewById(R.id.boton_buscar).performClick();
        ((SearchView) main.findViewById(R.id.searchWidget)).setQuery("maratón", true);
        ViewGroup results = (ViewGroup) main.findViewById(R.id.searchResult);
        assertTrue(AppRunner.waitFor(() -> results.getChildCount() == 1));
        NoticiaBusquedaItem fila = (NoticiaBusquedaItem) results.getChildAt(0);
        View descarga = fila.findViewById(R.id.imagen_descarga_offline);

        // The download icon is dimmed to 30% alpha as soon as the save starts.
        descarga.performClick();
        assertEquals(0.3f, descarga.getAlpha(), 0.001);
        pageLoaded(fila.webViewOffline);
        assertEquals(Arrays.asList("106.mht", "106.obj", "106.png"), Arrays.asList(stored()));

        // The WebView is pointed at a blank page so that a second save would show as a new load;
        // the last loaded URL stays the blank page, so the news is saved only once.
        fila.webViewOffline.loadUrl("about:blank");
        descarga.performClick();
        assertEquals("about:blank", shadowOf(fila.webViewOffline).getLastLoadedUrl());
    }

    private void offline() {
        // With no active network info, the app sees no connection at all.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void storedNewsAreReadWithoutNetwork() {
        main = AppRunner.signedIn("luis", "luis1234"); // no sections: every news, 104 with its trivia too
        // Luis has no sections, so every news is listed, 12 of them.
        download(12);
        offline();
        // The singleton is cleared and the app started again, so what follows can rely only on
        // what was written to storage.
        AppRunner.resetApp();
        main = (MainActivity) AppRunner.launch();
        // Without a connection the app starts on the no-connection screen, with the text used when
        // stored news exist.
        assertTrue(AppRunner.waitFor(() -> shown() instanceof SinConexionFragment && shown().getView() != null));
        assertEquals(main.getString(R.string.frase_sin_conexion_con_noticias),
                ((TextView) shown().getView().findViewById(R.id.frase_offline)).getText().toString());

        ViewGroup portada = (ViewGroup) menu(R.id.menu_portada).getView().findViewById(R.id.noticias_container);
        assertTrue(shown() instanceof PortadaOfflineFragment);
        assertEquals(12, portada.getChildCount());
        // Stored news keep their trivia, and their image path points at the saved .png.
        assertEquals("¿Cuántos años duraron las obras?", AppSingleton.getInstance().noticiasOffline.get(104).trivia.question);
        assertTrue(AppSingleton.getInstance().noticiasOffline.get(112).image2.endsWith("/TlifeOffline/112.png"));
        portada.getChildAt(0).performClick();
        assertTrue(AppRunner.waitFor(() -> shown() instanceof NoticiaOfflineFragment && shown().getView() != null));
        assertEquals("TELESCOPIOS PARA AFICIONADOS",
                ((TextView) shown().getView().findViewById(R.id.titular_noticia_detalle)).getText().toString());
        WebView pagina = (WebView) shown().getView().findViewById(R.id.webview_noticia);
        assertEquals("file://" + new File(carpeta, "112.mht"), shadowOf(pagina).getLastLoadedUrl());
        assertEquals("Telescopios para aficionados", ((NoticiaItem) portada.getChildAt(0)).noticia.post_title);

        ViewGroup lista = (ViewGroup) menu(R.id.menu_offline).getView().findViewById(R.id.noticias_offline_container);
        assertTrue(AppRunner.waitFor(() -> lista.getChildCount() == 12));
    }

    @Test
    public void borrarDeletesTheStoredNews() {
        OfflineFragment offline = download(5);

        // Deleting removes every file in the folder, every row of the list and every entry of the
        // singleton's map, as the three checks show.
        touch(offline.getView().findViewById(R.id.boton_borrar));

        assertEquals(0, stored().length);
        assertEquals(0, ((ViewGroup) offline.getView().findViewById(R.id.noticias_offline_container)).getChildCount());
        assertEquals(0, AppSingleton.getInstance().noticiasOffline.size());
    }
}
