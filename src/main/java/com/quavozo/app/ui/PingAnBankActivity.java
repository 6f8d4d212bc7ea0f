/*
 * Shows the static activity_dongdong_pingan_bank layout under a fixed title bar; open() starts it
 * from any Context and adds no extras, since nothing is read from the Intent.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class PingAnBankActivity extends SupportActivity {
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_dongdong_pingan_bank);
		SupportBar mSupportBar = new SupportBar(PingAnBankActivity.this);
		mSupportBar.getTitle().setText("平安财险保障");
	}

	public static void open(Context context) {
		Intent intent = new Intent(context, PingAnBankActivity.class);
		context.startActivity(intent);
	}
}
