/*
 * Shows the static help screen. The layout is inflated and screen statistics are sent once per
 * view creation, while TrackingUtils records the screen on every resume. BaseFragment.onCreateView
 * is not called, so the inherited activity field stays unassigned here.
 */
package com.telnerex.tlifeandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.utils.TrackingHelperOmniture;
import com.telnerex.tlifeandroid.utils.TrackingUtils;

public class AyudaFragment extends BaseFragment {

    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_ayuda, container, false);
        TrackingHelperOmniture.sendStaticsWithScreen(R.string.omniture_portada, R.string.omniture_ayuda, R.string.omniture_home, 0, getActivity().getString(R.string.omniture_ayuda) + ":" + getActivity().getString(R.string.omniture_portada));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the foreground, so one view can be tracked several times.
        TrackingUtils.trackScreen(getActivity().getApplication(), R.string.screen_ayuda);
    }

}
