/*
 * Shows a simple titled message dialog for payment results, falling back to a toast with the
 * message when the activity is null; the shared click listener dismisses whichever dialog was last
 * stored in mDialog.
 */
package com.quavozo.app.util.pay;

import android.app.Activity;
import android.view.View;

import com.quavozo.app.util.SimpleTextDialog;
import com.quavozo.app.util.ToastUtil;

public class BaseHelper {

	private static SimpleTextDialog mDialog;

	public static void showDialog(Activity context, String strTitle,
			String strText, int icon) {
		if (context == null) {
			ToastUtil.showShort(strText);
		} else {
			mDialog = new SimpleTextDialog(context, strTitle, strText,
					mOnclickListener);
			mDialog.show();
		}

	}

	static View.OnClickListener mOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mDialog.dismiss();
		}
	};

}
