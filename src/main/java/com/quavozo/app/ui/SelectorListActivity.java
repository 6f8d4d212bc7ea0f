/*
 * Activity that only runs the base creation step and sets no layout of its own.
 */
package com.quavozo.app.ui;

import android.os.Bundle;

import support.vx.app.SupportActivity;

public class SelectorListActivity extends SupportActivity {



	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		
	}
}
