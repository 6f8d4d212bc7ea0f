/*
 * Fragment for the shared-rent option that only inflates its layout; it keeps a reference to the
 * host PublishHouseActivity but does nothing else with it.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavozo.app.R;

import support.vx.app.SupportFragment;

/**
 * 合租
 */

public class PublishHouseTogetherFragment extends SupportFragment {
    private PublishHouseActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        mActivity = (PublishHouseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_publish_all_rent, null);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }
}
