/*
 * Shows a single guide screen whose button marks the guide as seen in the "first_pref" preferences
 * and notifies the host activity. onCreateView binds a click that stores isFirstIn=false and then
 * calls goHome. onActivityCreated runs later and replaces that click with one that stores the flag
 * and notifies the host directly. A host that does not implement OnNavSubmitListener gets no
 * callback, so a click then only stores the flag.
 */
package com.quavozo.app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavozo.app.R;

import support.vx.app.SupportFragment;

public class SplashNavFragmentOne extends SupportFragment {
	
    private View mSubmit;

   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_guide, container, false);
        // The layout must contain guideBtn, or setOnClickListener below fails on null.
        mSubmit = view.findViewById(R.id.guideBtn);
        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setGuided();
                goHome();
            }
        });
        return view;
    }

    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    private void setGuided() {
                // Needs the fragment to be attached, since getActivity supplies the preferences.
                // Mode 0 is private mode, and commit writes synchronously.
                SharedPreferences settings = getActivity().getSharedPreferences(
                        SHAREDPREFERENCES_NAME, 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("isFirstIn", false);
                editor.commit();
        }
    
    private void goHome() {
        FragmentActivity activity = getActivity();
        // The host must implement this fragment's own OnNavSubmitListener, which is separate from
        // the interface of the same name in SplashNavFragment1.
        if(activity instanceof OnNavSubmitListener) {
            OnNavSubmitListener listener = (OnNavSubmitListener) activity;
            listener.onSubmit(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(mSubmit != null) {
            // This replaces the listener set in onCreateView. After the activity is created, a
            // click writes isFirstIn and then notifies the host.
            mSubmit.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    setGuided();
                    FragmentActivity activity = getActivity();
                    if(activity instanceof OnNavSubmitListener) {
                        OnNavSubmitListener listener = (OnNavSubmitListener) activity;
                        listener.onSubmit(SplashNavFragmentOne.this);
                    }
                }
            });
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    /**
     * Hosting activities implement this to be told the guide button was pressed.
     */
    public static interface OnNavSubmitListener {
        void onSubmit(SplashNavFragmentOne fragment);
    }
}
