package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's payment task: not the vendor's code; written from this app's
 * callers. There is no Alipay: pay() answers at once with the result string of a payment the user
 * cancelled, "resultStatus={6001};memo={用户中途取消};result={}" (the key={value} pairs joined by
 * ';' that the app's PayResult reads). Only a test's own call to {@link #setTestResultStatus}
 * sets another status, e.g. "9000" (paid).
 */
public class PayTask {

    private static String sTestResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus pay() answers with; null (the default) means cancelled. */
    public static void setTestResultStatus(String resultStatus) {
        sTestResultStatus = resultStatus;
    }

    public String pay(String orderInfo) {
        String status = sTestResultStatus;
        if (status == null) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        return "resultStatus={" + status + "};memo={};result={}";
    }
}
