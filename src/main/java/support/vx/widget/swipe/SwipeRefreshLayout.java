package support.vx.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Pull-to-refresh around a list. Its listener hears onRefresh when a pull is let go past the
 * refresh point, and, when it is this class's OnRefreshListener, how far the user pulls (onDrag)
 * and a pull let go before that point (onDragCancelled).
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public interface OnRefreshListener extends android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
        void onDrag(float diff, float max);

        void onDragCancelled();
    }

    private final int mTouchSlop;
    private android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener mListener;
    private OnRefreshListener mDragListener;
    private float mDownY;
    private boolean mDragged;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The listener is told here when a pull starts the refresh, rather than by the support layout
     * once its spinner has moved into place.
     */
    @Override
    public void setOnRefreshListener(android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener listener) {
        // The listener is not passed to super, so the support layout never calls it; notifyRefresh
        // does.
        mListener = listener;
        // Only this class's interface gets drag callbacks. A plain listener hears only onRefresh.
        mDragListener = listener instanceof OnRefreshListener ? (OnRefreshListener) listener : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The down point is recorded in dispatch, which sees ACTION_DOWN even when
            // onTouchEvent does not receive it.
            mDownY = ev.getY();
            mDragged = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The state is read before super, so a refresh started by this very event can be detected.
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The support layout moves its spinner at half the finger's distance and refreshes
                // once the spinner passes its end offset.
                float diff = ev.getY() - mDownY - mTouchSlop;
                if (handled && diff > 0 && !wasRefreshing && mDragListener != null) {
                    mDragged = true;
                    // The max is twice the end offset, the finger distance at which the spinner
                    // reaches it.
                    mDragListener.onDrag(diff, getProgressViewEndOffset() * 2f);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A refresh started by this release is reported once. A reported drag that ended
                // without refreshing is reported as cancelled.
                if (!wasRefreshing && isRefreshing()) {
                    notifyRefresh();
                } else if (mDragged && !isRefreshing() && mDragListener != null) {
                    mDragListener.onDragCancelled();
                }
                mDragged = false;
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public void onStopNestedScroll(View target) {
        // A pull through a nested-scrolling child ends here instead of at ACTION_UP, so a refresh
        // started this way is detected here too.
        boolean wasRefreshing = isRefreshing();
        super.onStopNestedScroll(target);
        if (!wasRefreshing && isRefreshing()) {
            notifyRefresh();
        }
    }

    private void notifyRefresh() {
        if (mListener != null) {
            mListener.onRefresh();
        }
    }
}
