/*
 * Shows one dot per real page of a ViewPager and marks the dot of the page shown. setViewPager
 * makes this view the pager's page listener, reads the real page count (getRealCount of an
 * InfinitePagerAdapter, else the adapter's count), builds that many dots and marks the current
 * one. onPageSelected then maps each pager position to its real page and repaints the dots. All
 * three pager events go on unchanged, with the raw pager position, to the listener given to
 * setOnPageChangeListener. setPageIndicatorImage swaps both images and repaints the dots that
 * already exist.
 */
package com.quavozo.app.widget.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavozo.app.R;

/**
 * A row of dots, one per real page of the pager it follows; the dot of the page shown uses the
 * checked image. It listens to the pager itself, so callers set their page listener here.
 */
public class InfiniteImagePageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCheckedImage = R.drawable.ic_viewpager_checked;
    private int mNormalImage = R.drawable.ic_viewpager_normal;
    private int mRealCount;
    /**
     * -1 matches no dot index, so no dot is checked until a page is known.
     */
    private int mSelected = -1;

    public InfiniteImagePageIndicator(Context context) {
        super(context);
        init();
    }

    public InfiniteImagePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setPageIndicatorImage(int checkedImage, int normalImage) {
        mCheckedImage = checkedImage;
        mNormalImage = normalImage;
        updateDots();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // This replaces the pager's single listener, so a caller's own listener must be set here
        // to still get the events.
        viewPager.setOnPageChangeListener(this);
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof InfinitePagerAdapter) {
            mRealCount = ((InfinitePagerAdapter) adapter).getRealCount();
        } else {
            // A null adapter gives zero dots.
            mRealCount = adapter == null ? 0 : adapter.getCount();
        }
        removeAllViews();
        // 3dp in pixels on each side; at density 2 this is 6px.
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mRealCount; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
        // The pager may start deep in the repeated copies; with 4 real pages, position 2000 marks
        // dot 0.
        mSelected = getRealPosition(viewPager.getCurrentItem());
        updateDots();
    }

    /**
     * The real page of a pager position.
     */
    protected int getRealPosition(int position) {
        // With 4 real pages, position 2002 gives 2; a count of 0 returns 0 rather than dividing by
        // zero.
        return mRealCount == 0 ? 0 : position % mRealCount;
    }

    private void updateDots() {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == mSelected ? mCheckedImage : mNormalImage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stores the real index so updateDots can compare it with the dot indexes 0..count-1.
        mSelected = getRealPosition(position);
        updateDots();
        if (mListener != null) {
            // The forwarded position is the pager's, not the real page.
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
