/*
 * Finds the running Application by calling ActivityThread.currentApplication through reflection,
 * so callers need no Context passed in.
 */
package support.vx.util;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;

public class ContextUtil {

    /**
     * The process's Application, taken from the running ActivityThread.
     *
     * @throws IllegalStateException before the Application is created
     */
    public static Context getApplicationContext() {
        Application application;
        try {
            Method method = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            application = (Application) method.invoke(null);
        } catch (Exception e) {
            // Any reflection failure (class or method missing, or the call failing) becomes an
            // IllegalStateException carrying the cause.
            throw new IllegalStateException(e);
        }
        if (application == null) {
            throw new IllegalStateException("application not created yet");
        }
        return application.getApplicationContext();
    }

}
