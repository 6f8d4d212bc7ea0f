package support.vx.util;

import android.os.Looper;

public class ThreadUtil {

    /**
     * Flag for {@link #assertThreadDisallow}: the main (UI) thread.
     */
    private static final int FLAG_UI = 8;

    /**
     * Fails when the current thread is one of those flagged (8: the UI thread), e.g. for blocking
     * disk work.
     *
     * @throws IllegalStateException on a disallowed thread
     */
    public static void assertThreadDisallow(int flags) {
        // A thread without a looper has a null myLooper, which never equals the main looper.
        if ((flags & FLAG_UI) != 0 && Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("not allowed on the UI thread");
        }
    }

    /**
     * Sleeps; an interrupt ends the sleep early and is kept on the thread.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so callers further up can still see it.
            Thread.currentThread().interrupt();
        }
    }

}
