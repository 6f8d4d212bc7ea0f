/*
 * Drives a paged, pull-to-refresh list of account statement entries shown by the statements
 * activity. SearchOptions keeps the paging state, which is the current page, a fixed page size and
 * the page count. It starts each request by creating a new one-shot ListContentLoader. The loader
 * calls the statements API and passes the loading, progress and end stages back to SearchOptions,
 * which logs them and hands them to ListContent. ListContent owns the views: it slides a tip bar
 * in and out with status text, fills the adapter when a page ends, and reports the server's total
 * back so SearchOptions can tell whether more pages exist. Refresh, retry and loadFirstPage
 * restart at page 1, while load-more asks for the next page.
 */
package com.quavozo.app.util.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.UserAccountStatementsApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.UserAccountSerialInfo;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.UserAccountStatementsActivity;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Building this calls findViewByID on the activity straight away, so the activity's layout must
 * already be in place. ListContent is created before SearchOptions, and its constructor never
 * touches mSearchOptions.
 */
public class AccountMoneyManager {

    private UserAccountStatementsActivity mActivity;
    private SearchOptions mSearchOptions;
    private ListContent mListContent;
    /**
     * Shared app data, read only in loadData to get the logged-in user's id for each request.
     */
    private MainData mData = (MainData) MainData.getInstance();

    public AccountMoneyManager(UserAccountStatementsActivity activity) {
        super();
        this.mActivity = activity;
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
    }

    /**
     * Public entry point: it clears the known page count and requests page 1.
     */
    public void loadFirstPage() {
        mSearchOptions.loadFirstPage();
    }

    /**
     * A one-shot bridge from a single statements API call to a listener. The listener and the
     * activity are held through weak references, so a pending request does not keep them from
     * being garbage collected.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<UserAccountSerialInfo>> implements Available {

        /**
         * Both stay at -1 until load runs. Every callback echoes them back so the listener knows
         * which page and size a result belongs to.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<UserAccountStatementsActivity> mActivityRef;
        /**
         * Set by the first load; a second call on the same loader throws.
         */
        private boolean mHasExecute;
        /**
         * Static, so it is shared by all loaders, and the most recently constructed loader's
         * private tag is the one stored.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;

        public ListContentLoader(OnHouseListLoadListener listener,
                                 UserAccountStatementsActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            // Publishing this loader's tag means every earlier loader now fails its isAvailable
            // check.
            mLoadTag = mLoadTagPrivate;
            this.mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            this.mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean isAvailable() {
            // A loader whose tag was replaced by a newer one reports unavailable, whatever state
            // the activity is in.
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            UserAccountStatementsActivity activity = mActivityRef.get();
            // It is also unavailable once the activity has been collected or reports itself
            // unavailable, or once the listener is gone.
            if (activity != null && activity.isAvailable() && mListenerRef.get() != null) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * The page number goes to the API as start, not as a row offset. For example, page 2 with
         * size 10 sends start "2" and rows "10".
         */
        public void load(int pageSize, int pageNo, String userId) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            this.mPageSize = pageSize;
            this.mPageNo = pageNo;
            UserAccountStatementsApi api = new UserAccountStatementsApi(this);
            api.setUserId(userId);
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            // This loader is both the API's constructor argument and its callback, so the result
            // arrives back in the onShow methods below.
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<UserAccountSerialInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // If the listener has been garbage collected, the stage is dropped without any notice;
            // the same holds in the two methods below.
            OnHouseListLoadListener listener = this.mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(this.mPageSize, this.mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<UserAccountSerialInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = this.mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(this.mPageSize, this.mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<UserAccountSerialInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = this.mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(this.mPageSize, this.mPageNo, result, exception, from);
            }
        }

