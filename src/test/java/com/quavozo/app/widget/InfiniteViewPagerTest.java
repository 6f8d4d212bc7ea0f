/*
 * Wraps a three-page adapter in InfinitePagerAdapter, sets it on an InfiniteViewPager with an
 * indicator bound to that pager, and steps the pager with moveLeftOrRight. Each pager position is
 * read back through getRealPosition, which maps it onto pages 0 to 2. The indicator's page
 * listener collects the real positions it reports, so the order of the steps decides what the
 * first and last reports should be.
 */
package com.quavozo.app.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavozo.app.widget.viewpager.InfiniteImageTitlePageIndicator;
import com.quavozo.app.widget.viewpager.InfinitePagerAdapter;
import com.quavozo.app.widget.viewpager.InfiniteViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner pager: it opens on the first real page, paging past either end comes round to the
 * other, and the indicator reports real page numbers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InfiniteViewPagerTest {

    /**
     * A minimal adapter whose pages are TextViews holding the given texts; each page object is its
     * own view.
     */
    private static class TextPages extends PagerAdapter {
        private final String[] mTexts;

        TextPages(String... texts) {
            mTexts = texts;
        }

        @Override
        public int getCount() {
            return mTexts.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView view = new TextView(container.getContext());
            view.setText(mTexts[position]);
            // The page must be added to the container here, and isViewFromObject relies on the
            // returned object being that same view.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Test
    public void pagingWrapsRoundAndIndicatorReportsRealPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        InfiniteViewPager pager = new InfiniteViewPager(activity);
        InfiniteImageTitlePageIndicator indicator = new InfiniteImageTitlePageIndicator(activity);
        // A fixed 480 by 200 size gives the pager a width to page across.
        root.addView(pager, new FrameLayout.LayoutParams(480, 200));
        root.addView(indicator);
        activity.setContentView(root);

        InfinitePagerAdapter adapter = new InfinitePagerAdapter(new TextPages("广告一", "广告二", "广告三"));
        pager.setAdapter(adapter);
        // The indicator is bound after the adapter is set, so it sees the three real pages and
        // holds one child for each.
        indicator.setViewPager(pager);
        final List<Integer> selected = new ArrayList<Integer>();
        indicator.setOnTextDataChangeListener(new InfiniteImageTitlePageIndicator.OnTextDataChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        // Lets posted layout and page setup run before any positions are read.
        ShadowLooper.idleMainLooper();

        assertEquals(0, adapter.getRealPosition(pager.getCurrentItem()));
        assertEquals(3, indicator.getChildCount());

        // One step back from page 0 wraps round to the last real page, 2.
        pager.moveLeftOrRight(-1);
        ShadowLooper.idleMainLooper();
        assertEquals(2, adapter.getRealPosition(pager.getCurrentItem()));

        // Two steps forward from 2 pass through 0 and stop at 1.
        pager.moveLeftOrRight(1);
        pager.moveLeftOrRight(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, adapter.getRealPosition(pager.getCurrentItem()));

        // The first report is the backward step to 2, and the last is the final page, 1.
        assertEquals(Integer.valueOf(2), selected.get(0));
        assertEquals(Integer.valueOf(1), selected.get(selected.size() - 1));
    }
}
