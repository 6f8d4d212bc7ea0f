package com.quavozo.app.util;

import support.vx.lang.Logx;

/**
 * Short debug and error logging through the library's Logx.
 */
public class LogUtil {

    public static void d(String msg) {
        // Passes the message unchanged to Logx, with no tag of its own.
        Logx.d(msg);
    }

    public static void e(String msg) {
        Logx.e(msg);
    }
}
