/*
 * STAND-IN for the Facebook Android SDK 3 (see Session): the "me" request answers with the
 * signed-in account of the session (its e-mail and an id made from its token).
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Unlike the SDK, which queries the Graph API for /me, this stub builds the user locally from
     * the session, with no network call.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphUser user = null;
                if (session.isOpened()) {
                    final Map<String, Object> map = new HashMap<>();
                    map.put("id", Integer.toHexString(session.getAccessToken().hashCode()));
                    map.put("email", session.email);
                    user = new GraphUser() {
                        @Override
                        public Map<String, Object> asMap() {
                            return map;
                        }
                    };
                }
                callback.onCompleted(user, new Response());
            }
        });
    }
}
