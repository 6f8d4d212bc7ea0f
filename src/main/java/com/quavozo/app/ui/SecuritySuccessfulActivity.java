/*
 * Shows a confirmation screen after a service purchase with two actions: one opens
 * ServiceForRentalActivity, and the other asks for confirmation in a SimpleTextDialog and, on OK,
 * opens the phone dialer with a preset number.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quavozo.app.R;
import com.quavozo.app.util.SimpleTextDialog;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class SecuritySuccessfulActivity extends SupportActivity {

	/**
	 * Kept in a field so mOkListener can dismiss the dialog it confirms; each callPhone call
	 * replaces it with a new dialog.
	 */
	private SimpleTextDialog mDialog;
	private SupportBar mSupportBar;
	private ImageView mCall;
	private View mLookService;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_security_successfu);

		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("成功购买服务");

		mCall = findViewByID(R.id.callPhone);
		mLookService = findViewByID(R.id.lookService);

		mLookService.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SecuritySuccessfulActivity.this,
						ServiceForRentalActivity.class);
				startActivity(intent);
			}
		});

		mCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callPhone();
			}
		});

	}

	private void callPhone() {
		// mOkListener is a field initializer, so it is already set when passed here; the dialog is
		// built fresh on every tap.
		mDialog = new SimpleTextDialog(getContext(), "提示", "是否立即联系示例房屋？",
				mOkListener);
		mDialog.show();
	}

	/**
	 * Runs only from the dialog's confirm button; it closes the dialog first, then starts
	 * ACTION_DIAL, which opens the dialer with the number filled in instead of placing the call.
	 */
	View.OnClickListener mOkListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mDialog.dismiss();
			Intent intent = new Intent("android.intent.action.DIAL");
			intent.setData(Uri.parse("tel:4000000000"));
			startActivity(intent);
		}
	};
}
