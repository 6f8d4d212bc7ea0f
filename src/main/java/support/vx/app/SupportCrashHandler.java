package support.vx.app;

import support.vx.lang.Logx;

/**
 * Process-wide handler of uncaught exceptions: logs the crash with the thread it happened on, then
 * hands it to the handler that was installed before (the system's, which ends the process).
 */
public class SupportCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final SupportCrashHandler INSTANCE = new SupportCrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private SupportCrashHandler() {
    }

    public static SupportCrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two concurrent calls cannot both record a previous handler.
     */
    public synchronized void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this guard a second init would record this handler as its own predecessor and
        // recurse forever on a crash.
        if (current == this) {
            return;
        }
        mDefaultHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logx.e("uncaught exception in thread " + thread.getName() + ": " + ex);
        ex.printStackTrace();
        if (mDefaultHandler != null) {
            // With no earlier handler the crash is only logged, and the thread ends.
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
