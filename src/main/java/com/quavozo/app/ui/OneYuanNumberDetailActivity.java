/*
 * Shows a paged grid of code strings for one record, fetched through a socket API. open() packs
 * the period, record, user and order ids into the intent, and onCreateSupport reads them back. It
 * then builds ListContent (views and adapter) before SearchOptions, whose first-page load needs
 * ListContent to exist. SearchOptions tracks the page number and page count and creates a fresh
 * single-use HouseListLoader for each page. The loader sends the request and relays loading,
 * progress and end events, each tagged with the page it asked for, back through SearchOptions to
 * ListContent, which updates the tip, refresh state, header labels and grid.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneMoneyNumberApi;
import com.quavozo.app.api.impl.entity.OneGetEquityInfo;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * The inner classes share this activity's state: HouseListLoader reads the id fields,
 * SearchOptions drives ListContent, and ListContent reads SearchOptions' page fields to spot stale
 * responses.
 */
public class OneYuanNumberDetailActivity extends SupportActivity {

    private SupportBar mSupportBar;

    private LoadingLayout mLoadingLayout;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    /**
     * Copied from the intent in onCreateSupport and read by HouseListLoader.load through its
     * activity reference on every page request, so they must be set before the first load starts.
     */
    private String mPeriodId;
    private String mRecordId;
    private String mUserId;
    private String mOrderon;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_one_money_number_detail);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);

        // These keys must match the ones written by open(); a missing extra leaves the field null.
        mPeriodId = getIntent().getStringExtra("extra_periodId");
        mRecordId = getIntent().getStringExtra("extra_recordId");
        mUserId = getIntent().getStringExtra("user_message_id");
        mOrderon = getIntent().getStringExtra("extra_orderNo");

        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("活动码");

        // The listener reads mListContent only when it fires, so creating ListContent after this
        // call is fine.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {

            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });
        // ListContent must come first: loadFirstPage reads mListContent.mAdapter, and setTotalSize
        // calls mListContent.setHasMorePage.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();
    }

    /**
     * Parameters are, in order, the period id, record id, user id and order number; each is stored
     * under the extra key that onCreateSupport reads.
     */
    public static void open(Context context, String pId, String id, String userId, String onderNo) {
        Intent intent = new Intent(context, OneYuanNumberDetailActivity.class);
        intent.putExtra("extra_periodId", pId);
        intent.putExtra("extra_recordId", id);
        intent.putExtra("extra_orderNo", onderNo);
        intent.putExtra("user_message_id", userId);
        context.startActivity(intent);
    }

    /**
     * Holds the paging cursor and starts one HouseListLoader per page request, passing the
     * loader's events on to ListContent unchanged.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {
        /**
         * A value of -1 means the total is unknown; it stays that way until a response for the
         * current page reaches setTotalSize, and loadNextPage refuses to advance while it is not
         * positive.
         */
        private int mPageCount = -1;
        /**
         * Used both as the request size and in onApiEnd's staleness check, so it must not change
         * between a request and its response.
         */
        private final int mPageSize = 120;
        private int mPageNo = 1;

        /**
         * Throws if the given page does not match the current cursor. The callers in onApiEnd have
         * already checked this, and any throw there would be caught.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }

            // Ceiling division: a total of 250 with pages of 120 gives 250 / 120 = 2, remainder
            // 10, so 3 pages; a total of 240 gives exactly 2.
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }

            // With 3 pages and mPageNo 1, hasMorePage is true; on page 3 it turns false. A total
            // of 0 gives 0 pages, which is false.
            boolean hasMorePage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorePage);
        }

        /**
         * Resets the page count so a stale count cannot allow loadNextPage before the first page
         * answers. The full-screen loading state is shown only when there is nothing in the grid
         * to keep visible.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);

            if (mListContent.mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        /**
         * Moves the cursor before loading, so responses for any earlier page no longer match it in
         * onApiEnd.
         */
        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();

        }

        /**
         * Advances only when the count is known and pages remain; otherwise it logs the state and
         * toasts that everything has loaded.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(OneYuanNumberDetailActivity.this, "已加载完所有活动码", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * A new loader is built for each request, because HouseListLoader.load refuses a second
         * call on the same instance.
         */
        private synchronized void loadData() {
            HouseListLoader loader = new HouseListLoader(this, OneYuanNumberDetailActivity.this);
            loader.load(mPageSize, mPageNo, this);
        }

        /**
         * Each of these three relays logs the page and source, prints any exception, and forwards
         * the arguments unchanged to ListContent.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<OneGetEquityInfo>
                                                       result, Exception exception, SocketApiResponse.SARespFrom
                                                       from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize,
                    pageNo, from);
            if (exception != null) {
                exception.printStackTrace();

            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<OneGetEquityInfo>
                                                        result, ProgressInfo progressInfo, Exception exception,
                                                SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize,
                    pageNo, from);
            if (exception != null) {
                exception.printStackTrace();

            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<OneGetEquityInfo>
                                                   result, Exception exception, SocketApiResponse.SARespFrom
                                                   from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize,
                    pageNo, from);
            if (exception != null) {
                exception.printStackTrace();

            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }

    /**
     * Owns the views and answers both the pull-to-refresh gesture (reload from page 1) and
     * load-more (next page), keeping the sliding tip text in step with request progress.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener,
            SwipeRefreshLayout.OnRefreshListener,
            AdapterView.OnItemClickListener {

        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        /**
         * This is the FrameLayout container, not the activity field of the same name that refers
         * to this ListContent.
         */
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private GridView mList;
        private TextView createTime;
        private TextView num;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        public ListContent() {
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);

            // The show animation's listener does nothing. Only the hide animation acts on end, by
            // making the tip GONE.
            mAnimRefreshShow = AnimationUtils.loadAnimation(OneYuanNumberDetailActivity.this, R
                    .anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mAnimRefreshHide = AnimationUtils.loadAnimation(OneYuanNumberDetailActivity.this, R
                    .anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding the view once the slide-out finishes stops the tip from taking up
                    // layout space.
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent,
                    R.id.swipeRefresh);
            mRefreshLayout.setColorSchemeColors(android.R.color.transparent, android.R.color
                            .transparent,
                    android.R.color.transparent, android.R.color.transparent);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (GridView) findViewByID(mRefreshLayout, R.id.list);

            createTime = (TextView) findViewByID(R.id.buyTime);
            num = (TextView) findViewByID(R.id.num);

            // mSwipeAdapter wraps mAdapter and gets the load-more listener, while the grid itself
            // is given mAdapter.
            mAdapter = new ListContentAdapter();
            mSwipeAdapter = new SwipeAdapter<>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<OneGetEquityInfo> result,
                                 Exception exception, SocketApiResponse.SARespFrom from) {
            // A page above 1 means load-more. That case also shows a short toast as well as the
            // tip text.
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多活动码...");
                ToastUtil.showShort("正在加载更多活动码");
            } else {
                mSupportBarRefreshTip.setText("正在加载活动码...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<OneGetEquityInfo> result,
                                  ProgressInfo progressInfo, Exception exception,
                                  SocketApiResponse.SARespFrom from) {

            // Casting assumes the loader always reports SocketApiProgressInfo; any other
            // ProgressInfo type would throw ClassCastException here.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            // Maps the two phases onto one bar. Request progress fills 0–50 and response progress
            // fills 50–100, so a response at 40% shows 40 / 2 + 50 = 70%.
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = progress / 2 + 50;
            } else {
                // Any other source throws an Error, which nothing in this class catches.
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多活动码..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载活动码..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<OneGetEquityInfo> result,
                             Exception exception, SocketApiResponse.SARespFrom from) {

            // First-page loading status is settled before the staleness check, so the loading
            // layout leaves its spinner even if a newer request has started. A failure only shows
            // the failed screen when there is no earlier content to keep.
            if (pageNo == 1) {
                if (exception == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    if (mAdapter.isEmpty()) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            }
            // Drops responses for a page that is no longer current, for example page 2 ending
            // after a refresh moved the cursor back to 1, so old data never enters the grid.
            if (mSearchOptions.mPageSize != pageSize || mSearchOptions.mPageNo != pageNo) {
                return;
            }
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            // A missing response or entity leaves page null, which the else branch treats as a
            // failed load.
            OneGetEquityInfo page = null;
            if (result != null && result.getEntity() != null) {
                page = result.getEntity().result;
            }
            try {
                if (page != null) {
                    // parseInt throws on a non-numeric count before the grid is touched; the catch
                    // below then rolls back the page just like a null page.
                    mSearchOptions.setTotalSize(Integer.parseInt(page.num), pageNo, pageSize);
                    if (!EmptyUtil.isEmpty(page.buyTime)) {
                        createTime.setText("参与时间：" + DateUtil.strFormatTimeStr(page.buyTime));
                    }
                    num.setText("参与人次：" + page.num);
                    // Page 1 replaces the grid's contents, while later pages append to it.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    List<String> list = page.luckNumStr;
                    int size = 0;
                    if (list != null) {
                        size = list.size();
                    }
                    if (size > 0) {
                        mAdapter.addAll(list);
                    } else {
                        // An empty page adds nothing and only tells the user that loading has
                        // finished.
                        Toast.makeText(OneYuanNumberDetailActivity.this, "活动码加载完成", Toast.LENGTH_LONG).show();
                    }
                }else {
                    // Rolls the cursor back so the next load-more asks for the same page again;
                    // for example, a failed page 3 leaves mPageNo at 2, and loadNextPage then
                    // requests 3.
                    if (pageNo > 1) {
                        mSearchOptions.mPageNo = pageNo - 1;
                    }
                    Toast.makeText(OneYuanNumberDetailActivity.this, "活动码加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (pageNo > 1) {
                    mSearchOptions.mPageNo = pageNo - 1;
                }
                Toast.makeText(OneYuanNumberDetailActivity.this, "活动码加载失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多活动码");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        /**
         * Does nothing unless the application-wide flag allows the tip. It starts the slide-in
         * only when the tip is hidden and not already running that animation, so repeated progress
         * events do not restart it.
         */
        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) getContext().getApplication();
            if (!main.mIsShowRefreshTip) {
                return;
            }

            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE) {
                if (mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                    mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
                }
            }
        }

        /**
         * Runs the slide-out only from the visible state and only once. The view becomes GONE when
         * that animation ends.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE) {
                return;
            }

            if (mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载活动码");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float diff, float max) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }

        /**
         * Shows each code string as one grid cell. Items come from addAll in onApiEnd.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<String> {

            public ListContentAdapter() {
                super(OneYuanNumberDetailActivity.this, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each position is passed to the swipe wrapper before the cell is bound, so it can
                // track how far the grid has been scrolled.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);

                String item = getItem(position);
                Holder holder;
                // Uses the standard view-holder pattern: new cells get inflated and tagged with a
                // Holder, and recycled cells reuse the tagged Holder to skip the lookup.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.activity_one_money_number_detail_grid_item, parent,
                            false);
                    holder = new Holder();

                    holder.text = (TextView) findViewByID(convertView, R.id.text);

                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                holder.text.setText(item);

                return convertView;
            }

            class Holder {

                TextView text;
            }
        }
    }

    /**
     * A single-use request callback that ties one API call to the page size and number it asked
     * for. Through a static tag, only the most recently constructed loader reports itself as
     * available.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback
            <OneGetEquityInfo>
            implements Available {

        /**
         * Weak references keep a pending request from holding the activity or its listener in
         * memory after they are gone.
         */
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<OneYuanNumberDetailActivity> mActivityRef;

        /**
         * Every constructor overwrites the static mLoadTag with its own private tag, so building a
         * new loader makes every older one unavailable.
         */
        private final Object mLoadTagPrivate;
        private static Object mLoadTag;
        private MainData mData = (MainData) MainData.getInstance();
        private boolean mHasExecute;

        private int mPageSize = -1;
        private int mPageNo = -1;

        public HouseListLoader(OnHouseListLoadListener listener, OneYuanNumberDetailActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<OneYuanNumberDetailActivity>(activity);
        }

        /**
         * Returns true only for the newest loader whose activity is still available and whose
         * listener is still reachable; the base callback can use this to skip stale or orphaned
         * results.
         */
        @Override
        public boolean isAvailable() {

            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            OneYuanNumberDetailActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable()) {
                return false;
            }
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener == null) {
                return false;
            }
            return true;
        }

        /**
         * Throws if called twice. It records the page first, so every callback can report which
         * page it belongs to.
         */
        public void load(int pageSize, int pageNo, SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            } else {
                mHasExecute = true;
            }
            mPageSize = pageSize;
            mPageNo = pageNo;

            OneMoneyNumberApi api = new OneMoneyNumberApi(this, 4038);
            api.setPage(mPageNo);
            api.setPageSize(mPageSize);
            // Prefers the user id passed in the intent and falls back to the logged-in user's id
            // when that extra is empty or null. The activity reference is assumed to be live here,
            // since load runs right after construction.
            if(!EmptyUtil.isEmpty(mActivityRef.get().mUserId)){
                api.setmUserId(mActivityRef.get().mUserId);
            }else{
                api.setmUserId(mData.getUserData().getLoginUser(false).userId);
            }
            api.setmPeriodId(mActivityRef.get().mPeriodId);
            api.setId(mActivityRef.get().mRecordId);
            api.setOrderNo(mActivityRef.get().mOrderon);
            api.execute(this);
        }

        /**
         * These three overrides forward to the listener with the stored page size and number, and
         * do nothing if the listener has already been collected.
         */
        @Override
        protected void onShowLoading(ApiResponse<OneGetEquityInfo> result, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<OneGetEquityInfo> result, ProgressInfo
                progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo,
                        exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<OneGetEquityInfo> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }

        /**
         * Implemented by SearchOptions. Each event carries the page size and number the request
         * was made for, so receivers can ignore responses that are out of date.
         */
        public interface OnHouseListLoadListener {

            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<OneGetEquityInfo> result,
                                            Exception exception,
                                            SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<OneGetEquityInfo> result,
                                             ProgressInfo progressInfo, Exception exception,
                                             SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<OneGetEquityInfo> result,
                                        Exception exception,
                                        SocketApiResponse.SARespFrom from);
        }
    }

}
