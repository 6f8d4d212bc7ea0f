package com.quavozo.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small flags kept in the app's own preferences file, such as hints already seen.
 */
public class SPUtil {

    private static SPUtil sInstance;

    private final SharedPreferences mPreferences;

    private SPUtil(Context context) {
        // Uses the application context, so the singleton never holds on to an activity.
        mPreferences = context.getApplicationContext().getSharedPreferences("sp_util", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads cannot build two instances.
     */
    public static synchronized SPUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SPUtil(context);
        }
        return sInstance;
    }

    /** False when the key was never set. */
    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background. Later reads see the new value at once.
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
