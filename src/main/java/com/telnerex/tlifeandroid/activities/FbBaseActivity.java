/*
 * Opens a Facebook session that asks for the email permission. Once the session reports an opened
 * state, it requests the signed-in user's graph profile and hands it to doAfterFbLogin, which
 * subclasses override. A closed session or a missing user only calls hideLoading. onActivityResult
 * forwards login results to the active session, which is how the session finishes opening and
 * reaches statusCallback.
 */
package com.telnerex.tlifeandroid.activities;

import android.content.Intent;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;

/**
 * Base de las actividades que identifican con Facebook: abre la sesión pidiendo el email y, una
 * vez abierta, pide el usuario y se lo pasa a doAfterFbLogin.
 */
public class FbBaseActivity extends BaseActivity {

	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Each call with an opened state fires a new asynchronous me-request; only a non-null
			// user reaches doAfterFbLogin.
			if (state.isOpened()) {
				Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null) {
							doAfterFbLogin(user);
						} else {
							hideLoading();
						}
					}
				}).executeAsync();
			} else if (state.isClosed()) {
				// A closed state covers both a cancelled login and a failed one; exception may be
				// null here, and concatenation then logs it as null.
				Log.d(TAG, "ERROR LOGIN FB: " + exception);
				hideLoading();
			}
		}
	};

	public void fbLogin() {
		Session.openActiveSession(this, true, Arrays.asList("email"), statusCallback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The login UI answers through this activity, so without this forwarding the session
		// opened in fbLogin would not get the result.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * The base does nothing, so on this path hideLoading is called only if an override calls it.
	 */
	protected void doAfterFbLogin(GraphUser user) {
	}
}
