/*
 * Drives the community screens of the signed-in app end to end against the stub server: each test
 * starts from the front page as the user "ana", opens a news item through a notification intent,
 * and from there reaches its comments, replies, likes and the user and collaborator profiles. The
 * private helpers poll the content frame's current fragment with AppRunner.waitFor, because each
 * screen fills in only after the main looper has carried its server answers. The tests check both
 * what the views show and, through reflection on the inherited server, what the server stored. One
 * test holds the server's monitor so that screens are left before their answers arrive.
 */
package com.telnerex.tlifeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.telnerex.tlifeandroid.activities.MainActivity;
import com.telnerex.tlifeandroid.fragments.ComentariosFragment;
import com.telnerex.tlifeandroid.fragments.NoticiaFragment;
import com.telnerex.tlifeandroid.fragments.PerfilColaboradorFragment;
import com.telnerex.tlifeandroid.fragments.PerfilUsuarioFragment;
import com.telnerex.tlifeandroid.views.ComentarioItem;
import com.telnerex.tlifeandroid.views.NoticiaConComentariosItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends WithStubServer {

    /**
     * The front-page activity that setUp signs in for every test; the helpers read its fragment
     * manager and its menu views.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        main = AppRunner.signedIn("ana", "ana1234");
    }

    /**
     * The fragment currently in the content frame, looked up again on each call, so it follows
     * every navigation the app makes.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Polls until the shown fragment is of this type and has its view, so a wrong or unfinished
     * screen fails the assertion after the ten-second wait instead of failing at the cast.
     */
    private <T extends Fragment> T waitForScreen(Class<T> type) {
        assertTrue(AppRunner.waitFor(() -> type.isInstance(shown()) && shown().getView() != null));
        return type.cast(shown());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A notification intent for this id opens the news screen; the test goes on only once the
     * fragment's news object has its author set, so later clicks find a filled screen.
     */
    private NoticiaFragment openNews(String id) {
        AppRunner.notifyNews(main, id);
        NoticiaFragment noticia = waitForScreen(NoticiaFragment.class);
        assertTrue(AppRunner.waitFor(() -> noticia.noticia.author != null));
        return noticia;
    }

    /**
     * Taps the comments icon on the news screen and waits for at least one comment row, which
     * requires the news to have comments on the server.
     */
    private ViewGroup openComments(String id) {
        openNews(id).getView().findViewById(R.id.imagen_comentarios).performClick();
        ViewGroup rows = (ViewGroup) waitForScreen(ComentariosFragment.class).getView().findViewById(R.id.comentarios_container);
        assertTrue(AppRunner.waitFor(() -> rows.getChildCount() > 0));
        return rows;
    }

    /**
     * Works on whichever screen is shown, so the same helper posts a top-level comment on the
     * comments screen and a reply on a reply screen.
     */
    private void post(String comment) {
        View root = shown().getView();
        ((EditText) root.findViewById(R.id.input_comentario)).setText(comment);
        root.findViewById(R.id.imagen_boton_comentarios).performClick();
    }

    /**
     * Reads the stub server's private comments array by reflection and counts the entries whose
     * post field equals the id; this checks what reached the server, not what the list shows.
     */
    private int serverComments(String post) {
        int count = 0;
        JsonArray comments = ReflectionHelpers.getField(server, "comments");
        for (int i = 0; i < comments.size(); i++) {
            count += comments.get(i).getAsJsonObject().get("post").getAsString().equals(post) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theCommentsOfANewsAreListedAndANewOneIsAdded() {
        // News 107 has two top-level comments; the second one has one reply, which the reply count
        // on its row shows.
        ViewGroup rows = openComments("107");

        assertEquals(2, rows.getChildCount());
        View marta = rows.getChildAt(0);
        assertEquals("Marta López", text(marta, R.id.text_nombre_usuario));
        assertEquals("Pronto publicaremos más detalles.", text(marta, R.id.text_comentario));
        assertEquals("2026-12-07 20:00:00", text(marta, R.id.text_fecha_comentario));
        assertEquals("1", text(marta, R.id.text_numero_likes));
        assertEquals("1", text(marta, R.id.text_numero_dislikes));
        assertEquals("1", text(rows.getChildAt(1), R.id.text_numero_comentarios));

        // Two posts in a row: only the longer one adds a row, and it is inserted at the top, at
        // index 0.
        post("ok");
        post("Muy buen artículo");
        assertTrue(AppRunner.waitFor(() -> rows.getChildCount() == 3));
        assertEquals("Muy buen artículo", text(rows.getChildAt(0), R.id.text_comentario));
        assertEquals(4, serverComments("107")); // the short one was not sent
    }

    @Test
    public void repliesOpenTheSameScreenForTheirComment() {
        // The second row's comment icon opens the same comments screen, now with a parent comment
        // set.
        ViewGroup rows = openComments("107");

        rows.getChildAt(1).findViewById(R.id.imagen_comentarios).performClick();

        // The cast here is safe only because the reply screen is also a ComentariosFragment; the
        // wait ends once its parent comment is filled in.
        assertTrue(AppRunner.waitFor(() -> ((ComentariosFragment) shown()).comentarioPadre != null));
        ViewGroup replies = (ViewGroup) shown().getView().findViewById(R.id.comentarios_container);
        assertTrue(AppRunner.waitFor(() -> replies.getChildCount() == 1));
        assertEquals("Estoy de acuerdo contigo.", text(replies.getChildAt(0), R.id.text_comentario));
        // Reply rows hide their comment icon, so replies cannot be nested further.
        assertEquals(View.INVISIBLE, replies.getChildAt(0).findViewById(R.id.imagen_comentarios).getVisibility());

        post("Gracias por responder");
        assertTrue(AppRunner.waitFor(() -> replies.getChildCount() == 2));
        JsonArray comments = ReflectionHelpers.getField(server, "comments");
        // The newest server comment carries the parent id of the comment answered, here "501".
        assertEquals("501", comments.get(comments.size() - 1).getAsJsonObject().get("parent").getAsString());
    }

    @Test
    public void screensLeftBeforeTheirAnswersKeepTheAppRunning() {
        // Each action in the first block leaves a screen whose request is still waiting, to show
        // that answers landing on a gone fragment do not stop the app.
        ViewGroup rows = openComments("107");
        synchronized (server) { // the server answers once the screens are gone
            rows.getChildAt(0).findViewById(R.id.text_nombre_usuario).performClick();
            main.onBackPressed(); // the user's profile, before the user arrives
            post("Muy buen artículo");
            main.onBackPressed(); // the comments, before the new one is saved
            AppRunner.notifyNews(main, "108");
            main.onBackPressed(); // the notified news, before its detail arrives
            // The main looper keeps turning for a second while the lock is held, so the app's own
            // queued work runs before any of the held answers.
            AppRunner.runFor(1000);
        }
        // Once the lock is released, the comment posted from the left comments screen still
        // reaches the server.
        assertTrue(AppRunner.waitFor(() -> serverComments("107") == 4));
        AppRunner.runFor(500);

        synchronized (server) {
            shown().getView().findViewById(R.id.autor_icon).performClick();
            main.onBackPressed(); // the collaborator's profile, before its articles fail
            AppRunner.runFor(1000);
            // stop runs on its own thread so the test thread keeps holding the lock and running
            // the looper while the server shuts down.
            new Thread(server::stop).start(); // the server drops the requests that wait
            AppRunner.runFor(300);
        }
        AppRunner.runFor(500);

        // After all the backs, the screen left is the news opened first from the notification,
        // still showing its title.
        assertEquals("Descubren un nuevo exoplaneta", ((NoticiaFragment) shown()).noticia.post_title);
    }

    /**
     * Robolectric records the resource a drawable was built from, so the test can compare which
     * icon is set without comparing bitmaps.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likesAndDislikesToggleAndMoveAsTheServerConfirms() {
        ViewGroup rows = openComments("107");
        ComentarioItem marta = (ComentarioItem) rows.getChildAt(0);
        ComentarioItem mia = (ComentarioItem) rows.getChildAt(1);
        // The signed-in user has already liked Marta's comment, so its like icon starts selected.
        assertEquals(R.drawable.likeselectedsmall, icon(marta, R.id.imagen_like));

        // A second like on an already liked comment withdraws it: the count drops from 1 to 0 and
        // the icon goes back to unselected.
        marta.imagenLike.performClick();
        assertTrue(AppRunner.waitFor(() -> text(marta, R.id.text_numero_likes).equals("0")));
        assertEquals(R.drawable.likedeselectedsmall, icon(marta, R.id.imagen_like));

        mia.imagenDislike.performClick();
        assertTrue(AppRunner.waitFor(() -> text(mia, R.id.text_numero_dislikes).equals("1")));
        assertEquals(R.drawable.dislikeselectedsmall, icon(mia, R.id.imagen_dislike));

        // Liking a comment the user disliked moves the vote: the dislike count returns to 0 and
        // both icons swap.
        mia.imagenLike.performClick();
        assertTrue(AppRunner.waitFor(() -> text(mia, R.id.text_numero_likes).equals("2")));
        assertEquals("0", text(mia, R.id.text_numero_dislikes));
        assertEquals(R.drawable.likeselectedsmall, icon(mia, R.id.imagen_like));
        assertEquals(R.drawable.dislikedeselectedsmall, icon(mia, R.id.imagen_dislike));
    }

    @Test
    public void aCommentsAuthorOpensTheirProfile() {
        ViewGroup rows = openComments("107");

        rows.getChildAt(0).findViewById(R.id.text_nombre_usuario).performClick();

        View perfil = waitForScreen(PerfilUsuarioFragment.class).getView();
        // The profile fills in after its request, so the test waits for the name before reading
        // the other fields.
        assertTrue(AppRunner.waitFor(() -> text(perfil, R.id.user_nombre_apellidos).equals("Marta López")));
        assertEquals("Colaborador", text(perfil, R.id.user_categoria));
    }

    /**
     * Opens the user's own profile from the side menu and waits until the level label is
     * non-empty, taken as the sign that the user's data has arrived.
     */
    private View ownProfile() {
        main.findViewById(R.id.boton_menu).performClick();
        main.findViewById(R.id.menu_perfil).performClick();
        View perfil = waitForScreen(PerfilUsuarioFragment.class).getView();
        assertTrue(AppRunner.waitFor(() -> text(perfil, R.id.user_categoria).length() > 0));
        return perfil;
    }

    @Test
    public void theOwnProfileShowsLevelLinksAvatarAndCommentedNews() {
        View perfil = ownProfile();

        assertEquals("Ana García", text(perfil, R.id.user_nombre_apellidos));
        assertEquals("Lectora curiosa", text(perfil, R.id.user_categoria));
        assertEquals("120", text(perfil, R.id.texto_numero_puntos));
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.layout_puntos).getVisibility());
        assertEquals("Lectora de ciencia y viajes.", text(perfil, R.id.user_history));
        // Each social link icon shows only when the user has that link; Ana has Twitter but no
        // Facebook.
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.imagen_twitter_perfil).getVisibility());
        assertEquals(View.GONE, perfil.findViewById(R.id.imagen_fb_perfil).getVisibility());
        ImageView fondo = (ImageView) perfil.findViewById(R.id.imagen_fondo_perfil_usuario);
        // The background image turns into a BitmapDrawable only once it has been downloaded and
        // set.
        assertTrue(AppRunner.waitFor(() -> fondo.getDrawable() instanceof BitmapDrawable));

        perfil.findViewById(R.id.imagen_web_perfil).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://ana.blog.test", browser.getDataString());

        ViewGroup comentadas = (ViewGroup) perfil.findViewById(R.id.comentarios_container);
        assertTrue(AppRunner.waitFor(() -> comentadas.getChildCount() == 2));
        assertEquals("2", text(perfil, R.id.texto_numero_comentarios));
        NoticiaConComentariosItem primera = (NoticiaConComentariosItem) comentadas.getChildAt(0);
        assertEquals("Cinco pueblos para visitar en invierno", text(primera, R.id.titular_noticia));
        View comentario = ((ViewGroup) primera.findViewById(R.id.contenedor_comentarios)).getChildAt(0);
        assertEquals("Me apunto el tercero para enero.", text(comentario, R.id.text_comentario));
        // The comment icon inside the profile's commented-news list opens nothing; the profile
        // stays shown.
        comentario.findViewById(R.id.imagen_comentarios).performClick(); // no replies screen from here
        assertTrue(shown() instanceof PerfilUsuarioFragment);

        primera.performClick();
        // Tapping a commented news opens its detail screen, here news 109.
        assertTrue(AppRunner.waitFor(() -> shown() instanceof NoticiaFragment
                && ((NoticiaFragment) shown()).noticia.ID.equals("109")));
    }

    @Test
    public void theLevelOpensTheInfoArticle() {
        ownProfile().findViewById(R.id.info_image).performClick();

        NoticiaFragment info = waitForScreen(NoticiaFragment.class);
        assertTrue(AppRunner.waitFor(() -> "Cómo funcionan los niveles de TLife".equals(info.noticia.post_title)));
    }

    @Test
    public void aUserWithoutLevelOrAvatarShowsThePlainLabelAndNoImage() {
        // News 101's first comment comes from a user with no level and no avatar; the avatar tap
        // opens the profile just like the name does.
        ViewGroup rows = openComments("101");

        rows.getChildAt(0).findViewById(R.id.imagen_usuario).performClick();

        View perfil = waitForScreen(PerfilUsuarioFragment.class).getView();
        assertTrue(AppRunner.waitFor(() -> text(perfil, R.id.user_categoria).equals("Usuario")));
        assertEquals("Pepe Ruiz", text(perfil, R.id.user_nombre_apellidos));
        assertEquals(View.INVISIBLE, perfil.findViewById(R.id.user_icon).getVisibility());
        assertEquals(View.INVISIBLE, perfil.findViewById(R.id.imagen_fondo_perfil_usuario).getVisibility());
        assertEquals(View.GONE, perfil.findViewById(R.id.imagen_web_perfil).getVisibility());
    }

    @Test
    public void theCollaboratorProfileShowsTheirArticlesAndComments() {
        server.user("marta").addProperty("text_user_field_googleplusrurl", "plus.test/marta");
        openNews("107").getView().findViewById(R.id.autor_icon).performClick();

        View perfil = waitForScreen(PerfilColaboradorFragment.class).getView();
        ViewGroup articulos = (ViewGroup) perfil.findViewById(R.id.noticias_container);
        // Marta has six articles; the counter and the list must agree.
        assertTrue(AppRunner.waitFor(() -> articulos.getChildCount() == 6));
        assertEquals("6", text(perfil, R.id.texto_numero_articulos));
        assertEquals("ARTÍCULOS", text(perfil, R.id.texto_separador));
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.imagen_google_perfil).getVisibility());
        assertEquals(View.GONE, perfil.findViewById(R.id.imagen_twitter_perfil).getVisibility());
        assertTrue(AppRunner.waitFor(() -> text(perfil, R.id.texto_numero_comentarios).equals("1")));
        perfil.findViewById(R.id.imagen_google_perfil).performClick();
        assertEquals("http://plus.test/marta", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        ((View) perfil.findViewById(R.id.texto_numero_comentarios).getParent()).performClick();
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.comentarios_container).getVisibility());
        assertEquals(View.GONE, articulos.getVisibility());
        assertEquals("COMENTARIOS", text(perfil, R.id.texto_separador));

        ((View) perfil.findViewById(R.id.texto_numero_articulos).getParent()).performClick();
        // Back on the articles list, the first one opens the news detail with that title.
        articulos.getChildAt(0).performClick();
        assertTrue(AppRunner.waitFor(() -> shown() instanceof NoticiaFragment
                && "Telescopios para aficionados".equals(((NoticiaFragment) shown()).noticia.post_title)));
    }
}
