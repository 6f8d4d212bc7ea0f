/*
 * Loads the signed-in user's rental treasure records page by page into a swipe-refreshable list
 * and shows loading, progress, empty and failed states. The manager builds a ListContent, which
 * binds the views and adapter, and a SearchOptions, which tracks paging. Each page request creates
 * a new ListContentLoader that calls UserRentalTreasureListApi. The loader forwards its loading,
 * progress and end callbacks to SearchOptions, which passes them to ListContent. When a page ends,
 * ListContent reports the total back to SearchOptions, which works out the page count and whether
 * load-more stays enabled.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.UserRentalTreasureListApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.RentalTreasure;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.UserRentalTreasureIncomeListActivity;
import com.quavozo.app.ui.UserRentalTreasureListActivity;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Keeps the activity and the two helpers it drives; callers only need the constructor and
 * loadFirstPage.
 */
public class UserRentalTreasureManager {
    private UserRentalTreasureListActivity mActivity;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;

    private MainData mData = (MainData) MainData.getInstance();

    public UserRentalTreasureManager(UserRentalTreasureListActivity activity) {
        mActivity = activity;
        // mActivity must be set before this line, because ListContent's field initializer and
        // constructor look up views through it.
        mListContent = new UserRentalTreasureManager.ListContent();
        mSearchOptions = new UserRentalTreasureManager.SearchOptions();

    }

    /**
     * Starts or restarts paging at page 1; list refresh and the loading layout's retry reach the
     * same SearchOptions method.
     */
    public void loadFirstPage() {
        mSearchOptions.loadFirstPage();
    }



    /**
     * Holds the paging state and turns loader callbacks into ListContent calls. The load methods
     * are synchronized on this instance, so a page change and its request happen together.
     */
    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {
        private final int mPageSize = 10;
        /**
         * Page currently requested, starting at 1; a response is only accepted by setTotalSize
         * when it matches this value.
         */
        private int mPageNo = 1;

        /**
         * Number of pages, or -1 while unknown; it stays -1 until the first successful response,
         * and loadNextPage refuses to page while it is not positive.
         */
        private int mPageCount = -1;

        /**
         * Rounds the total up to whole pages and enables or disables load-more; for example 25
         * records at 10 per page gives 3 pages, and 0 records gives 0 pages, so load-more is off.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            // A response for a page other than the one now requested is rejected; the exception is
            // caught in onApiEnd, which then reports a load failure.
            if (pageNo != mPageNo
                    || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo
                        + ",mPageSize:" + mPageSize
                        + ", pageNo:" + pageNo
                        + ", pageSize:" + pageSize);
            }

            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }

            // With 3 pages and page 2 loaded this is true; after page 3 it is false.
            boolean hasMorePage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorePage);
        }

        //重新从第一页开始加载
        private synchronized void loadFirstPage() {
            // Forgets the old page count so loadNextPage cannot run until the new first page
            // reports its total.
            mPageCount = -1;
            loadPage(1);
        }

        /**
         * Records the page first, so callbacks and setTotalSize compare against the page actually
         * requested.
         */
        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        //加载更多
        private synchronized void loadNextPage() {
            // Only pages forward once a total is known and the last page has not been reached;
            // otherwise it logs the state and tells the user that everything is loaded.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s",
                        mPageCount, mPageNo, mPageSize);
                Toast.makeText(mActivity, "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // A fresh loader each time, because a loader may run only once and creating one marks
            // every older loader as unavailable.
            ListContentLoader listLoader = new ListContentLoader(this, mActivity);
            listLoader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(true).userId);
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo,
                                               ApiResponse<Page<RentalTreasure>> apiResp, Exception exp, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exp != null) {
                exp.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, apiResp, exp, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                                ApiResponse<Page<RentalTreasure>> apiResp,
                                                ProgressInfo progressInfo, Exception exp, SocketApiResponse.SARespFrom from) {

            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);

            if (exp != null) {
                exp.printStackTrace();
            }

