/*
 * Shows work stopping once its Available turns false, under Robolectric with the plain
 * Application. Owner is both the Available and the Handler.Callback, and its flag is flipped
 * mid-test so messages and runnables already queued are dropped when they come due. Other tests
 * cover AvailableUtil's per-slot view bindings, where a newer binding ends the older one, and
 * IoUtil.copy stopping with AvailableException after a progress update.
 */
package support.vx.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import support.vx.R;
import support.vx.util.AvailableUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;

/**
 * Work bound to an Available stops once it is no longer available: handler messages, a view's
 * image slot, and a copy in progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AvailableCancelTest {

    private static class Owner implements Available, Handler.Callback {
        /**
         * A plain field the test flips at any point to end the owner's availability.
         */
        boolean available = true;
        final List<Integer> handled = new ArrayList<>();

        @Override
        public boolean isAvailable() {
            return available;
        }

        @Override
        public boolean handleMessage(Message msg) {
            handled.add(msg.what);
            return true;
        }
    }

    /**
     * Message 1 is handled while the owner is available; message 2 and the runnable are queued,
     * then the owner turns unavailable before the looper runs, so neither is delivered.
     */
    @Test
    public void uiHandlerDropsWhatComesDueAfterItsOwnerTurnedUnavailable() {
        Owner owner = new Owner();
        // true binds the handler to the main looper, which the idle call below runs; owner serves
        // as both the callback and the Available.
        WeakHandler handler = WeakHandler.create(true, owner, owner);
        final List<String> ran = new ArrayList<>();
        handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, owner.handled.size());

        handler.sendEmptyMessage(2);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ran.add("late");
            }
        });
        // Flipped after queuing but before idling, so availability is checked when the work comes
        // due, not when it is sent.
        owner.available = false;
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, owner.handled.size());
        assertTrue(ran.isEmpty());
    }

    @Test
    public void backgroundHandlerRunsOffTheUiThreadAndDropsLikewise() {
        Owner owner = new Owner();
        // false gives the handler a looper of its own; that looper is idled directly because
        // idling the main looper would not run it.
        WeakHandler handler = WeakHandler.create(false, owner, owner);
        final List<Thread> threads = new ArrayList<>();
        Runnable record = new Runnable() {
            @Override
            public void run() {
                threads.add(Thread.currentThread());
            }
        };
        handler.post(record);
        shadowOf(handler.getLooper()).idle();
        assertEquals(1, threads.size());
        // The posted work ran on the handler's thread, not the main one.
        assertFalse(threads.get(0) == Looper.getMainLooper().getThread());

        owner.available = false;
        handler.post(record);
        shadowOf(handler.getLooper()).idle();
        assertEquals(1, threads.size());
    }

    /**
     * With null as the Available, message 7 is delivered even though owner.available is false, so
     * the flag is only read through the third argument.
     */
    @Test
    public void handlerWithoutAvailableDeliversAll() {
        Owner owner = new Owner();
        owner.available = false;
        WeakHandler handler = WeakHandler.create(true, owner, null);
        handler.sendEmptyMessage(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, owner.handled.size());
    }

    /**
     * A second createAvailable on the same view and tag id turns the first binding false at once;
     * a binding on another tag id leaves the second untouched.
     */
    @Test
    public void laterBindingOfTheSameViewSlotCancelsTheEarlierOne() {
        View view = new View(RuntimeEnvironment.getApplication());
        Available first = AvailableUtil.createAvailable(view, R.id.viewSrcTagId, new Object());
        assertTrue(first.isAvailable());
        Available second = AvailableUtil.createAvailable(view, R.id.viewSrcTagId, new Object());
        assertFalse(first.isAvailable());
        assertTrue(second.isAvailable());
        // the other slot is independent
        AvailableUtil.createAvailable(view, R.id.viewBackgroundTagId, new Object());
        assertTrue(second.isAvailable());
    }

    /**
     * onUpdate turns the owner unavailable at the first progress report, so the copy of 20000
     * bytes stops early with AvailableException.
     */
    @Test
    public void copyStopsWithAvailableExceptionOnceUnavailable() throws Exception {
        final Owner owner = new Owner();
        ProgressInfo progress = new ProgressInfo() {
            @Override
            protected void onUpdate() {
                super.onUpdate();
                owner.available = false;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            IoUtil.copy(new ByteArrayInputStream(new byte[20000]), out, owner, progress);
            fail("copy went on");
        } catch (AvailableException e) {
            assertTrue(ExceptionUtil.isAvailableException(e));
            assertFalse(ExceptionUtil.isNetworkException(e));
        }
        // 8192 bytes: one buffer was written before the stop.
        assertEquals(8192, out.size());
    }
}
