package com.quavozo.app.ui;

import android.os.Bundle;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;

/**
 * 房东--我的房源
 * 
 * 
 */
public class LandlordMyHouseActivity extends SupportActivity {


	/**
	 * Sets the layout, whose LandlordMyHouseFragment loads the list.
	 */
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_my_house_list);
		
	}
	 
}
