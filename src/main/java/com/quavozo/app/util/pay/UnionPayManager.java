/*
 * Opens the UnionPay WAP payment page in UnionPayWebViewActivity for one order, identifying the
 * logged-in user in the query string.
 */
package com.quavozo.app.util.pay;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.ui.UnionPayWebViewActivity;

import support.vx.app.SupportActivity;

public class UnionPayManager {

	public final static String SERVER_MODE = "00";

	public static final String R_SUCCESS = "success";
	public static final String R_FAIL = "fail";
	public static final String R_CANCEL = "cancel";
	
	private SupportActivity mActivity;
	private MainData mData = (MainData) MainData.getInstance();

	public UnionPayManager(SupportActivity activity) {
		this.mActivity = activity;
	}

	public void pay(String orderNo) {
		String userId = mData.getUserData().getLoginUser(false).userId;

		// The query is appended straight onto Host.UNION_PAY_WAP_HTTP_URL with no separator added
		// here, and the values are concatenated as given; for example, order A1 for user 7 adds
		// orderNo=A1&userId=7&type=0&platForm=ANDROID.
		String payUrl = Host.UNION_PAY_WAP_HTTP_URL + "orderNo="//
				+ orderNo + "&userId="//
				+ userId + "&type=0" + "&platForm=ANDROID";
		UnionPayWebViewActivity.open(mActivity, payUrl, "银联支付");
	}

}
