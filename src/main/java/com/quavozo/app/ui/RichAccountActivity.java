/*
 * Shows the personal account screen by inflating its layout when the support activity is created.
 */
package com.quavozo.app.ui;

import android.os.Bundle;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;

/**
 * 个人账户
 **/
public class RichAccountActivity extends SupportActivity{

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);

		setContentView(R.layout.activity_rich_accounts_main);
	}
}
