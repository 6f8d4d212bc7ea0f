/*
 * Checks load-more paging through a ListView placed in an activity at 480 by 400 px. The list's
 * RowAdapter hands each row to SwipeAdapter.getViewSwipe before building a 100 px TextView, and
 * twenty rows mean only the first few fit on screen. Each test counts onLoadMore calls while it
 * scrolls: with more pages set, showing the last row asks once, rebuilding it while loading asks
 * nothing, and after setMoreLoading(false) and new rows the new end asks again. Without more pages
 * nothing is asked. layout() idles the main looper and then measures and lays out, so getView runs
 * for the rows in view.
 */
package support.vx.widget.swipe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import support.vx.widget.ArrayAdapterSupport;

/**
 * Load-more as the list screens join it: the list's adapter hands each row to getViewSwipe, and
 * the next page is asked for when the last row shows, once, and only while more pages exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeAdapterTest {

    private ListView mList;
    private SwipeAdapter<Adapter> mSwipeAdapter;
    private RowAdapter mAdapter;
    private int mLoadMoreCalls;

    /**
     * getViewSwipe is called first on every row build, with the row's position, so the swipe
     * adapter sees when the last row is built. Its return value is ignored and the row view is
     * made here.
     */
    private static class RowAdapter extends ArrayAdapterSupport<String> {
        private final SwipeAdapter<Adapter> mSwipeAdapter;

        RowAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
            super(context, 0);
            mSwipeAdapter = swipeAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            mSwipeAdapter.getViewSwipe(position, convertView, parent);
            TextView view = convertView == null ? new TextView(getContext()) : (TextView) convertView;
            // 100 px rows in a 400 px list show at most four full rows, so the first layouts never
            // build row 19.
            view.setHeight(100);
            view.setText(getItem(position));
            return view;
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new ListView(activity);
        activity.setContentView(mList, new FrameLayout.LayoutParams(480, 400));
        mSwipeAdapter = new SwipeAdapter<Adapter>();
        mAdapter = new RowAdapter(activity, mSwipeAdapter);
        // The swipe adapter and the row adapter point at each other: setAdapter here and the
        // constructor argument above. The list itself is given mAdapter.
        mSwipeAdapter.setAdapter(mAdapter);
        mSwipeAdapter.setOnLoadMoreListener(new SwipeAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mLoadMoreCalls++;
            }
        });
        String[] rows = new String[20];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = "房源" + i;
        }
        mAdapter.addAll(Arrays.asList(rows));
        mList.setAdapter(mAdapter);
        layout();
    }

    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        mList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 480, 400);
    }

    private void scrollToEnd() {
        // Selecting the last index scrolls it into view, and the following layout builds that row
        // through getView, which reaches getViewSwipe.
        mList.setSelection(mAdapter.getCount() - 1);
        layout();
    }

    @Test
    public void lastRowAsksForNextPageOnceUntilLoadEnds() {
        mSwipeAdapter.setHasMore(true);
        // With more pages now set, laying out the top rows again must still not ask for a page.
        layout();
        assertEquals("the first rows ask for nothing", 0, mLoadMoreCalls);

        scrollToEnd();
        assertEquals(1, mLoadMoreCalls);

        // Rebuilding the last row while that page loads asks for nothing more.
        mList.setSelection(0);
        // Scrolling to the top and back makes getView build row 19 again.
        layout();
        scrollToEnd();
        assertEquals(1, mLoadMoreCalls);

        // The page came: its rows are added and the loading ends; the new end asks again.
        mSwipeAdapter.setMoreLoading(false);
        // The loading flag is reset before the rows are added, so the new last row (index 21) may
        // ask.
        mAdapter.addAll("房源20", "房源21");
        scrollToEnd();
        assertEquals(2, mLoadMoreCalls);
    }

    @Test
    public void noMorePagesMeansNoLoadMore() {
        mSwipeAdapter.setHasMore(false);
        // Row 19 is built here as well, yet with no more pages the listener is never called.
        scrollToEnd();
        assertEquals(0, mLoadMoreCalls);
    }
}
