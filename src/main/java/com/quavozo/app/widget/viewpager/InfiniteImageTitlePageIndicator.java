package com.quavozo.app.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Page dots that also tell a listener the real page selected, so the caller can show that page's
 * texts.
 */
public class InfiniteImageTitlePageIndicator extends InfiniteImagePageIndicator {

    private OnTextDataChangeListener mTextDataChangeListener;

    public InfiniteImageTitlePageIndicator(Context context) {
        super(context);
    }

    public InfiniteImageTitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextDataChangeListener(OnTextDataChangeListener listener) {
        mTextDataChangeListener = listener;
    }

    @Override
    public void onPageSelected(int position) {
        // super updates the dots and passes the pager position on to the page listener. This
        // listener then gets the real page instead.
        super.onPageSelected(position);
        if (mTextDataChangeListener != null) {
            mTextDataChangeListener.onPageSelected(getRealPosition(position));
        }
    }

    public interface OnTextDataChangeListener {
        /**
         * position is the index of the real page (0..count-1).
         */
        void onPageSelected(int position);
    }
}
