/*
 * Fragment that only inflates fragment_publish_house and adds nothing in onViewCreated.
 */
package com.quavozo.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavozo.app.R;

import support.vx.app.SupportFragment;

public class PublishHouseFragment extends SupportFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout_ attributes on the layout's top view are not applied.
		View view = inflater.inflate(R.layout.fragment_publish_house, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}

}
