/*
 * Keeps a copy of the current section's header drawn over the top of the list. Its own scroll
 * listener and every layout pass call updatePinned, which finds the nearest header at or above the
 * first visible row, builds and lays out a separate view for it from the adapter, and works out
 * how far the next visible header pushes it up. dispatchDraw then paints that view over the rows.
 * Pinning needs a PinnedSectionListAdapter; with any other adapter nothing is pinned.
 */
package support.vx.widget.pinned;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that keeps the header row of the section being scrolled through pinned at its top; the
 * next header pushes it up. Header rows are those whose view type the adapter calls pinned.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View mPinnedView;
    /**
     * Adapter position of the header shown in mPinnedView, -1 when there is none or it must be
     * rebuilt.
     */
    private int mPinnedPosition = -1;
    /**
     * Zero or negative: how far the pinned view is drawn above the list's top padding.
     */
    private int mPinnedOffset;
    private OnScrollListener mDelegateOnScrollListener;

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pinning listener is installed on super once; setOnScrollListener only stores the
        // caller's listener, which this one forwards to.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mDelegateOnScrollListener != null) {
                    mDelegateOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mDelegateOnScrollListener != null) {
                    mDelegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                updatePinned(firstVisibleItem);
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mDelegateOnScrollListener = l;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Forces the header view to be rebuilt, so a changed adapter or list width shows in the
        // pinned copy.
        mPinnedPosition = -1;
        updatePinned(getFirstVisiblePosition());
    }

    private void updatePinned(int first) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            mPinnedView = null;
            return;
        }
        PinnedSectionListAdapter pinned = (PinnedSectionListAdapter) adapter;
        int section = first;
        // Walks back from the first visible row to the nearest header row; the first row itself
        // counts.
        while (section >= 0 && !pinned.isItemViewTypePinned(adapter.getItemViewType(section))) {
            section--;
        }
        if (section < 0) {
            mPinnedView = null;
            mPinnedPosition = -1;
            return;
        }
        if (section != mPinnedPosition || mPinnedView == null) {
            // A fresh view, not a recycled list row, so drawing it never disturbs the list's own
            // children.
            mPinnedView = adapter.getView(section, null, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            // As wide as the list's content area and as tall as the header wants.
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mPinnedView.measure(widthSpec, heightSpec);
            mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
            mPinnedPosition = section;
        }
        // The next header, when it reaches the pinned one, pushes it up.
        mPinnedOffset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position < adapter.getCount() && pinned.isItemViewTypePinned(adapter.getItemViewType(position))) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                // With a pinned height of 60 and the next header's top at 40 the offset is -20, so
                // the pinned copy rises 20 px as the next header comes under it; at 60 or more it
                // stays put.
                if (top < mPinnedView.getHeight()) {
                    mPinnedOffset = top - mPinnedView.getHeight();
                }
                // Only the first header below the top row matters.
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows so that it covers them, shifted by the padding and the push-up
        // offset.
        super.dispatchDraw(canvas);
        if (mPinnedView != null) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
            mPinnedView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
