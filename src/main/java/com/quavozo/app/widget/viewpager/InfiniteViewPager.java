package com.quavozo.app.widget.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for an InfinitePagerAdapter: it starts in the middle of the repeated pages, on real
 * page 0, so the user can page either way and come round again.
 */
public class InfiniteViewPager extends ViewPager {

    /**
     * The number of real pages, where the caller sets it.
     */
    public int pageSize;

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter) {
            int realCount = ((InfinitePagerAdapter) adapter).getRealCount();
            if (realCount > 0) {
                // LOOPS / 2 copies in is a multiple of realCount, so this is real page 0. E.g. 3
                // pages start at 1500, with 1500 positions to page back through.
                setCurrentItem(realCount * (InfinitePagerAdapter.LOOPS / 2), false);
            }
        }
    }

    /**
     * Pages one step: -1 to the left, 1 to the right.
     */
    public void moveLeftOrRight(int direction) {
        // direction is added as given, so a value other than -1 or 1 moves that many pages.
        setCurrentItem(getCurrentItem() + direction, true);
    }
}