            mListContent.onApiProgress(pageSize, pageNo, apiResp, progressInfo, exp, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                           ApiResponse<Page<RentalTreasure>> apiResp, Exception exp, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exp != null) {
                mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                exp.printStackTrace();
            }
            // Marks loading as done before onApiEnd runs; onApiEnd may then switch the layout to
            // empty or failed.
            mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            mListContent.onApiEnd(pageSize, pageNo, apiResp, exp, from);
        }
    }

    /**
     * Runs one list request and relays its callbacks, tagged with the page size and number it was
     * started with, to a weakly held listener.
     */
    private static class ListContentLoader
            extends ApiRequestSocketUiCallback.UiCallback<Page<RentalTreasure>> implements Available {
        /**
         * Receives the three display stages of a request; pageSize and pageNo are the values
         * passed to load, not values read from the response.
         */
        public static interface OnHouseListLoadListener {
            public void onHouseListLoadShowLoading(int pageSize, int pageNo,
                                                   ApiResponse<Page<RentalTreasure>> apiResp,
                                                   Exception exp, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                                    ApiResponse<Page<RentalTreasure>> apiResp,
                                                    ProgressInfo progressInfo, Exception exp, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                               ApiResponse<Page<RentalTreasure>> apiResp,
                                               Exception exp, SocketApiResponse.SARespFrom from);
        }

        private final Object mLoadTagPrivate;
        /**
         * Shared by every loader: each constructor overwrites it with its own tag, so only the
         * most recently created loader matches.
         */
        private static Object mLoadTag;

        private int mPageSize = -1;
        private int mPageNo = -1;

        /**
         * Set by the first load call; a second call throws, so each instance serves exactly one
         * request.
         */
        private boolean mHasExecute;

        /**
         * Weak references, so a pending request does not keep the listener or activity in memory;
         * if either is gone, the callbacks are skipped.
         */
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<UserRentalTreasureListActivity> mActivityRef;

        public ListContentLoader(OnHouseListLoadListener listener, UserRentalTreasureListActivity activity) {
            super();

            // show loading, progress and end callbacks
            setFlagShow(7);

            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;

            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        /**
         * True only for the newest loader, and only while its activity exists and reports itself
         * available and the listener is still held.
         */
        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (mLoadTag == mLoadTagPrivate) {
                UserRentalTreasureListActivity activity = mActivityRef.get();
                if (activity != null
                        && activity.isAvailable()
                        && mListenerRef.get() != null) {
                    available = true;
                }
            }
            return available;
        }

        /**
         * Sends the page number as the start value and the page size as the row count, for example
         * start "2" and rows "10" for the second page.
         */
        public void load(int pageSize, int pageNo, String userId) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

            UserRentalTreasureListApi api = new UserRentalTreasureListApi(this);
            api.setUserId(userId);
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.execute(this);
        }

        /**
         * Each relay reads the weak listener again, so callbacks that arrive after the listener is
         * collected do nothing.
         */
        @Override
        protected void onShowLoading(ApiResponse<Page<RentalTreasure>> apiResp, Exception exp, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, apiResp, exp, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<RentalTreasure>> apiResp, ProgressInfo progressInfo, Exception exp, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, apiResp, progressInfo, exp, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<RentalTreasure>> apiResp, Exception exp, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, apiResp, exp, from);
            }
        }
    }

    /**
     * Owns the list views, the refresh tip bar and the adapters; it reacts to pull-to-refresh,
     * load-more and the three API stages.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        /**
         * Looked up while the object is being built, so the activity's layout must already be set
         * when the manager is constructed.
         */
        private final LoadingLayout mLoadingLayout = (LoadingLayout) mActivity.findViewByID(R.id.loading_layout);
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;

        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        public ListContent() {
            // Retry after a failure reloads from page 1 through the same path as pull-to-refresh.
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    onRefresh();
                }
            });
            mSupportBarRefreshTip = (TextView) mActivity.findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = android.view.animation.AnimationUtils.loadAnimation(mActivity.getContext(),
                    R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = android.view.animation.AnimationUtils.loadAnimation(mActivity.getContext(),
                    R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                // The tip is hidden only when the hide animation finishes; ensureRefreshTipHiding
                // starts the animation but does not change visibility itself.
                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

            mListContent = (FrameLayout) mActivity.findViewByID(R.id.listContent);
            // The refresh layout and list are looked up inside their parent views rather than in
            // the whole activity.
            mRefreshLayout = (SwipeRefreshLayout) UserRentalTreasureListActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) UserRentalTreasureListActivity.findViewByID(mRefreshLayout, R.id.listView);
            mAdapter = new ListContentAdapter(mActivity);
            mSwipeAdapter = new SwipeAdapter<>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            // The ListView is given the plain adapter; the swipe adapter wraps it and is told
            // about rows from getView.
            mList.setAdapter(mAdapter);
        }

        /**
         * The tip text depends on whether this is the first page or a later one.
         */
        public void onApiLoading(int pageSize, int pageNo,
                                 ApiResponse<Page<RentalTreasure>> apiResp, Exception exp, SocketApiResponse.SARespFrom from) {
            if (null != mLoadingLayout) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo,
                                  ApiResponse<Page<RentalTreasure>> apiResp,
                                  ProgressInfo progressInfo,
                                  Exception exp, SocketApiResponse.SARespFrom from) {

            // The progress must be a SocketApiProgressInfo; any other type would fail this cast.
            SocketApiProgressInfo saProgress = (SocketApiProgressInfo) progressInfo;
            int progress = saProgress.getProgressPercentInt();

            // Request and response each take half of the bar: request 60% shows 30%, and response
            // 40% shows 20 + 50 = 70%.
            if (saProgress.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress /= 2;
            } else if (saProgress.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress /= 2;
                progress += 50;
            } else {
                throw new IllegalAccessError("error progress from " + saProgress.getFrom());
            }

            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息..." + progress + "%");
            }

            ensureRefreshTipShowing();
        }

        /**
         * Called from setTotalSize, so load-more follows the page count of the latest accepted
         * response.
         */
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * Stops both spinners and hides the tip first, so they are reset whichever branch follows.
         */
        public void onApiEnd(int pageSize, int pageNo,
                             ApiResponse<Page<RentalTreasure>> apiResp, Exception exp, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            Page<RentalTreasure> page = null;
            // Without a response or an entity, page stays null and the failure branch runs.
            if(apiResp != null && apiResp.getEntity() != null){
                page = apiResp.getEntity().result;
            }

            try {
                if (page != null) {
                    // A sum that is not a number, or a response for a page that is no longer
                    // current, throws here and ends in the failure path after the catch.
                    mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);
                    // The first page replaces the list, so a refresh does not keep old rows; later
                    // pages are appended.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }

                    List<RentalTreasure> list = page.list;
                    int  size = 0;
                    if(list != null){
                        size =  list.size();
                    }
                    // Rows were added, so the method stops here and leaves the loading status as
                    // it was set before this call.
                    if (size > 0) {
                        mAdapter.addAll(list);
                        Toast.makeText(mActivity.getContext(), "成功加载" + size + "条记录", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // An empty later page leaves the rows already shown in place and only shows a
                    // message.
                    if (pageNo > 1) {
                        Toast.makeText(mActivity.getContext(), "没有找到更多记录", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // An empty first page switches the layout to its empty state with a message.
                    Toast.makeText(mActivity.getContext(), "没有找到记录", Toast.LENGTH_SHORT).show();
                    if(null != mLoadingLayout){
                        mLoadingLayout.setEmptyInfo("您还没有投资记录哦~");
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                    }

                    return;
                }else{
                    // A null page is treated as a failure.
                    Toast.makeText(mActivity.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    if(null != mLoadingLayout){
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only when the try block threw; the failure is shown the same way as a null
            // page.
            Toast.makeText(mActivity.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            if(null != mLoadingLayout){
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        }

        /**
         * Triggered by the swipe adapter; the tip shows at once, and loadNextPage may still refuse
         * if no further page exists.
         */
        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多信息");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        /**
         * Does nothing unless the application setting is on. It also skips a tip that is already
         * visible or already has the show animation attached, so repeated calls do not restart it.
         */
        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) mActivity.getApplication();
            if (main.mIsShowRefreshTip) {
                // Visibility is set before the animation starts, so the slide-in is visible.
                if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE
                        && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                    mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
                }
            }
        }

        /**
         * Only starts the hide animation for a visible tip that is not already hiding; the hide
         * listener sets GONE when it ends.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        /**
         * Restarts at page 1; called for pull-to-refresh and from the loading layout's retry.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载信息");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        /**
         * While dragging, the tip asks the user to pull to refresh; the drag amounts are not used.
         */
        @Override
        public void onDrag(float diff, float max) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        /**
         * A cancelled drag only hides the tip, and no request is made.
         */
        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * Binds RentalTreasure rows through a view holder and opens the income list for rows that
         * have income.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<RentalTreasure> {
            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every row request is reported to the swipe adapter before the row is bound,
                // because the ListView itself only holds this adapter.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);

                final RentalTreasure item = getItem(position);

                ViewHolder viewHolder;
                // A new row inflates the layout and stores its text views in a holder tag, and a
                // recycled row reuses that holder.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_rental_treasure_listview_item, null);
                    viewHolder.type = (TextView) findViewByID(convertView, R.id.type);
                    viewHolder.periodId = (TextView) findViewByID(convertView, R.id.periodId);
                    viewHolder.amount = (TextView) findViewByID(convertView, R.id.amount);
                    viewHolder.selectBtn = (TextView) findViewByID(convertView, R.id.selectBtn);
                    viewHolder.hasIncome = (TextView) findViewByID(convertView, R.id.hasIncome);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.type.setText(getType(item));
                viewHolder.periodId.setText("第" + OneMoneyUtil.getOneMoneyNumString(item.periodId) + "期");
                viewHolder.amount.setText(mActivity.getString(R.string.user_rental_list_amount, item.amount));
                viewHolder.hasIncome.setText("￥" + item.hasIncome);
                // The listener is set again on every bind, so a recycled row opens the item it now
                // shows and not the one it held before.
                viewHolder.selectBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Zero or negative income blocks opening the income list and shows a
                        // message instead.
                        if (item.hasIncome <= 0) {
                            ToastUtil.showLong("没有到收益结算期，还不能查看");
                            return;
                        }
                        UserRentalTreasureIncomeListActivity.open(mActivity, item.type, item.periodId);
                    }
                });

                return convertView;
            }

            /**
             * Maps type 1, 2 and 3 to plan labels; any other value keeps the default label.
             */
            private String getType(RentalTreasure item) {
                String typeStr = "-计划";
                switch (item.type) {
                    case 1:
                        typeStr = "A计划";
                        break;
                    case 2:
                        typeStr = "B计划";
                        break;
                    case 3:
                        typeStr = "C计划";
                        break;
                }

                return typeStr;
            }

            /**
             * Caches the row's text views so a recycled row does not look them up again.
             */
            class ViewHolder {
                private TextView type;
                private TextView periodId;
                private TextView amount;
                private TextView hasIncome;
                private TextView selectBtn;
            }

        }
    }
}
