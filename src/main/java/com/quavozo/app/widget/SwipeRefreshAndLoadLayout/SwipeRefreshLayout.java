package com.quavozo.app.widget.SwipeRefreshAndLoadLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * The pull-to-refresh layout of {@link support.vx.widget.swipe.SwipeRefreshLayout} that also loads
 * the next page: in {@link Mode#BOTH}, pulling up at the end of its list asks the load listener for
 * more, until the caller ends that with setLoading(false).
 */
public class SwipeRefreshLayout extends support.vx.widget.swipe.SwipeRefreshLayout {

    public interface OnRefreshListener extends android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    }

    public interface OnLoadListener {
        void onLoad();
    }

    public enum Mode {
        /** Pull down to refresh, pull up at the end to load more. */
        BOTH,
        /** Pull down to refresh only. */
        PULL_FROM_START
    }

    private final int mTouchSlop;
    private OnLoadListener mOnLoadListener;
    private Mode mMode = Mode.PULL_FROM_START;
    private boolean mLoadNoFull;
    private boolean mLoading;
    private float mDownY;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /** Whether a pull-up loads more even when the rows do not fill the list. */
    public void setLoadNoFull(boolean loadNoFull) {
        mLoadNoFull = loadNoFull;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watches the gesture before the base class and never consumes it, so pull-to-refresh
        // keeps working unchanged.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // The finger must lift at least the touch slop above where it went down. mLoading
                // is set before onLoad, so later pull-ups do nothing until the caller calls
                // setLoading(false).
                if (mDownY - ev.getY() > mTouchSlop && canLoad()) {
                    mLoading = true;
                    mOnLoadListener.onLoad();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoad() {
        // Loading never starts while a refresh is running or a load is pending.
        if (mMode != Mode.BOTH || mOnLoadListener == null || mLoading || isRefreshing()) {
            return false;
        }
        AbsListView list = findList();
        // An empty list, or one with no row views yet, never loads.
        if (list == null || list.getCount() == 0 || list.getChildCount() == 0) {
            return false;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // At the end means the last item is on screen and its bottom is not hidden under the
        // bottom padding.
        boolean atEnd = list.getLastVisiblePosition() == list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
        // Full means the rows do not all fit, because the first one is scrolled away or cut at the
        // top.
        boolean full = list.getFirstVisiblePosition() > 0
                || list.getChildAt(0).getTop() < list.getPaddingTop();
        return atEnd && (full || mLoadNoFull);
    }

    private AbsListView findList() {
        for (int i = 0; i < getChildCount(); i++) {
            // Only direct children are searched, and the first AbsListView found is the one used.
            if (getChildAt(i) instanceof AbsListView) {
                return (AbsListView) getChildAt(i);
            }
        }
        return null;
    }
}
