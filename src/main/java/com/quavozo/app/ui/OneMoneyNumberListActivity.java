/*
 * Shows a paged list of the participation records for one period, either the current user's or the
 * winner's when a user id is passed in. `SearchOptions` holds the paging state and starts each
 * request through a new `HouseListLoader`. The loader sends the period, page number, page size and
 * user id to the API and relays its loading, progress and end callbacks back through
 * `SearchOptions` to `ListContent`. `ListContent` drives the slide-in tip text, the swipe-refresh
 * and load-more state, and the adapter contents. Only the most recently created loader stays
 * available, because each new one takes over a shared static tag.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneMoneyNumberDetailApi;
import com.quavozo.app.api.impl.entity.OneGetEquityInfo;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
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

public class OneMoneyNumberListActivity extends SupportActivity {

    @Override
    protected void onCreateSupport(final Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_one_money_number_list);

        // The extras must be read before `ListContent` is built, because its constructor uses the
        // period id, user number and user id for the header text.
        mPeriodId = getIntent().getIntExtra("extra_periodId", 0);
        mUserNumber = getIntent().getIntExtra("number", 0);
        mUserId = getIntent().getStringExtra("user_message_id");
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("查看活动码");
        mSupportSumbit = (TextView) findViewByID(R.id.supportBarNext);
        mSupportSumbit.setVisibility(View.GONE);

        // The retry listener refers to `mListContent` before it is assigned. This works because
        // `retry` can only run after `onCreateSupport` has finished.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });
        // `ListContent` has to exist before `loadFirstPage` runs, since `loadFirstPage` checks
        // `mListContent.mAdapter` and the callbacks forward into `mListContent`.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();
    }

    /**
     * Cuts everything from the last '.' onward, so "12:30:45.123" becomes "12:30:45". A string
     * with no dot is returned unchanged.
     */
    private String getFormatTime(String str) {
        int index = str.lastIndexOf(".");
        if (index >= 0) {
            return str.substring(0, index);
        } else {
            return str;
        }
    }

    /**
     * Owns the list, its header and the tip above the list. It receives the forwarded API
     * callbacks and answers pull-to-refresh and load-more gestures by calling back into
     * `mSearchOptions`.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
        /**
         * This is a field initializer, so the tip view is looked up as soon as a `ListContent` is
         * constructed. That happens after `setContentView`.
         */
        private TextView mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        private View mHeadView;
        private TextView mPid;
        private TextView mTitle;
        private TextView mCanyuNum;

        public ListContent() {
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(OneMoneyNumberListActivity.this, R.anim.slide_from_up_self100);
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

            // The tip is only hidden once the slide-up animation has ended, in `onAnimationEnd`
            // below. Until then it stays `VISIBLE`, so `ensureRefreshTipHiding` checks the
            // attached animation to avoid restarting it.
            mAnimRefreshHide = AnimationUtils.loadAnimation(OneMoneyNumberListActivity.this, R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) SupportActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = (ListView) SupportActivity.findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            mSwipeAdapter = new SwipeAdapter<>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);

            mHeadView = LayoutInflater.from(getContext()).inflate(R.layout.activity_one_money_number_detail_head, null);
            mPid = (TextView) SupportActivity.findViewByID(mHeadView, R.id.pid);
            // The header is built once, from the intent values. Its wording changes afterwards
            // only if the activity is recreated.
            mPid.setText("【第" + OneMoneyUtil.getOneMoneyNumString(mPeriodId) + "期】");
            mTitle = (TextView) SupportActivity.findViewByID(mHeadView, R.id.title);
            mCanyuNum = (TextView) SupportActivity.findViewByID(mHeadView, R.id.canyu_num);
            // An empty user id means the list shows the logged-in user's own records. Any other id
            // switches the header to the winner wording and adds the title line.
            if (EmptyUtil.isEmpty(mUserId)) {
                mCanyuNum.setText("您本期共参与" + mUserNumber + "人次");
            } else {
                mCanyuNum.setText("获奖者本期共参与" + mUserNumber + "人次");
                mTitle.setText("以下信息是获奖者本期的参与记录");
            }
            // The header has to be added before `setAdapter` so that it takes position 0 and
            // shifts item positions by one in `onItemClick`.
            mList.addHeaderView(mHeadView);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }


        /**
         * Picks the first-page text or the load-more text from `pageNo` and slides the tip in. The
         * response and exception are not used here.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<OneGetEquityInfo>> response, Exception e, SocketApiResponse.SARespFrom from) {
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多活动码...");
            } else {
                mSupportBarRefreshTip.setText("正在加载活动码...");
            }
            ensureRefreshTipShowing();
        }

        /**
         * Maps the two transfer phases onto one 0–100 scale. Request progress fills 0–50 and
         * response progress fills 50–100; for example, response at 40% gives 40/2+50 = 70. Any
         * other phase throws.
         */
        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<OneGetEquityInfo>> response, ProgressInfo _pi, Exception e, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) _pi;
            int progress = pi.getProgressPercentInt();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress /= 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = progress / 2 + 50;
            } else {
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

        /**
         * Handles the end of a page request. It sets the loading overlay for page 1, then merges
         * the page into the adapter only when the callback still matches the current page. On
         * failure it rolls the page number back.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<OneGetEquityInfo>> response, Exception ex, SocketApiResponse.SARespFrom from) {

            // A failed first page only shows the failed overlay when there are no rows yet. A
            // failed refresh therefore leaves the previous list on screen.
            if (pageNo == 1) {
                if (ex == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    if (mAdapter.isEmpty()) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            }
            // The check on 10 matches `SearchOptions.mPageSize`. Comparing `pageNo` with
            // `mSearchOptions.mPageNo` drops the end of a request that a later page request has
            // already replaced.
            if (10 == pageSize
                    && mSearchOptions.mPageNo == pageNo) {
                mSupportBarRefreshTip.setText("加载结束");
                mRefreshLayout.setRefreshing(false);
                mSwipeAdapter.setMoreLoading(false);
                ensureRefreshTipHiding();

                Page<OneGetEquityInfo> result = null;
                if (response != null && response.getEntity() != null) {
                    result = response.getEntity().result;
                }
                try {
                    if (result != null) {
                        // `sum` is parsed as text. A non-numeric value throws, and so does a page
                        // mismatch in `setTotalSize`; the catch below handles both the same way as
                        // an empty result.
                        mSearchOptions.setTotalSize(Integer.parseInt(result.sum), pageNo, pageSize);
                        // Page 1 replaces the rows, while later pages append. The clear happens
                        // only after a usable result arrives, so a failed refresh keeps the old
                        // rows.
                        if (pageNo <= 1) {
                            mAdapter.clear();
                        }
                        List<OneGetEquityInfo> list = result.list;
                        int extractLength = 0;
                        if (list != null) {
                            extractLength = list.size();
                        }
                        if (extractLength > 0) {
                            mAdapter.addAll(list);
                        } else {
                            if (pageNo > 1) {
                                Toast.makeText(OneMoneyNumberListActivity.this, "没有找到更多活动码", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(OneMoneyNumberListActivity.this, "该条件下没找到活动码！！！", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // Stepping `mPageNo` back makes the next `loadNextPage` ask for the same
                        // page again instead of skipping it. Page 1 has nothing to roll back to.
                        if (pageNo > 1) {
                            mSearchOptions.mPageNo = pageNo - 1;
                        }
                        Toast.makeText(OneMoneyNumberListActivity.this, "活动码加载失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (pageNo > 1) {
                        mSearchOptions.mPageNo = pageNo - 1;
                    }
                    Toast.makeText(OneMoneyNumberListActivity.this, "活动码加载失败", Toast.LENGTH_LONG).show();
                }

            }
        }

        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多活动码");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        /**
         * Shows the tip only when the application-wide `mIsShowRefreshTip` flag is set. It does
         * nothing if the tip is already visible or the slide-in is already attached, so repeated
         * progress updates do not restart the animation.
         */
        private void ensureRefreshTipShowing() {
            MainApplication main = ((MainApplication) getContext().getApplication());
            if (main.mIsShowRefreshTip
                    && mSupportBarRefreshTip.getVisibility() != View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        /**
         * Only a visible tip is animated out. The view becomes `GONE` in the hide animation's end
         * callback.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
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

        private class ListContentAdapter extends ArrayAdapterSupport<OneGetEquityInfo> {

            public ListContentAdapter() {
                super(OneMoneyNumberListActivity.this, 0);
            }

            /**
             * Binds one record: its time, its count and a fresh grid of its codes. It shows the
             * "more" view when the count is over 40, and that view opens the detail screen for the
             * record.
             */
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                final OneGetEquityInfo item = getItem(position);
                Holder holder;
                // A recycled row reuses the `Holder` stored as its tag, so the view lookups only
                // run when a row is first inflated.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.activity_one_money_number_list_item, parent, false);
                    holder = new Holder();
                    holder.createTime = (TextView) findViewByID(convertView, R.id.buyTime);
                    holder.num = (TextView) findViewByID(convertView, R.id.num);
                    holder.gridView = (GridView) findViewByID(convertView, R.id.grid);
                    holder.more = findViewByID(convertView, R.id.more);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                holder.createTime.setText("参与时间:" + DateUtil.strFormatTimeStr(item.buyTime));
                holder.num.setText("参与人次:" + item.num);
                // A new `GridAdapter` is attached on every bind, so a recycled row never shows
                // codes left over from an earlier item.
                GridAdapter adapter = new GridAdapter(getContext());
                holder.gridView.setAdapter(adapter);
                if (!EmptyUtil.isEmpty(item.luckNumStr))
                    adapter.addAll(item.luckNumStr);
                // `num` is parsed on every bind. A value such as "41" shows the "more" view, while
                // "40" hides it; a non-numeric value throws out of `getView`.
                if (Integer.parseInt(item.num) > 40) {
                    holder.more.setVisibility(View.VISIBLE);
                } else {
                    holder.more.setVisibility(View.GONE);
                }
                holder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen gets the period and record ids as strings, unlike the
                        // int extra this activity reads. It also gets the same user id, so it
                        // looks up the same person's records.
                        Intent intent = new Intent(getContext(), OneMoneyNumberDetailActivity.class);
                        intent.putExtra("extra_periodId", mPeriodId + "");
                        intent.putExtra("extra_recordId", item.id + "");
                        intent.putExtra("user_message_id", mUserId);
                        startActivity(intent);
                    }
                });
                return convertView;
            }

            class Holder {
                TextView createTime;//参与时间
                TextView num;//参与人次
                GridView gridView;//活动码
                View more;
            }

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }

    /**
     * Holds the paging state that all requests share: a fixed page size of 10, the page currently
     * requested, and the page count, where -1 means unknown. It starts loads and relays the loader
     * callbacks to `mListContent`.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {
        private final int mPageSize = 10;
        private int mPageNo = 1;
        private int mPageCount = -1;

        private SearchOptions() {
        }

        /**
         * Accepts the total only for the page and size that are current; otherwise it throws. The
         * page count is rounded up: 25 records give 25/10+1 = 3 pages and 20 give exactly 2. More
         * pages exist while the count exceeds `mPageNo`.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != mPageSize)
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            boolean hasMore = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMore);
        }

        /**
         * The count is reset before loading, so a load-more during a refresh is refused until the
         * new total arrives. The full-screen loading state is shown only over an empty list.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
            if (mListContent.mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        /**
         * `mPageNo` is updated before the request starts, so `onApiEnd` can recognise this page's
         * end by matching the page number.
         */
        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        /**
         * Refuses to go further when the total is unknown (-1) or the last page has already been
         * requested. For example, with 3 pages and `mPageNo` at 3, it logs and shows the
         * all-loaded toast.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0
                    && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(OneMoneyNumberListActivity.this, "已加载完所有活动码", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * A new loader is created for each request because a loader can run only once.
         * Constructing it also makes every earlier loader report itself unavailable.
         */
        private synchronized void loadData() {
            HouseListLoader loader = new HouseListLoader(this, OneMoneyNumberListActivity.this);
            loader.load(mPageSize, mPageNo, this);
        }

        /**
         * Restarts paging from page 1, the same path a refresh takes.
         */
        private void notifyOptionsChanged() {
            loadFirstPage();
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<OneGetEquityInfo>> response, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null)
                e.printStackTrace();
            mListContent.onApiLoading(pageSize, pageNo, response, e, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<OneGetEquityInfo>> response, ProgressInfo _pi, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null)
                e.printStackTrace();
            mListContent.onApiProgress(pageSize, pageNo, response, _pi, e, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<OneGetEquityInfo>> response, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null)
                e.printStackTrace();
            mListContent.onApiEnd(pageSize, pageNo, response, e, from);
        }
    }

    private SearchOptions mSearchOptions;

    /**
     * Makes one API request for one page and forwards its UI callbacks with the page size and
     * number it was started with. It is static and holds the activity and listener only weakly, so
     * a pending request does not keep them reachable.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<OneGetEquityInfo>> implements Available {
        private MainData mData = (MainData) MainData.getInstance();
        private int mPageSize = -1;
        private int mPageNo = -1;
        private WeakReference<OneMoneyNumberListActivity> mActivityRef;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private boolean mHasExecute;
        /**
         * The static tag is shared by all loaders and always points to the newest one's private
         * tag. Any older loader whose tag no longer matches reports unavailable.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;

        public HouseListLoader(OnHouseListLoadListener onHouseListLoadListener, OneMoneyNumberListActivity activity) {
            // The value 7 is passed to the base class's `setFlagShow`. The base class decides what
            // it selects.
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<>(onHouseListLoadListener);
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            OneMoneyNumberListActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mListenerRef.get() != null;
        }

        /**
         * The loader is single-use: a second call throws. The page size and number are stored
         * first so that every later callback reports the request they belong to.
         */
        public void load(int pageSize, int pageNo, SearchOptions options) {
            if (mHasExecute)
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            OneMoneyNumberDetailApi api = new OneMoneyNumberDetailApi(this);
            // The API receives the page number as `start` and the page size as `rows`, both as
            // strings.
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            // The activity is read through the weak reference without a null check. That relies on
            // `load` running straight after construction, from the activity's own `SearchOptions`.
            api.setPeriodId(mActivityRef.get().mPeriodId + "");
            // A user id passed in the intent takes precedence. Otherwise the logged-in user's id
            // from `MainData` is sent.
            if (!EmptyUtil.isEmpty(mActivityRef.get().mUserId)) {
                api.setUserId(mActivityRef.get().mUserId);
            } else {
                api.setUserId(mData.getUserData().getLoginUser(false).userId);
            }
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<OneGetEquityInfo>> response, Exception e, SocketApiResponse.SARespFrom from) {
            // If the listener has already been collected, the callback is dropped silently. The
            // same holds for the two callbacks below.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, response, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<OneGetEquityInfo>> response, ProgressInfo _pi, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, response, _pi, e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<OneGetEquityInfo>> response, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, response, e, from);
            }
        }

        /**
         * Implemented by `SearchOptions`. Each method receives the request's page size and number
         * along with the API callback arguments.
         */
        public static interface OnHouseListLoadListener {
            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<OneGetEquityInfo>> response, Exception e, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<OneGetEquityInfo>> response, ProgressInfo _pi, Exception e, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<OneGetEquityInfo>> response, Exception e, SocketApiResponse.SARespFrom from);
        }
    }

    private MainData mData = (MainData) MainData.getInstance();
    private int mPeriodId;
    private int mUserNumber;
    private SupportBar mSupportBar;
    private LoadingLayout mLoadingLayout;
    private TextView mSupportSumbit;
    private ListContent mListContent;
    private String mUserId;

    /**
     * Launches this screen. The extra keys here must match those read in `onCreateSupport`.
     * Passing an empty or null `userId` shows the logged-in user's own records.
     */
    public static void open(Context context, int periodId, int number, String userId) {
        Intent intent = new Intent(context, OneMoneyNumberListActivity.class);
        intent.putExtra("extra_periodId", periodId);
        intent.putExtra("number", number);
        intent.putExtra("user_message_id", userId);
        context.startActivity(intent);
    }

    /**
     * 活动码适配器部分
     */
    public static class GridAdapter extends ArrayAdapterSupport<String> {

        /**
         * Fills one grid cell per code string. It is static, so it can be created with any
         * context, as `ListContentAdapter.getView` does for each row.
         */
        public GridAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            String textStr = getItem(position);
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_one_money_number_detail_grid_item, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) findViewByID(convertView, R.id.text);
                // The holder is stored under the `R.id.text` key instead of the plain tag, and is
                // read back with the same key on reuse.
                convertView.setTag(R.id.text, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.text);
            }
            holder.text.setText(textStr);
            return convertView;
        }

        class ViewHolder {
            TextView text;
        }
    }
}
