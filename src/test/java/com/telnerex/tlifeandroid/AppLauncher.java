/*
 * Runs the app under Robolectric with native graphics for inspection by eye, not for checks. It
 * starts the stub server unless the port is taken, launches the app, prints the visible text of
 * each screen it reaches and saves a numbered PNG of it. With launch.user set and the login screen
 * showing, it types the credentials, waits for the login to finish and the news container to fill,
 * then shows the main screen. If AppRunner.follow reaches a different top activity, that screen is
 * shown too. The server is stopped only when this run started it.
 */
package com.telnerex.tlifeandroid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telnerex.tlifeandroid.activities.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubApiServer;

/**
 * Not a test (surefire does not pick up its name): starts the app under Robolectric from its
 * launcher intent, against the stub server (started here unless one already runs), prints what
 * each screen it reaches shows and writes a PNG of each. With -Dlaunch.user and -Dlaunch.password
 * it signs in through the login screen first. Run by ./start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private int screens;

    @Test
    public void launch() throws Exception {
        // A BindException means the port is already taken; server then stays null, so finally
        // leaves the other server running.
        StubApiServer server = null;
        try {
            server = AppRunner.startServer();
        } catch (BindException e) {
            System.out.println("Using the stub server that already runs on port " + StubApiServer.PORT);
        }
        try {
            Activity activity = AppRunner.launch();
            show(activity);
            String user = System.getProperty("launch.user", "");
            if (!user.isEmpty() && activity instanceof LoginActivity) {
                ((EditText) activity.findViewById(R.id.user_text)).setText(user);
                ((EditText) activity.findViewById(R.id.password_text)).setText(System.getProperty("launch.password", ""));
                activity.findViewById(R.id.texto_boton_login).performClick();
                final Activity login = activity;
                // The boolean waitFor returns is not checked here, so the launcher goes on even if
                // the condition never held.
                AppRunner.waitFor(() -> login.isFinishing());
                activity = AppRunner.next();
                final Activity main = activity;
                AppRunner.waitFor(() -> main.findViewById(R.id.noticias_container) != null
                        && ((ViewGroup) main.findViewById(R.id.noticias_container)).getChildCount() > 0);
                // The main screen is shown before top, and top only when it differs, so no screen
                // is captured twice.
                Activity top = AppRunner.follow(activity);
                show(activity);
                if (top != activity) {
                    show(top);
                }
            } else if (!user.isEmpty()) {
                System.out.println("Already signed in: launch.user is not used");
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== SCREEN " + activity.getClass().getSimpleName());
        dump(root, "  ");
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Numbered by the screens counter: for example, the second screen, a MainActivity, goes to
        // target/launch-2-MainActivity.png, and mkdirs creates target if it is missing.
        File out = new File("target/launch-" + (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("   screenshot " + out.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        // A view that is not VISIBLE is skipped together with its children, so the dump lists only
        // what is shown.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty text prints the hint in parentheses, and a missing hint prints (null);
            // newlines become spaces so each view stays on one line.
            String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
            System.out.println(indent + v.getClass().getSimpleName() + ": " + text.replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list in child order
                // rather than an indented tree.
                dump(g.getChildAt(i), indent);
            }
        }
    }
}
