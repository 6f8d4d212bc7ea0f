package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer: not the vendor's code; written from this app's
 * callers. The map stand-ins need no engine or key, so there is nothing to initialize.
 */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
