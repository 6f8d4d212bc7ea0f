/*
 * Keeps one process-wide instance that wraps the application context. Each init call replaces that
 * instance, and getInstance returns null until init has run.
 */
package com.quavozo.app;

import android.app.Application;
import android.content.Context;

/**
 * Process-wide holder of the application context, set once by MainApplication.
 */
public class AppContext {

    private static AppContext sInstance;

    public Context mContext;

    private AppContext(Context context) {
        mContext = context;
    }

    public static void init(Application application) {
        // The context returned by getApplicationContext is stored, not the Application object
        // passed in.
        sInstance = new AppContext(application.getApplicationContext());
    }

    public static AppContext getInstance() {
        return sInstance;
    }
}
