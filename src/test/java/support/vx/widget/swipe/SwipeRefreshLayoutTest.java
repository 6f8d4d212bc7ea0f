/*
 * Checks pull-to-refresh on a SwipeRefreshLayout holding a three-row ListView, laid out at 480 by
 * 800 px. The listener counts refresh, drag and drag-cancel callbacks. pull() sends a down event,
 * ten evenly spaced moves and an up event, then idles the main looper so posted or delayed work
 * finishes. A 600 px pull must report drags and one refresh and leave the layout refreshing. A 60
 * px pull must report drags and one cancel, with no refresh.
 */
package support.vx.widget.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Pull-to-refresh of the list screens: a long enough pull down refreshes, with the pull reported
 * on the way; a short pull is reported as cancelled and refreshes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeRefreshLayoutTest {

    private SwipeRefreshLayout mLayout;
    private int mRefreshCalls;
    private int mDragCalls;
    private int mCancelCalls;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mLayout = new SwipeRefreshLayout(activity);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"房源1", "房源2", "房源3"}));
        mLayout.addView(list);
        activity.setContentView(mLayout, new FrameLayout.LayoutParams(480, 800));
        // The layout is measured and laid out before any touch, so it and its list have their 480
        // by 800 size when the events arrive.
        mLayout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mLayout.layout(0, 0, 480, 800);
        mLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshCalls++;
            }

            @Override
            public void onDrag(float diff, float max) {
                mDragCalls++;
            }

            @Override
            public void onDragCancelled() {
                mCancelCalls++;
            }
        });
    }

    /**
     * Move i goes to fromY + (toY - fromY) * i / 10. For 100 to 700 that is 160, 220 and so on up
     * to 700, in 60 px steps; for 100 to 160 the steps are 6 px.
     */
    private void pull(float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, fromY);
        for (int i = 1; i <= 10; i++) {
            send(down, MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 10);
        }
        send(down, MotionEvent.ACTION_UP, toY);
        // idleFor runs main-looper tasks due within the next 2 seconds, so callbacks posted with a
        // delay have fired before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void send(long downTime, int action, float y) {
        // x 240 is the horizontal centre of the 480 px layout; every event shares the gesture's
        // downTime.
        MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 240, y, 0);
        mLayout.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void longPullRefreshes() {
        pull(100, 700);
        assertTrue(mDragCalls > 0);
        assertEquals(1, mRefreshCalls);
        assertEquals(0, mCancelCalls);
        // Nothing in the test ends the refresh, so the layout is still refreshing.
        assertTrue(mLayout.isRefreshing());
    }

    @Test
    public void shortPullIsCancelled() {
        // This 60 px pull is expected to fall short of a refresh and end as a cancel.
        pull(100, 160);
        assertTrue(mDragCalls > 0);
        assertEquals(1, mCancelCalls);
        assertEquals(0, mRefreshCalls);
    }
}
