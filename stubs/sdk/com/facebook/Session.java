/*
 * STAND-IN for the Facebook Android SDK 3 (a sign-in service, not rebuilt here). Only the members
 * the app calls. It signs in the account given by the system properties facebook.token and
 * facebook.email; without a token the login fails. Results arrive on the main thread, as the SDK's.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private final String accessToken;
    final String email;
    private SessionState state;

    private Session(String accessToken, String email) {
        this.accessToken = accessToken;
        this.email = email;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
                                            final StatusCallback callback) {
        final Session session = new Session(System.getProperty("facebook.token"), System.getProperty("facebook.email"));
        activeSession = session;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session.accessToken != null) {
                    session.state = SessionState.OPENED;
                    callback.call(session, session.state, null);
                } else {
                    session.state = SessionState.CLOSED_LOGIN_FAILED;
                    callback.call(session, session.state, new Exception("no Facebook account is set (facebook.token)"));
                }
            }
        });
        return session;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isOpened() {
        return state != null && state.isOpened();
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
