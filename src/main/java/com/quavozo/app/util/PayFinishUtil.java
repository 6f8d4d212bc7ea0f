/*
 * Ends a payment screen: it logs success, sets RESULT_OK as the activity's result for its caller
 * and finishes the activity.
 */
package com.quavozo.app.util;

import android.app.Activity;

import support.vx.app.SupportActivity;
import support.vx.lang.Logx;

public class PayFinishUtil {

    private SupportActivity mActivity;

    public PayFinishUtil(SupportActivity activity) {
        mActivity = activity;
    }

    public void payfinish() {
        Logx.d("支付宝：success");
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }
}
