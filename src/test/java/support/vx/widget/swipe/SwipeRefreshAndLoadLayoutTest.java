/*
 * Checks load-more on the SwipeRefreshLayout nested in the app's SwipeRefreshAndLoadLayout,
 * wrapped around a ListView at 480 by 400 px and set to Mode.BOTH with setLoadNoFull(false).
 * rows(n) fills the list with 100 px rows, selects the last row and lays everything out, so each
 * pull starts at the list's end. pullUp drags one finger upward. The tests check four things: a
 * pull at the end loads once, and again only after setLoading(false); pull-from-start mode never
 * loads; and a list too short to fill the view loads only once setLoadNoFull(true) is set.
 */
package support.vx.widget.swipe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.app.widget.SwipeRefreshAndLoadLayout.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Load-more of the app's refresh-and-load layout as its list screens set it up (Mode.BOTH,
 * setLoadNoFull, setLoading(false) when a page is in): a pull up at the list's end loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeRefreshAndLoadLayoutTest {

    /**
     * The single-type import outranks the SwipeRefreshLayout in this test's own package, so this
     * field is the app's nested class.
     */
    private SwipeRefreshLayout mLayout;
    private ListView mList;
    private int mLoadCalls;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mLayout = new SwipeRefreshLayout(activity);
        mList = new ListView(activity);
        mLayout.addView(mList);
        activity.setContentView(mLayout, new FrameLayout.LayoutParams(480, 400));
        mLayout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mLoadCalls++;
            }
        });
        mLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        // False by default here; only the short-list test switches it on.
        mLayout.setLoadNoFull(false);
    }

    private void rows(int count) {
        String[] rows = new String[count];
        for (int i = 0; i < count; i++) {
            rows[i] = "记录" + i;
        }
        // Each row is a new 100 px TextView, so no recycling state carries between layouts. The
        // resource id 0 goes unused because getView is overridden.
        mList.setAdapter(new ArrayAdapter<String>(mList.getContext(), 0, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(getContext());
                view.setHeight(100);
                view.setText(getItem(position));
                return view;
            }
        });
        // Selecting the last row puts the list at its end. With 20 rows the list is 2000 px tall
        // against 400 px, so it scrolls; with 2 rows it covers only 200 px.
        mList.setSelection(count - 1);
        // The looper is idled before measuring so the adapter change and the selection have been
        // handled.
        shadowOf(Looper.getMainLooper()).idle();
        mLayout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        mLayout.layout(0, 0, 480, 400);
    }

    /**
     * Moves the finger from y 350 up to 150 in two 100 px steps, all with one downTime so the
     * layout sees a single gesture.
     */
    private void pullUp() {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, 350);
        send(down, MotionEvent.ACTION_MOVE, 250);
        send(down, MotionEvent.ACTION_MOVE, 150);
        send(down, MotionEvent.ACTION_UP, 150);
    }

    private void send(long downTime, int action, float y) {
        // x 240 is the horizontal centre of the 480 px layout; the event time is taken fresh for
        // each event.
        MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 240, y, 0);
        mLayout.dispatchTouchEvent(ev);
        // The event goes back to the pool after dispatch and must not be used again.
        ev.recycle();
    }

    @Test
    public void pullUpAtEndLoadsOncePerPage() {
        rows(20);
        pullUp();
        assertEquals(1, mLoadCalls);

        pullUp();
        assertEquals("no second load while a page loads", 1, mLoadCalls);

        // Ending the load is what lets the next pull at the end load again.
        mLayout.setLoading(false);
        pullUp();
        assertEquals(2, mLoadCalls);
    }

    @Test
    public void refreshOnlyModeNeverLoads() {
        mLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
        rows(20);
        pullUp();
        assertEquals(0, mLoadCalls);
    }

    @Test
    public void shortListLoadsOnlyWithLoadNoFull() {
        // Two 100 px rows leave the 400 px list half empty, so it is not full.
        rows(2);
        pullUp();
        assertEquals(0, mLoadCalls);

        mLayout.setLoadNoFull(true);
        pullUp();
        assertEquals(1, mLoadCalls);
    }
}
