package support.vx.widget.swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Load-more for a list: the list's own adapter calls {@link #getViewSwipe} from its getView for
 * each row; when the last row is built while more pages are said to exist and no page is loading,
 * the listener is asked for the next page. The caller ends the loading with setMoreLoading(false).
 */
public class SwipeAdapter<A extends Adapter> {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private A mAdapter;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mHasMore;
    private boolean mMoreLoading;

    public void setAdapter(A adapter) {
        mAdapter = adapter;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    public void setMoreLoading(boolean moreLoading) {
        mMoreLoading = moreLoading;
    }

    public View getViewSwipe(int position, View convertView, ViewGroup parent) {
        // This fires only for the last position, and only once per load, since mMoreLoading stays
        // true until setMoreLoading(false). After setHasMore(false) no more pages are requested.
        if (mHasMore && !mMoreLoading && mAdapter != null && mOnLoadMoreListener != null
                && position == mAdapter.getCount() - 1) {
            // The flag is set before the listener runs, so a getView re-entered from onLoadMore
            // does not ask again.
            mMoreLoading = true;
            mOnLoadMoreListener.onLoadMore();
        }
        // convertView is returned as given. The calling getView still builds the row itself.
        return convertView;
    }
}
