/*
 * Shows toasts through two cached Toast objects, one for text and one for resource ids, both built
 * on the application context. The first call creates each one; later calls only replace its text
 * and show it again, so their time argument is ignored.
 */
package com.quavozo.app.util;

import android.widget.Toast;

import com.quavozo.app.AppContext;

public class ToastUtil {
    private static Toast msgToast;
    private static Toast resIdToast;

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showShort(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void showLong(int resId) {
        show(resId, Toast.LENGTH_LONG);
    }

    public static void show(String msg, int time) {
        if (msgToast == null) {
            msgToast = Toast.makeText(AppContext.getInstance().mContext, msg, time);
        }
        msgToast.setText(msg);
        msgToast.show();
    }

    public static void show(int resId, int time) {
        if (resIdToast == null) {
            resIdToast = Toast.makeText(AppContext.getInstance().mContext, resId, time);
        }
        resIdToast.setText(resId);
        resIdToast.show();
    }
}
