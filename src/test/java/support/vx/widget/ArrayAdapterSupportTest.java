/*
 * Checks how ArrayAdapterSupport filters three items whose toString is their title. A filter text
 * narrows the items the adapter shows. filter(null) brings back every item it holds, including one
 * added while a filter was on. Each filter pass runs asynchronously, so every step goes through
 * the helper that waits for the completion callback, and counts are read only after the results
 * have reached the main looper.
 */
package support.vx.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The service screens filter their list by an item's title (its toString) from a spinner, and
 * after new data call filter(null) so that nothing loaded stays hidden.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArrayAdapterSupportTest {

    /**
     * Its toString returns only the title, so the adapter's filter matches against the title.
     */
    private static class Item {
        final String title;

        Item(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    private ArrayAdapterSupport<Item> mAdapter;

    @Before
    public void setUp() {
        // getView just hands back convertView, because the tests read items and counts and never
        // draw a row.
        mAdapter = new ArrayAdapterSupport<Item>(RuntimeEnvironment.getApplication(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return convertView;
            }
        };
        mAdapter.addAll(Arrays.asList(new Item("阳光小区"), new Item("海景花园"), new Item("阳光公寓")));
    }

    /**
     * Runs one filter pass and blocks until its listener fires. It polls every 10 ms, up to 500
     * times (about 5 seconds), and idles the main looper on each turn so the posted results get
     * delivered. The assert fails the test if the callback never comes.
     */
    private void filter(String text) throws InterruptedException {
        final AtomicBoolean done = new AtomicBoolean();
        mAdapter.getFilter().filter(text, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                done.set(true);
            }
        });
        for (int i = 0; i < 500 && !done.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("filter finished", done.get());
    }

    @Test
    public void filterByTitleAndClearFilter() throws InterruptedException {
        filter("海景花园");
        assertEquals(1, mAdapter.getCount());
        assertEquals("海景花园", mAdapter.getItem(0).title);

        // Rows loaded while a filter is on show once the filter is cleared.
        mAdapter.add(new Item("海景别墅"));
        // The expected 4 is the three items from setUp plus the one added while the filter was on.
        filter(null);
        assertEquals(4, mAdapter.getCount());
    }

    @Test
    public void clearEmptiesFilteredList() throws InterruptedException {
        filter("阳光");
        // Two of the three titles hold the filter text, so one item stays hidden.
        assertEquals(2, mAdapter.getCount());

        mAdapter.clear();
        filter(null);
        // Clearing the filter after clear() shows 0 items, not the two that were filtered before.
        assertEquals(0, mAdapter.getCount());
    }
}
