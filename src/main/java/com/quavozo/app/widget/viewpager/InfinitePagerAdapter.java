package com.quavozo.app.widget.viewpager;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a PagerAdapter so its pages repeat: the pager sees LOOPS copies of the real pages one after
 * another, and position p shows real page p % realCount.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    /**
     * Copies of the real pages the pager can move through; kept small enough that the pager's
     * pixel offsets stay within an int.
     */
    static final int LOOPS = 1000;

    private final PagerAdapter adapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    /**
     * The real page shown at pager position.
     */
    public int getRealPosition(int position) {
        int realCount = getRealCount();
        // An empty adapter gives 0, so the modulo never divides by zero.
        return realCount == 0 ? 0 : position % realCount;
    }

    @Override
    public int getCount() {
        // e.g. 3 real pages give 3000 positions; no real pages give 0.
        return getRealCount() * LOOPS;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The wrapped adapter only ever sees real positions, so many pager positions share one
        // real page.
        return adapter.instantiateItem(container, getRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, getRealPosition(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only the real position is passed on, so the wrapped adapter never learns which copy is
        // shown.
        adapter.setPrimaryItem(container, getRealPosition(position), object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return adapter.getPageTitle(getRealPosition(position));
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }
}
