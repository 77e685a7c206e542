/*
 * Common parent for the app's fragments. It gives them debug logging under the runtime class name
 * and forwards loading-indicator calls to the host BaseActivity.
 */
package com.telnerex.tlifeandroid.fragments;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telnerex.tlifeandroid.activities.BaseActivity;

public class BaseFragment extends Fragment{

    protected BaseActivity activity;
    /**
     * getClass() is resolved at run time, so each subclass logs under its own fully qualified
     * name.
     */
    protected String TAG = getClass().getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Subclasses that override onCreateView without calling super never assign this field.
        activity = (BaseActivity) getActivity();
        return root;
    }

    public void showLoading() {
        // The cast fails if the host is not a BaseActivity. getActivity() returns null once the
        // fragment is detached, and the check skips that case.
        BaseActivity ba = (BaseActivity) getActivity();
        if (ba != null) {
            ba.showLoading(false);
        }
    }

    public void hideLoading() {
        BaseActivity ba = (BaseActivity) getActivity();
        if (ba != null) {
            ba.hideLoading();
        }
    }

    public void setButtonColor(Button button, int color) {
        // Throws ClassCastException unless the button's background is a GradientDrawable, such as
        // a shape drawable.
        GradientDrawable drawable = (GradientDrawable) button.getBackground();
        drawable.setColor(color);
    }

    public void e(Throwable t){
        Log.d(TAG, Log.getStackTraceString(t));
    }

    public void d(String message){
        Log.d(TAG, message);
    }

}
