package support.vx.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The library's threads: the UI thread, a small pool for background (disk, parsing) work and a
 * growing pool for network work, whose jobs mostly wait.
 */
public class ThreadPoolFactory {

    /**
     * At least two threads, even on a single-core device.
     */
    private static final int BACKGROUND_THREADS = Math.max(2, Runtime.getRuntime().availableProcessors());

    /**
     * Runnables run on the main thread, in the order they are posted.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * When all threads are busy, further jobs wait in the pool's unbounded queue.
     */
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(BACKGROUND_THREADS,
            new NamedThreadFactory("support-vx-bg-"));
    /**
     * Idle threads are reused, and a new thread is started whenever none is idle.
     */
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool(
            new NamedThreadFactory("support-vx-net-"));

    public static void postUiRunnable(Runnable runnable) {
        UI_HANDLER.post(runnable);
    }

    public static void postBackgroundRunnable(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    public static void postNetworkRunnable(Runnable runnable) {
        NETWORK.execute(runnable);
    }

    private static class NamedThreadFactory implements ThreadFactory {

        private final String mPrefix;
        private final AtomicInteger mCount = new AtomicInteger();

        NamedThreadFactory(String prefix) {
            mPrefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Numbers start at 1 for each pool, e.g. "support-vx-bg-1".
            Thread thread = new Thread(r, mPrefix + mCount.incrementAndGet());
            // Pool threads never keep the process alive by themselves.
            thread.setDaemon(true);
            return thread;
        }
    }

}
