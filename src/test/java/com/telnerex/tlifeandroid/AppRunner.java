package com.telnerex.tlifeandroid;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.telnerex.tlifeandroid.activities.MainActivity;
import com.telnerex.tlifeandroid.model.User;
import com.telnerex.tlifeandroid.services.RestServices;

import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubApiServer;

/**
 * Starts the app as Android does, from its launcher intent, and follows the activities it starts;
 * runs the main looper while the stub server answers. Used by the launcher and the tests.
 */
public final class AppRunner {

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

    private AppRunner() {
    }

    /** Drives an activity that the runner built through its lifecycle (pause, resume...). */
    public static ActivityController<? extends Activity> controllerOf(Activity activity) {
        return CONTROLLERS.get(activity);
    }

    /** A fresh stub server on the settings' port. */
    public static StubApiServer startServer() throws Exception {
        StubApiServer server = new StubApiServer(StubApiServer.PORT);
        server.start();
        return server;
    }

    /** Forgets the state a previous test left in the app's singleton. */
    public static void resetApp() {
        ReflectionHelpers.setStaticField(AppSingleton.class, "instance", null);
    }

    /** The launcher activity, built from the launcher intent, then each activity it starts in turn. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(start(intent));
    }

    /** Builds the activity that the intent names, as the system would. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Follows the activities started from this one (and from those) to the last one. */
    public static Activity follow(Activity activity) {
        Activity next;
        while ((next = next()) != null) {
            activity = next;
        }
        return activity;
    }

    /** The next activity that the app started, built; null when it started none. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : start(intent);
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Hands the running activity a notification's intent for this news, as Android does. */
    public static void notifyNews(MainActivity main, String idNoticia) {
        Intent push = new Intent(main, MainActivity.class).putExtra("idNoticia", idNoticia);
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, push));
    }

    /** Stores a user as the app keeps the signed-in one, to be read at the next start. */
    public static void storeUser(int id, String username, String password) {
        User user = new User();
        user.ID = id;
        user.username = username;
        user.password = password;
        AppSingleton.getInstance().setUser(user);
        resetApp();
    }

    /** Starts the app with this user stored as a sign-in leaves it, and waits for the front page. */
    public static MainActivity signedIn(String username, String password) {
        Answer<User> me = new Answer<>();
        RestServices.getMyUser(username, password, null, me);
        User user = me.await().value;
        user.password = password;
        AppSingleton.getInstance().setUser(user);
        resetApp();
        MainActivity main = (MainActivity) launch();
        if (!waitFor(() -> main.findViewById(R.id.noticias_container) != null
                && ((ViewGroup) main.findViewById(R.id.noticias_container)).getChildCount() > 0)) {
            throw new AssertionError("the front page shows no news");
        }
        return main;
    }

    /**
     * Runs the main looper, and moves the clock on as time passes, until the condition holds or 10
     * seconds pass; returns whether it holds.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return true;
    }

    /** Runs the main looper for this long, as a user waits for answers that show nothing. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** A Retrofit callback that keeps what arrives; await() runs the main looper until it does. */
    public static class Answer<T> implements Callback<T> {
        public T value;
        public RetrofitError error;
        private boolean done;

        @Override
        public void success(T t, Response response) {
            value = t;
            done = true;
        }

        @Override
        public void failure(RetrofitError e) {
            error = e;
            done = true;
        }

        public Answer<T> await() {
            if (!waitFor(() -> done)) {
                throw new AssertionError("no answer from the server");
            }
            return this;
        }

        /** The server's error body. */
        public String errorBody() {
            return new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
        }
    }
}
