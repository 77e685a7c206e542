/*
 * Robolectric tests of reading in MainActivity against the stub server: front-page paging, the
 * offline dialog, the search panel, and the news detail with its stars, related news, trivia,
 * links, sharing, video and author profile. Content loads asynchronously, so the tests poll with
 * AppRunner.waitFor, and detail() waits until a NoticiaFragment shows a given title. Some detail
 * sections wait for the article page to finish loading, which pageLoaded simulates by calling the
 * WebViewClient. install registers fake share targets with the package manager, and tests call it
 * before opening the news they share.
 */
package com.telnerex.tlifeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.telnerex.tlifeandroid.activities.MainActivity;
import com.telnerex.tlifeandroid.activities.VideoPlayerActivity;
import com.telnerex.tlifeandroid.fragments.NoticiaFragment;
import com.telnerex.tlifeandroid.fragments.PerfilColaboradorFragment;
import com.telnerex.tlifeandroid.model.Noticia;
import com.telnerex.tlifeandroid.views.NoticiaBusquedaItem;
import com.telnerex.tlifeandroid.views.NoticiaItem;
import com.telnerex.tlifeandroid.views.ObservableScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest extends WithStubServer {

    /**
     * Container holding the front-page tiles inside MainActivity.
     */
    private static ViewGroup noticias(MainActivity main) {
        return (ViewGroup) main.findViewById(R.id.noticias_container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Fragment currently placed in the main content frame, or null if there is none.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The detail shown once its data is there. */
    private static NoticiaFragment detail(MainActivity main, String title) {
        // Waits until the detail's view exists and its headline matches; the headline is shown in
        // upper case, so the title is upper-cased before comparing.
        assertTrue(AppRunner.waitFor(() -> shown(main) instanceof NoticiaFragment && shown(main).getView() != null
                && title.toUpperCase().equals(text(shown(main).getView(), R.id.titular_noticia_detalle))));
        return (NoticiaFragment) shown(main);
    }

    private static WebView page(NoticiaFragment fragment) {
        return (WebView) fragment.getView().findViewById(R.id.webview_noticia);
    }

    /** Plays the call that the WebView makes once the article page has loaded. */
    private static void pageLoaded(NoticiaFragment fragment) {
        WebView webView = page(fragment);
        // Passes the WebView's last loaded URL as the finished page, as the real callback would.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Counts the child images in a star row whose drawable was created from star_full; images from
     * any other drawable are not counted.
     */
    private static int fullStars(View root, int id) {
        ViewGroup estrellas = (ViewGroup) root.findViewById(id);
        int full = 0;
        for (int i = 0; i < estrellas.getChildCount(); i++) {
            full += shadowOf(((ImageView) estrellas.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.star_full ? 1 : 0;
        }
        return full;
    }

    /**
     * Signs in and asks the app to show the news, without waiting; callers then use detail() to
     * wait for it.
     */
    private static MainActivity openNews(String id) {
        MainActivity main = AppRunner.signedIn("ana", "ana1234");
        AppRunner.notifyNews(main, id);
        return main;
    }

    @Test
    public void theFrontPageShowsEverySectionPageByPageWhenTheUserChoseNone() {
        // This user chose no sections, so the front page lists every section, ten tiles per page.
        MainActivity main = AppRunner.signedIn("pepe", "pepe1234");
        NoticiaItem primera = (NoticiaItem) noticias(main).getChildAt(0);

        assertEquals(10, noticias(main).getChildCount());
        assertEquals("TELESCOPIOS PARA AFICIONADOS", text(primera, R.id.titular_noticia));
        assertEquals("0 Comentarios", text(primera, R.id.comentarios_noticia));
        assertEquals("CIENCIA", text(primera, R.id.categoria_noticia));

        ObservableScrollView scroll = (ObservableScrollView) main.findViewById(R.id.scroll_noticias);
        // Scrolling to the content height minus the viewport height reaches the bottom, which
        // loads the next page, reaching 12 tiles.
        scroll.scrollTo(0, noticias(main).getHeight() - scroll.getHeight());
        assertTrue(AppRunner.waitFor(() -> noticias(main).getChildCount() == 12));
        assertEquals("Los móviles plegables bajan de precio", ((NoticiaItem) noticias(main).getChildAt(11)).noticia.post_title);

        // Scrolling back to the top reloads the front page, dropping back to the first ten tiles.
        scroll.scrollTo(0, 0);
        assertTrue(AppRunner.waitFor(() -> noticias(main).getChildCount() == 10));
    }

    @Test
    public void withoutNetworkTheFrontPageSaysSo() {
        MainActivity main = AppRunner.signedIn("ana", "ana1234");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline. The scroll down and back to the
        // top then triggers a reload, which shows the no-connection dialog.
        shadowOf(cm).setActiveNetworkInfo(null);

        ObservableScrollView scroll = (ObservableScrollView) main.findViewById(R.id.scroll_noticias);
        scroll.scrollTo(0, 10);
        scroll.scrollTo(0, 0);

        TextView texto = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.texto_dialogo);
        assertEquals(main.getString(R.string.no_interne_connection), texto.getText().toString());
    }

    @Test
    public void theSearchPanelFiltersByCategoryAndByText() {
        MainActivity main = AppRunner.signedIn("ana", "ana1234");
        main.findViewById(R.id.boton_buscar).performClick();
        GridView categories = (GridView) main.findViewById(R.id.categories);
        // The category grid fills asynchronously; the test waits for all five categories.
        assertTrue(AppRunner.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 5));

        // Picks the item at position 2 with id 13; the front page must then list only that
        // category's two news and hide the search panel.
        categories.performItemClick(null, 2, 13);
        assertTrue(AppRunner.waitFor(() -> noticias(main).getChildCount() == 2));
        assertEquals("Deportes", ((NoticiaItem) noticias(main).getChildAt(0)).noticia.tag_name);
        assertEquals(View.GONE, main.searchView.getVisibility());

        main.findViewById(R.id.boton_buscar).performClick();
        SearchView search = (SearchView) main.findViewById(R.id.searchWidget);
        // Submitting a query shows matching rows and hides the category grid while a query is
        // present.
        search.setQuery("telescopio", true);
        LinearLayout results = (LinearLayout) main.findViewById(R.id.searchResult);
        assertTrue(AppRunner.waitFor(() -> results.getChildCount() == 1));
        NoticiaBusquedaItem fila = (NoticiaBusquedaItem) results.getChildAt(0);
        assertEquals("Telescopios para aficionados", text(fila, R.id.titular_noticia));
        assertEquals("Marta López", text(fila, R.id.text_nombre_autor));
        assertEquals("12/12/2026", text(fila, R.id.text_fecha_publicacion));
        assertEquals(View.GONE, main.findViewById(R.id.categories).getVisibility());

        // A query with no match shows the message view instead of rows.
        search.setQuery("zzz", true);
        assertTrue(AppRunner.waitFor(() -> main.findViewById(R.id.message).getVisibility() == View.VISIBLE));

        // Clearing the query without submitting brings the category grid back.
        search.setQuery("", false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.categories).getVisibility());

        search.setQuery("telescopio", true);
        assertTrue(AppRunner.waitFor(() -> results.getChildCount() == 1));
        // Tapping a result opens that news and closes the search panel.
        results.getChildAt(0).performClick();
        detail(main, "Telescopios para aficionados");
        assertEquals(View.GONE, main.searchView.getVisibility());
    }

    @Test
    public void aNewsKnownByItsIdIsFetchedAndShownWithItsPageStarsAndRelatedNews() {
        // News 107 is not in any list the test opened; the app fetches it by id.
        MainActivity main = openNews("107");
        NoticiaFragment fragment = detail(main, "Descubren un nuevo exoplaneta");
        View root = fragment.getView();

        assertEquals("CIENCIA", text(root, R.id.categoria_noticia_detalle));
        assertEquals("Marta López", text(root, R.id.text_nombre_autor));
        assertEquals("07/12/2026", text(root, R.id.text_fecha_publicacion));
        assertEquals("3", text(root, R.id.text_numero_comentarios));
        // The article body is loaded from the stub server address followed by the news id.
        assertEquals("http://127.0.0.1:18089/noticia/107", shadowOf(page(fragment)).getLastLoadedUrl());
        assertEquals(5, fullStars(root, R.id.layout_estrellas)); // (4 + 5) / 2 = 4.5
        assertEquals(View.GONE, root.findViewById(R.id.trivia_relative_container).getVisibility());
        // The main header is hidden while a detail is shown.
        assertEquals(View.GONE, main.findViewById(R.id.header).getVisibility());

        // Only after the page finishes are the opinion section shown and the two related news
        // loaded.
        pageLoaded(fragment);
        assertEquals(View.VISIBLE, root.findViewById(R.id.opinion_noticia_container).getVisibility());
        ViewGroup relacionadas = (ViewGroup) root.findViewById(R.id.noticias_relacionadas_container);
        assertTrue(AppRunner.waitFor(() -> relacionadas.getChildCount() == 2));

        ((ViewGroup) root.findViewById(R.id.layout_mis_estrellas)).getChildAt(0).performClick();
        // The user's one-star vote counts as a third rating, so the average row drops to three
        // full stars while the user's own row shows one.
        assertTrue(AppRunner.waitFor(() -> fullStars(root, R.id.layout_estrellas) == 3)); // (4 + 5 + 1) / 3
        assertEquals(1, fullStars(root, R.id.layout_mis_estrellas));

        // Tapping the first related news replaces the detail with that news.
        relacionadas.getChildAt(0).performClick();
        detail(main, "Telescopios para aficionados");
    }

    @Test
    public void answeringTheTriviaTellsWhetherItIsRightHidesItAndSendsTheAnswer() {
        // News 104 has a trivia; its card is shown once the page has loaded.
        MainActivity main = openNews("104");
        NoticiaFragment fragment = detail(main, "Reabre el museo de arte moderno");
        pageLoaded(fragment);
        View card = fragment.getView().findViewById(R.id.trivia_relative_container);
        ViewGroup trivia = (ViewGroup) fragment.getView().findViewById(R.id.trivia_container);
        assertEquals(View.VISIBLE, card.getVisibility());
        // Child 0 of the trivia container is the question, and the answers follow, so child 2 is
        // answer B.
        assertEquals("¿Cuántos años duraron las obras?", text(trivia.getChildAt(0), R.id.text_pregunta_trivia));
        assertEquals("B", text(trivia.getChildAt(2), R.id.text_letra_respuesta_trivia));

        // B is the right answer: the dialog says so, the card hides, and the server total for this
        // user reaches 130 points.
        trivia.getChildAt(2).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.cabecera_alert_respuesta_acertada), text(dialog.getWindow().getDecorView(), R.id.cabecera_dialog_trivia));
        assertEquals(View.GONE, card.getVisibility());
        assertTrue(AppRunner.waitFor(() -> server.user("ana").getAsJsonObject("gamificacion").get("puntos_total").getAsInt() == 130));
    }

    @Test
    public void aWrongTriviaAnswerSaysSo() {
        MainActivity main = openNews("104");
        NoticiaFragment fragment = detail(main, "Reabre el museo de arte moderno");
        pageLoaded(fragment);

        ((ViewGroup) fragment.getView().findViewById(R.id.trivia_container)).getChildAt(1).performClick();

        // Child 1, answer A, is wrong, and the dialog header says so.
        assertEquals(main.getString(R.string.cabecera_alert_respuesta_erronea),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.cabecera_dialog_trivia));
    }

    @Test
    public void linksInTheArticleOpenAsNewsOrInTheBrowser() {
        MainActivity main = openNews("101");
        NoticiaFragment fragment = detail(main, "Los móviles plegables bajan de precio");
        WebView webView = page(fragment);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A link to a news on the app's own site is handled in-app (the override returns true) and
        // opens that news as a detail.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://tlife.guru/realidad-virtual-aulas"));
        detail(main, "La realidad virtual llega a las aulas");

        // A same-site link with no matching news ends up in the browser; the lookup is
        // asynchronous, hence the wait.
        client.shouldOverrideUrlLoading(webView, "http://tlife.guru/no-existe");
        assertTrue(AppRunner.waitFor(() -> browserOpened("http://tlife.guru/no-existe")));

        // A link to another host opens the browser straight away.
        client.shouldOverrideUrlLoading(webView, "http://otra-web.test/plegables");
        assertTrue(browserOpened("http://otra-web.test/plegables"));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, the same external link shows a no-internet dialog instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        client.shouldOverrideUrlLoading(webView, "http://otra-web.test/plegables");
        assertEquals(main.getString(R.string.link_sin_internet),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.texto_dialogo));
    }

    /**
     * Takes the next started activity off Robolectric's queue, so each call consumes one intent,
     * and checks it is a VIEW of exactly this URL.
     */
    private static boolean browserOpened(String url) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && url.equals(intent.getDataString());
    }

    /**
     * Registers a fake activity that answers text/plain ACTION_SEND for the given package, so the
     * app's query for share targets lists it.
     */
    private static void install(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    @Test
    public void sharingOffersOneIntentPerMatchingApp() {
        // Of three installed packages, the first two get their own share intents with different
        // texts, and the third is left out of the initial intents.
        install("com.twitter.android");
        install("com.whatsapp");
        install("org.example.notes");
        MainActivity main = openNews("107");
        NoticiaFragment fragment = detail(main, "Descubren un nuevo exoplaneta");

        fragment.getView().findViewById(R.id.imagen_compartir).performClick();

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent twitter = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", twitter.getPackage());
        // The chooser's main intent targets the first package and adds a hashtag and a handle
        // around the title and the news link.
        assertEquals("Descubren un nuevo exoplaneta #TLife http://tlife.guru/?p=107 @LifeApp", twitter.getStringExtra(Intent.EXTRA_TEXT));
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, others.length);
        Intent whatsapp = (Intent) others[0];
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("Lee en TLife: Descubren un nuevo exoplaneta", whatsapp.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void withoutAMatchingAppSharingOffersEveryApp() {
        // With only an unrecognised share target installed, the chooser wraps one plain intent
        // with no package whose text is just the title and the link.
        install("org.example.notes");
        MainActivity main = openNews("107");

        detail(main, "Descubren un nuevo exoplaneta").getView().findViewById(R.id.imagen_compartir).performClick();

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(null, share.getPackage());
        assertEquals("Descubren un nuevo exoplaneta http://tlife.guru/?p=107", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theCoverOfAVideoNewsPlaysItsVideo() {
        // News 105 is a video news, so the detail shows a cover over the article.
        MainActivity main = openNews("105");
        NoticiaFragment fragment = detail(main, "La final de baloncesto, en directo");
        View cubierta = fragment.getView().findViewById(R.id.cubierta_video);
        assertEquals(View.VISIBLE, cubierta.getVisibility());

        cubierta.performClick();

        // Tapping the cover starts VideoPlayerActivity, whose first content child is a VideoView
        // playing the news video from the stub server.
        VideoPlayerActivity player = (VideoPlayerActivity) AppRunner.next();
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:18089/video/105.mp4", shadowOf(video).getVideoURIString());
    }

    @Test
    public void theAuthorsNameOpensTheirProfile() {
        MainActivity main = openNews("107");
        NoticiaFragment fragment = detail(main, "Descubren un nuevo exoplaneta");

        // Tapping the author's name replaces the detail with the author's profile fragment,
        // showing the author's full name.
        fragment.getView().findViewById(R.id.text_nombre_autor).performClick();

        assertTrue(AppRunner.waitFor(() -> shown(main) instanceof PerfilColaboradorFragment));
        assertNotNull(shown(main).getView());
        assertEquals("Marta López", text(shown(main).getView(), R.id.user_nombre_apellidos));
    }

    @Test
    public void aTileOpensItsNews() {
        MainActivity main = AppRunner.signedIn("ana", "ana1234");
        // Kept to check that the detail opened from the tile holds an equal Noticia.
        Noticia primera = ((NoticiaItem) noticias(main).getChildAt(0)).noticia;

        noticias(main).getChildAt(0).performClick();

        assertEquals(primera, detail(main, "Telescopios para aficionados").noticia);
    }
}
