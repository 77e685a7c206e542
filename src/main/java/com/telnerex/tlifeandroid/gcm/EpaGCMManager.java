/*
 * Sends the push registration id to the backend along with the current user's username, password
 * and Facebook token. A success is only logged. On failure, an empty string is stored as the
 * registration id through storeRegistrationId, and the error is logged.
 */
package com.telnerex.tlifeandroid.gcm;

import android.app.Activity;
import android.util.Log;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.services.RestServices;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EpaGCMManager extends GCMManager {
    public EpaGCMManager(Activity context, String senderId) {
        super(context, senderId);
    }

    @Override
    public void sendRegistrationIdToBackend(String regId) {
        RestServices.sendTokenPush(AppSingleton.getInstance().getUser().username, AppSingleton.getInstance().getUser().password,
                AppSingleton.getInstance().getUser().tokenFacebook, regId, new Callback<Object>() {

                    @Override
                    public void success(Object o, Response response) {
                        Log.d("token enviado: ", "" + response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        storeRegistrationId("");
                        Log.e("ERROR enviando token: ", "" + error.getMessage());
                    }
                });
    }
}
