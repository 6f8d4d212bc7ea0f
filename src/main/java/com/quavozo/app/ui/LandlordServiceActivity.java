/*
 * Shows the landlord's service list: on each creation it sets the service list layout and places a
 * new LandlordServiceFragment in its contentContainer.
 */
package com.quavozo.app.ui;

import android.os.Bundle;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;

/**
 * The landlord's opened services: the service list layout holding LandlordServiceFragment.
 */
public class LandlordServiceActivity extends SupportActivity {

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_service_list);
		getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, new LandlordServiceFragment()).commit();
	}

}
