/*
 * Shows the dividend statements layout under a support bar whose title is set to empty text.
 */
package com.quavozo.app.ui;

import android.os.Bundle;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class UserDividendStatementsActivity extends SupportActivity {

	private SupportBar mSupportBar;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_user_dividend_statements);

		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("");
	}
}
