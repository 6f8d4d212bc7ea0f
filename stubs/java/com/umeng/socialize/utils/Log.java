package com.umeng.socialize.utils;

/**
 * Stand-in for the UMeng share SDK's log helper: not the vendor's code; written from this app's
 * callers. Writes to the Android log.
 */
public class Log {

    public static void e(String message) {
        android.util.Log.e("umeng", message);
    }
}
