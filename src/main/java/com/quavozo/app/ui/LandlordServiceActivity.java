package com.quavozo.app.ui;

import android.os.Bundle;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;

/**
 * Only sets the service list layout.
 */
public class LandlordServiceActivity extends SupportActivity {

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_service_list);
	}

}
