/*
 * Base Retrofit callback that hides the activity's loading indicator when any response arrives
 * and, on failure, also shows an OK dialog with a generic server error message, passing along the
 * stored color.
 */
package com.telnerex.tlifeandroid.services;

import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.activities.BaseActivity;
import com.telnerex.tlifeandroid.views.OKDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseCallback<T> implements Callback<T> {

    private BaseActivity activity;
    int color;

    public BaseCallback(BaseActivity context, int color){
        this.activity = context;
        this.color = color;
    }

    @Override
    public void failure(RetrofitError error) {
        activity.hideLoading();
        new OKDialog(activity, R.string.generic_server_error, color).show();
    }

    /**
     * Subclasses that override this need to call super, or the loading indicator stays visible
     * after a successful response.
     */
    @Override
    public void success(T t, Response response) {
        activity.hideLoading();
    }
}
