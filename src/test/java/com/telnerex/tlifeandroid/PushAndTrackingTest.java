/*
 * Robolectric tests that run the app against the stub server from WithStubServer and check push
 * registration, push notifications built by EpaGCMIntentService, and the hits recorded by the app
 * tracker and by the ADMS_Measurement shared instance. The ADMS hit list outlives each test, so
 * setUp records its length and adobe() only searches hits added after that mark, while analytics()
 * reads every tracker hit. deliverPush takes a push from broadcast to started service to handled
 * intent, and returns the notification posted under id 1.
 */
package com.telnerex.tlifeandroid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.google.gson.JsonObject;
import com.telnerex.tlifeandroid.activities.AltaActivity;
import com.telnerex.tlifeandroid.activities.LoginActivity;
import com.telnerex.tlifeandroid.activities.MainActivity;
import com.telnerex.tlifeandroid.fragments.ComentariosFragment;
import com.telnerex.tlifeandroid.fragments.NoticiaFragment;
import com.telnerex.tlifeandroid.gcm.EpaGCMIntentService;
import com.telnerex.tlifeandroid.views.ComentarioItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushAndTrackingTest extends WithStubServer {

    /**
     * Index in the shared ADMS hit list where this test's hits begin; hits recorded by earlier
     * tests stay in the list and are skipped.
     */
    private int adobeMark;

    /**
     * Runs before every test, so each test's adobe() queries only see that test's own hits.
     */
    @Before
    public void setUp() {
        adobeMark = ADMS_Measurement.sharedInstance().hits.size();
    }

    /**
     * Preferences file where the app keeps its push registration id, read from the Robolectric
     * application.
     */
    private static SharedPreferences pushPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GCMPreferences", Context.MODE_PRIVATE);
    }

    @Test
    public void theStartRegistersForPushAndSendsTheIdToTheServer() {
        // Registration finishes asynchronously, so the test polls the stub server until the user
        // record gains push_tokens before it checks the stored id.
        AppRunner.signedIn("ana", "ana1234");

        assertTrue(AppRunner.waitFor(() -> server.user("ana").has("push_tokens")));
        String id = pushPreferences().getString("registration_id", "");
        assertTrue(id.startsWith("com.telnerex.tlifeandroid:431987120455:"));
        // The first token the server received must equal the id stored on the device and be tagged
        // with mobile_type 2.
        JsonObject sent = server.user("ana").getAsJsonArray("push_tokens").get(0).getAsJsonObject();
        assertEquals(id, sent.get("token").getAsString());
        assertEquals(2, sent.get("mobile_type").getAsInt());
    }

    @Test
    public void anIdTheServerRefusesIsResetToEmpty() {
        // The stored credentials are ones the stub server refuses, so after launch the
        // registration id must end up as an empty string.
        AppRunner.storeUser(1, "ana", "caducada");

        AppRunner.launch();

        // The null default means the check only passes once the key has been written as ""
        // explicitly, not while it is merely absent.
        assertTrue(AppRunner.waitFor(() -> "".equals(pushPreferences().getString("registration_id", null))));
    }

    /**
     * Sends the push broadcast and idles so the receiver runs, then asserts that it started
     * EpaGCMIntentService. It builds that service and runs its work on the test thread, then
     * returns the notification with id 1, or null when none was posted.
     */
    private static Notification deliverPush(Intent push) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push);
        AppRunner.idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EpaGCMIntentService.class.getName(), started.getComponent().getClassName());
        EpaGCMIntentService service = Robolectric.buildIntentService(EpaGCMIntentService.class, started).create().get();
        // onHandleIntent is protected, so it is called through reflection. Calling it directly
        // makes the notification exist before the manager is queried.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, started));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void aPushedNewsIsNotifiedAndItsNotificationOpensTheNews() {
        AppRunner.signedIn("ana", "ana1234");

        // A push with both id and title; the title has to appear both as the notification title
        // and as its big text.
        Notification notification = deliverPush(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("id", "107").putExtra("title", "Nuevo exoplaneta a la vista"));

        assertEquals("Nuevo exoplaneta a la vista", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nuevo exoplaneta a la vista", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.icon_white, notification.getSmallIcon().getResId());
        assertEquals("NuevaNoticia", shadowOf(notification.contentIntent).getSavedIntent().getAction());

        // deliverPush reads id 1 again, so this returns the notification for the second push.
        notification = deliverPush(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("id", "108").putExtra("title", "El cerebro aprende mientras duerme"));
        // Starting the intent saved in the content intent has to open MainActivity showing a
        // NoticiaFragment for that push's news.
        MainActivity main = (MainActivity) AppRunner.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(AppRunner.waitFor(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return shown instanceof NoticiaFragment && "El cerebro aprende mientras duerme".equals(((NoticiaFragment) shown).noticia.post_title);
        }));
    }

    @Test
    public void aPushWithoutIdNotifiesNothing() {
        AppRunner.signedIn("ana", "ana1234");

        // The service still starts, as deliverPush asserts, but with no id in the push nothing is
        // posted under id 1.
        Notification notification = deliverPush(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Sin noticia"));

        assertEquals(null, notification);
    }

    /**
     * The tracker's live hit list, holding every hit since the application started, not only those
     * after adobeMark.
     */
    private static List<Map<String, String>> analytics() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).getTracker().hits;
    }

    private static boolean sent(String key, String value) {
        // Iterates over a copy so hits appended by the app during the scan cannot cause a
        // ConcurrentModificationException.
        for (Map<String, String> hit : new ArrayList<>(analytics())) {
            if (value.equals(hit.get(key))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns, in order, the ADMS hits recorded since setUp whose given key equals value, through
     * a subList view over the live list.
     */
    private List<Map<String, String>> adobe(String key, String value) {
        List<Map<String, String>> hits = ADMS_Measurement.sharedInstance().hits;
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> hit : hits.subList(adobeMark, hits.size())) {
            if (value.equals(hit.get(key))) {
                found.add(hit);
            }
        }
        return found;
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Asks the app to show the news and waits until the detail's Noticia has a non-null author,
     * taken here as the sign that its data has arrived.
     */
    private static NoticiaFragment openNews(MainActivity main, String id) {
        AppRunner.notifyNews(main, id);
        assertTrue(AppRunner.waitFor(() -> shown(main) instanceof NoticiaFragment && ((NoticiaFragment) shown(main)).noticia.author != null));
        return (NoticiaFragment) shown(main);
    }

    @Test
    public void screensSendTheirNamesAndLikesCommentsAndSharesTheirEvents() {
        MainActivity main = AppRunner.signedIn("ana", "ana1234");
        // Signing in lands on the front page, which records its screen name under the &cd key.
        assertTrue(sent("&cd", "Portada"));

        NoticiaFragment noticia = openNews(main, "107");
        assertTrue(sent("&cd", "Noticia"));
        noticia.getView().findViewById(R.id.imagen_compartir).performClick();
        assertTrue(sent("&ea", "Compartir"));

        noticia.getView().findViewById(R.id.imagen_comentarios).performClick();
        assertTrue(AppRunner.waitFor(() -> shown(main) instanceof ComentariosFragment && shown(main).getView() != null));
        assertTrue(sent("&cd", "Comentarios"));
        ViewGroup rows = (ViewGroup) shown(main).getView().findViewById(R.id.comentarios_container);
        // Comment rows load asynchronously; the test waits for both rows before liking the first.
        assertTrue(AppRunner.waitFor(() -> rows.getChildCount() == 2));
        ((ComentarioItem) rows.getChildAt(0)).imagenLike.performClick();
        assertTrue(sent("&ea", "Like"));
        ((EditText) shown(main).getView().findViewById(R.id.input_comentario)).setText("Gran noticia");
        shown(main).getView().findViewById(R.id.imagen_boton_comentarios).performClick();
        assertTrue(sent("&ea", "Comentario"));
        // The comment event must be the latest tracker hit, with category Social.
        assertEquals("Social", analytics().get(analytics().size() - 1).get("&ec"));

        // Exactly one comment hit since the mark, carrying the news category in eVar11.
        List<Map<String, String>> comentar = adobe("linkName", "comentar");
        assertEquals(1, comentar.size());
        assertEquals("Ciencia", comentar.get(0).get("eVar11"));
        List<Map<String, String>> compartir = adobe("linkName", "compartir contenido");
        assertEquals("Descubren un nuevo exoplaneta #TLife", compartir.get(0).get("eVar39"));
        assertEquals("event69", compartir.get(0).get("events"));
    }

    @Test
    public void pageHitsCarryTheScreenStateAndARepeatedStateIsNotSentAgain() {
        MainActivity main = AppRunner.signedIn("ana", "ana1234");

        // Opens the sections menu twice with the same resulting state. The app must send the page
        // hit only the first time.
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.boton_menu).performClick();
            main.findViewById(R.id.menu_secciones).performClick();
            AppRunner.idle();
        }

        List<Map<String, String>> secciones = adobe("appState", "secciones:home:secciones:portada");
        assertEquals(1, secciones.size());
        Map<String, String> hit = secciones.get(0);
        assertEquals("page", hit.get("hitType"));
        assertEquals("secciones", hit.get("channel"));
        assertEquals("secciones>home", hit.get("prop1"));
        assertEquals("portada", hit.get("prop3"));
        assertEquals("1", hit.get("prop34"));
        assertEquals("registrado", hit.get("prop28"));
        // hier1 chains the hierarchy levels with '>', ending in the same section and page as
        // appState.
        assertEquals("northwind>aplicacion_android>gazette>lifeapp>1.0>secciones>home>portada", hit.get("hier1"));
        assertEquals("secciones:home:secciones:portada", hit.get("eVar3"));
    }

    @Test
    public void aMinuteOnANewsCountsAsReadingIt() {
        MainActivity main = AppRunner.signedIn("ana", "ana1234");
        openNews(main, "108");

        // Advancing the main looper clock by 59 seconds must not yet produce a reading hit. Two
        // more seconds (61 in all) must produce one, titled with the open news.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, adobe("linkName", "lectura articulo").size());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("El cerebro aprende mientras duerme", adobe("linkName", "lectura articulo").get(0).get("eVar39"));
    }

    @Test
    public void aRegistrationIsCounted() {
        // With no signed-in user, launching shows LoginActivity, and its create-account button
        // starts AltaActivity, which AppRunner.next returns.
        LoginActivity login = (LoginActivity) AppRunner.launch();
        login.findViewById(R.id.texto_boton_crear_cuenta).performClick();
        AltaActivity alta = (AltaActivity) AppRunner.next();
        ((EditText) alta.findViewById(R.id.user_text)).setText("lucia");
        ((EditText) alta.findViewById(R.id.email_text)).setText("lucia@correo.test");
        ((EditText) alta.findViewById(R.id.password_text_1)).setText("clave1");
        ((EditText) alta.findViewById(R.id.password_text_2)).setText("clave1");
        alta.findViewById(R.id.texto_boton_crear_cuenta).performClick();

        // The sign-up is sent asynchronously, so the test waits for exactly one "ok registro" hit
        // before checking its variables.
        assertTrue(AppRunner.waitFor(() -> adobe("linkName", "ok registro").size() == 1));
        assertEquals("clasico", adobe("linkName", "ok registro").get(0).get("eVar37"));
        assertEquals("event21", adobe("linkName", "ok registro").get(0).get("events"));
    }
}