        /**
         * The three request stages, loading, progress and end, each carrying the page size and
         * number that the loader was given.
         */
        public interface OnHouseListLoadListener {

            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<UserAccountSerialInfo>> result, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<UserAccountSerialInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<UserAccountSerialInfo>> result, Exception exception, SocketApiResponse.SARespFrom from);

        }

    }

    /**
     * Owns the list screen's views and turns loader stages into UI state. It is also the refresh
     * and load-more listener, so user gestures go back into SearchOptions.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

        private final LoadingLayout mLoadingLayout;
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private ListContentAdapter mAdapter;

        /**
         * The retry button reuses onRefresh, so retrying after a failure always restarts from page
         * 1.
         */
        public ListContent() {
            mLoadingLayout = (LoadingLayout) mActivity.findViewByID(R.id.loading_layout);
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    onRefresh();
                }
            });
            mSupportBarRefreshTip = (TextView) mActivity.findViewByID(R.id.supportBarRefreshTip);
            // The tip bar starts hidden and becomes visible only through ensureRefreshTipShowing.
            mSupportBarRefreshTip.setVisibility(View.GONE);

            mAnimRefreshShow = AnimationUtils.loadAnimation(mActivity.getContext(), R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });

            // The hide animation sets the bar to GONE only when it ends, so the bar stays visible
            // while it slides out.
            mAnimRefreshHide = AnimationUtils.loadAnimation(mActivity.getContext(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

            mListContent = (FrameLayout) mActivity.findViewByID(R.id.listContent);
            // The refresh layout and the list are looked up inside their parent views, not across
            // the whole activity.
            mRefreshLayout = UserAccountStatementsActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = UserAccountStatementsActivity.findViewByID(mRefreshLayout, R.id.listView);

            mAdapter = new ListContentAdapter(mActivity);
            // The swipe adapter wraps the content adapter and calls this class back for load-more.
            // The list itself is given the content adapter, and getView forwards each position to
            // the swipe adapter.
            mSwipeAdapter = new SwipeAdapter<Adapter>();

            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
        }

        /**
         * A page number above 1 means load-more, so it gets the "more" wording; page 1 gets the
         * plain loading text.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<UserAccountSerialInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (mLoadingLayout != null) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }

            if (pageNo > 1) {
                this.mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                this.mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<UserAccountSerialInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            // The cast assumes the socket API's progress type; any other type throws
            // ClassCastException.
            SocketApiProgressInfo info = (SocketApiProgressInfo) progressInfo;
            int progress;
            int p = info.getProgressPercentInt();

            // The request and the response each fill half of one bar. Request progress of 60%
            // shows 30, and response progress of 40% shows 50 + 20 = 70. Integer division rounds
            // down, so request progress of 99% shows 49. Any other source throws.
            if (info.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = p / 2;
            } else if (info.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = 50 + p / 2;
            } else {
                throw new IllegalAccessError("error progress from " + info.getFrom());
            }

            if (pageNo > 1) {
                this.mSupportBarRefreshTip.setText("正在加载更多信息..." + progress + "%");
            } else {
                this.mSupportBarRefreshTip.setText("正在加载信息..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }

        /**
         * Called from SearchOptions.setTotalSize after each page's total is known.
         */
        private void setHasMorePage(boolean hasMore) {
            this.mSwipeAdapter.setHasMore(hasMore);
        }

        /**
         * Both spinners are stopped and the tip is hidden first, so this cleanup happens whether
         * the page succeeds or fails.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<UserAccountSerialInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {

            this.mSupportBarRefreshTip.setText("加载结束");

            this.mRefreshLayout.setRefreshing(false);
            this.mSwipeAdapter.setMoreLoading(false);

            ensureRefreshTipHiding();

            Page<UserAccountSerialInfo> page = null;
            // The page sits at result.entity.result; if any level of that is missing, the load is
            // treated as failed.
            if (result != null && result.getEntity() != null) {
                page = result.getEntity().result;
            }

            if (page != null) {
                try {

                    // This runs before the adapter is touched. If the total is not a number, or
                    // the echoed page no longer matches SearchOptions because a newer load has
                    // started, it throws and the list is left unchanged.
                    mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);

                    // Page 1 replaces the list contents; later pages append to them.
                    if (pageNo <= 1) {
                        this.mAdapter.clear();
                    }

                    List<UserAccountSerialInfo> data = page.list;
                    int size = data == null ? 0 : data.size();

                    if (size > 0) {
                        this.mAdapter.addAll(data);
                        Toast.makeText(mActivity.getContext(), "成功加载" + size + "条记录", Toast.LENGTH_SHORT).show();
                    } else {

                        if (pageNo > 1) {
                            Toast.makeText(mActivity.getContext(), "没有找到更多记录", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only an empty first page switches the loading layout to its empty
                            // state; an empty later page just shows a toast.
                            Toast.makeText(mActivity.getContext(), "没有找到记录", Toast.LENGTH_SHORT).show();
                            if (mLoadingLayout != null) {
                                mLoadingLayout.setEmptyInfo("您还没有收支明细哦~");
                                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                            }
                        }

                    }

                } catch (Exception e) {
                    // A failed page lets SearchOptions step back, so load-more asks for the same
                    // page again. The layout then shows the failed state, whose retry restarts at
                    // page 1.
                    e.printStackTrace();
                    mSearchOptions.onPageFailed(pageNo);
                    Toast.makeText(mActivity.getContext(), "账户收支加载失败", Toast.LENGTH_SHORT).show();
                    if (mLoadingLayout != null) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            } else {
                mSearchOptions.onPageFailed(pageNo);
                Toast.makeText(mActivity.getContext(), "账户收支加载失败", Toast.LENGTH_SHORT).show();
                if (mLoadingLayout != null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
        }

        @Override
        public void onLoadMore() {
            this.mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            MainApplication app = (MainApplication) mActivity.getApplication();
            // The bar is shown only when the application flag allows it, it is not already
            // visible, and the show animation is not already attached. The view is made visible
            // before it slides in.
            if (app.mIsShowRefreshTip && this.mSupportBarRefreshTip.getVisibility() != View.VISIBLE && this.mSupportBarRefreshTip
                    .getAnimation() != this.mAnimRefreshShow) {
                this.mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                this.mSupportBarRefreshTip.clearAnimation();
                this.mSupportBarRefreshTip.startAnimation(this.mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // Hiding does nothing if the bar is already hidden or is already sliding out. GONE is
            // set by the hide animation's end listener.
            if (this.mSupportBarRefreshTip.getVisibility() == View.VISIBLE && this.mSupportBarRefreshTip
                    .getAnimation() != this.mAnimRefreshHide) {
                this.mSupportBarRefreshTip.clearAnimation();
                this.mSupportBarRefreshTip.startAnimation(this.mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            this.mSupportBarRefreshTip.setText("正在加载信息");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float diff, float max) {
            this.mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * The adapter passes resource 0 to its parent because getView inflates the item layout
         * itself.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<UserAccountSerialInfo> {

            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each position is reported to the swipe adapter before the row is bound; the view
                // it returns is not used.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                final UserAccountSerialInfo data = getItem(position);
                ViewHolder holder;

                // The standard view-holder pattern: a row is inflated once and its four child
                // views are cached in its tag for reuse.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_account_statements_listview_item, null);
                    holder.image = findViewByID(convertView, R.id.image);
                    holder.time = findViewByID(convertView, R.id.time);
                    holder.info = findViewByID(convertView, R.id.info);
                    holder.money = findViewByID(convertView, R.id.money);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.image.setImageResource(R.drawable.ic_pay_type_yue);
                // Only the first two colon-separated parts are shown, so "10:05:33" becomes
                // "10:05". The time text is set only when the value contains at least one colon.
                String[] time = data.createTime.split(":");
                if (time.length > 1) {
                    holder.time.setText(time[0] + ":" + time[1]);
                }
                holder.info.setText(data.desc);
                getMoney(position, holder);

                return convertView;
            }

            /**
             * A type of "0" is shown as money going out, with a minus sign and the out colour. Any
             * other type, including null, is shown as money coming in with a plus sign. An empty
             * amount is replaced with "" on the item itself, so only the sign shows.
             */
            private void getMoney(int position, ViewHolder holder) {
                UserAccountSerialInfo info = getItem(position);
                if (EmptyUtil.isEmpty(info.money)) {
                    info.money = "";
                }
                if ("0".equals(info.type)) {
                    holder.money.setText("-" + info.money);
                    holder.money.setTextColor(mActivity.getResources().getColor(R.color.color_account_out));
                } else {
                    holder.money.setText("+" + info.money);
                    holder.money.setTextColor(mActivity.getResources().getColor(R.color.color_account_in));
                }
            }

            class ViewHolder {
                private ImageView image;
                private TextView time;
                private TextView info;
                private TextView money;
            }


        }

    }

    /**
     * Paging state and request starter. Its methods are synchronized, and each request gets a new
     * loader carrying the current page number and size.
     */
    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {

        /**
         * -1 means unknown. It stays that way until a page's end reports a total.
         */
        private int mPageCount = -1;
        /**
         * Fixed at 10. The loader echoes it back, and setTotalSize checks that value.
         */
        private final int mPageSize = 10;

        // 当前页码(首页为1)
        private int mPageNo = 1;

        private SearchOptions() {
        }

        /**
         * Ceiling division. A total of 25 with size 10 gives 25 / 10 + 1 = 3 pages, so page 1 has
         * more and page 3 does not. A total of 20 gives exactly 2 pages, and a total of 0 gives 0
         * pages with nothing more to load.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }

            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }

            boolean hasMore = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMore);

        }

        /**
         * Resetting the count makes loadNextPage refuse until page 1's end has reported a total.
         */
        private synchronized void loadFirstPage() {
            this.mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            // The page number is set before the request, so a page's end callback matches mPageNo
            // unless a newer load has started since.
            this.mPageNo = pageNo;
            loadData();
        }

        /**
         * For example, if page 3 fails while it is still current, mPageNo drops to 2 and the next
         * load-more asks for page 3 again. Page 1, or a page already replaced by a newer load, is
         * left as it is.
         */
        private synchronized void onPageFailed(int pageNo) {
            // A failed later page steps back, so the next load-more asks for it again.
            if (pageNo > 1 && pageNo == mPageNo) {
                mPageNo = pageNo - 1;
            }
        }

        private synchronized void loadNextPage() {
            // Refuses while the count is unknown or zero, or when the last page is already loaded.
            // With 3 pages, being on page 3 shows the toast, while being on page 2 loads page 3.
            if (mPageCount <= 0 || mPageNo >= mPageCount) {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(mActivity, "已加载完所有记录", Toast.LENGTH_SHORT).show();
            } else {
                loadPage(mPageNo + 1);
            }
        }

        private synchronized void loadData() {
            // A new loader per request, whose construction makes any earlier loader unavailable.
            // The user id is read from the logged-in user at request time.
            ListContentLoader loader = new ListContentLoader(this, mActivity);
            loader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(true).userId);
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<UserAccountSerialInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<UserAccountSerialInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);

            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<UserAccountSerialInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);

            if (exception != null) {
                mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                exception.printStackTrace();
            }
            // onApiEnd runs after this line, so an empty or failed state that it sets is the one
            // that stays on screen.
            mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }

}
