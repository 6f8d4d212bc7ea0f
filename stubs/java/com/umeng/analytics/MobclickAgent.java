package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the UMeng analytics agent: not the vendor's code; written from this app's callers.
 * No analytics are collected or sent.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
