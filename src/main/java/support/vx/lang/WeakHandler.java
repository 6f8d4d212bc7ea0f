package support.vx.lang;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler on the UI looper or on the shared background looper that holds its owner and its
 * {@link Available} weakly. A message or runnable is dropped when it comes due after the owner
 * has been collected, or after the Available has gone away or stopped being available; without an
 * Available, everything is delivered while the owner lives.
 */
public class WeakHandler extends Handler {

    private static final Object BACKGROUND_LOCK = new Object();
    /**
     * Created on first use and never quit. All background handlers share this one thread, so their
     * work runs one job at a time.
     */
    private static Looper sBackgroundLooper;

    private final WeakReference<Object> mOwnerRef;
    private final WeakReference<Available> mAvailableRef;

    private WeakHandler(Looper looper, Object owner, Available available) {
        super(looper);
        mOwnerRef = new WeakReference<Object>(owner);
        // Null means no Available was given, which delivers everything. A collected Available
        // drops everything instead.
        mAvailableRef = (available == null) ? null : new WeakReference<Available>(available);
    }

    /**
     * @param ui        true for the UI (main) looper, false for the shared background looper
     * @param owner     the object the handler works for; when it is a {@link Handler.Callback}, it
     *                  receives the messages that carry no runnable
     * @param available decides whether a due message is still delivered; null delivers all
     */
    public static WeakHandler create(boolean ui, Object owner, Available available) {
        Looper looper = ui ? Looper.getMainLooper() : getBackgroundLooper();
        return new WeakHandler(looper, owner, available);
    }

    private static Looper getBackgroundLooper() {
        synchronized (BACKGROUND_LOCK) {
            if (sBackgroundLooper == null) {
                HandlerThread thread = new HandlerThread("support-vx-background");
                // getLooper() returns null for a thread that has not started, so start() must come
                // first.
                thread.start();
                sBackgroundLooper = thread.getLooper();
            }
            return sBackgroundLooper;
        }
    }

    /**
     * Removes every pending message and runnable of this handler.
     */
    public void clear() {
        // A null token matches everything posted through this handler.
        removeCallbacksAndMessages(null);
    }

    private boolean isAvailable() {
        if (mOwnerRef.get() == null) {
            return false;
        }
        if (mAvailableRef == null) {
            return true;
        }
        Available available = mAvailableRef.get();
        return available != null && available.isAvailable();
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Checked when the message comes due on the looper, not when it was posted.
        if (!isAvailable()) {
            return;
        }
        // A runnable goes straight to run(), bypassing the owner's callback, as in
        // Handler.dispatchMessage.
        if (msg.getCallback() != null) {
            msg.getCallback().run();
            return;
        }
        Object owner = mOwnerRef.get();
        // A Callback owner that returns false lets the message fall through to handleMessage.
        if (owner instanceof Handler.Callback && ((Handler.Callback) owner).handleMessage(msg)) {
            return;
        }
        handleMessage(msg);
    }

}
