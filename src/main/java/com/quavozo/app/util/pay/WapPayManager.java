/*
 * Builds WAP payment URLs for an order and opens them in WapPayWebViewActivity. Both methods use
 * the same query string and differ only in the base host URL, the page title and the context
 * passed to open.
 */
package com.quavozo.app.util.pay;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.ui.WapPayWebViewActivity;

import support.vx.app.SupportActivity;

public class WapPayManager {

	private SupportActivity mActivity;
	private MainData mData = (MainData) MainData.getInstance();

	public WapPayManager(SupportActivity activity) {
		this.mActivity = activity;
	}

	public void payJd(String orderNo) {
		// The logged-in user's id is read on each call rather than cached at construction.
		String userId = mData.getUserData().getLoginUser(false).userId;

		String payUrl = Host.JD_PAY_WAP_HTTP_URL + "orderNo=" + orderNo + "&userId=" + userId + "&type=0"
				+ "&platForm=ANDROID";
		WapPayWebViewActivity.open(mActivity.getContext(), payUrl, "京东支付");
	}

	public void payUnion(String orderNo) {
		String userId = mData.getUserData().getLoginUser(false).userId;

		String payUrl = Host.UNION_PAY_WAP_HTTP_URL + "orderNo=" + orderNo + "&userId=" + userId + "&type=0"
				+ "&platForm=ANDROID";
		WapPayWebViewActivity.open(mActivity, payUrl, "银联支付");
	}
}
