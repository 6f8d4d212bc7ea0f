/*
 * Shows a paged, pull-to-refresh list of one user's rental-treasure income records for a given
 * period and type inside the activity. A load starts at loadFirstPage and goes to SearchOptions,
 * which builds a one-shot ListContentLoader. The loader runs the list API, and its loading,
 * progress and end callbacks come back through SearchOptions into ListContent. ListContent updates
 * the sliding tip bar, the shared LoadingLayout and the row adapter. The two inner helpers reach
 * each other only through this outer instance, and the constructor looks up views, so the
 * activity's layout must already be set before it runs.
 */
package com.quavozo.app.util.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import com.quavozo.app.api.impl.UserRentalTreasureIncomeListApi;
import com.quavozo.app.api.impl.entity.UserRentalTreasure;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo.ProgressFrom;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.ui.UserRentalTreasureIncomeListActivity;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout.Status;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class UserRentalTreasureIncomeManager {
    /**
     * Shared app data; read only to get the logged-in user's id on each load.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private UserRentalTreasureIncomeListActivity mActivity;
    private String mPeriodId;
    private String mType;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;

    public UserRentalTreasureIncomeManager(UserRentalTreasureIncomeListActivity nActivity, String mPeriodId, String mType) {
        // The activity must be assigned before ListContent is built, because ListContent's field
        // initializer and constructor call mActivity.findViewByID.
        this.mActivity = nActivity;
        this.mPeriodId = mPeriodId;
        this.mType = mType;
        // ListContent is created before SearchOptions, so any load callback that reaches
        // SearchOptions already finds mListContent set.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
    }

    /**
     * Entry point for the first load. Nothing else starts a request, so the list stays empty until
     * this, a pull-to-refresh or a retry is triggered.
     */
    public void loadFirstPage() {
        mSearchOptions.loadFirstPage();
    }

    /**
     * A single-use request for one page. It forwards the three UI callbacks to a weakly held
     * listener, tagged with the page size and number it was started with.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<List<UserRentalTreasure>> implements Available {
        /**
         * Static and shared by every loader. Each constructor overwrites it, so only the most
         * recently created loader matches its own private tag.
         */
        private static Object mLoadTag;
        private WeakReference<UserRentalTreasureIncomeListActivity> mActivityRef;
        private final Object mLoadTagPrivate;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        /**
         * Guards load so that each loader instance can run at most once.
         */
        private boolean mHasExecute;
        private int mPageSize = -1;
        private int mPageNo = -1;

        public ListContentLoader(OnHouseListLoadListener onHouseListLoadListener,
                                 UserRentalTreasureIncomeListActivity UserRentalTreasureIncomeListActivity) {
            // Passes a fixed flag value to the callback base class.
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            // Registers this loader as the current one, which makes every earlier loader return
            // false from isAvailable.
            mLoadTag = mLoadTagPrivate;
            // The listener and activity are held weakly, so a pending request does not keep them
            // alive.
            mListenerRef = new WeakReference<OnHouseListLoadListener>(onHouseListLoadListener);
            mActivityRef = new WeakReference<UserRentalTreasureIncomeListActivity>(
                    UserRentalTreasureIncomeListActivity);
        }

        /**
         * Returns true only if three checks pass in order: this loader is still the latest one
         * created, the activity is still referenced and reports itself available, and the listener
         * has not been collected.
         */
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            UserRentalTreasureIncomeListActivity listActivity = mActivityRef.get();
            if (listActivity == null || !listActivity.isAvailable()) {
                return false;
            }
            if (mListenerRef.get() == null) {
                return false;
            }
            return true;
        }

        /**
         * Records pageSize and pageNo only so they can be echoed back in the callbacks. The API
         * call itself is given just the user, period and type.
         */
        public void load(int pageSize, int pageNo, String userId, String periodId, String type) {
            if (mHasExecute) {
                // A second call on the same instance throws instead of sending another request.
                // Each page load needs a new loader.
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;

            mPageSize = pageSize;
            mPageNo = pageNo;

            UserRentalTreasureIncomeListApi api = new UserRentalTreasureIncomeListApi(this);
            api.setUserId(userId);
            api.setPeriodId(periodId);
            api.setType(type);
            api.execute(this);
        }

        /**
         * Each of the three callback overrides simply returns if the listener has already been
         * garbage-collected.
         */
        @Override
        protected void onShowLoading(ApiResponse<List<UserRentalTreasure>> entity, Exception exception, SARespFrom from) {
            OnHouseListLoadListener onHouseListLoadListener = mListenerRef.get();
            if (onHouseListLoadListener != null) {
                onHouseListLoadListener.onHouseListLoadShowLoading(mPageSize, mPageNo, entity, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<UserRentalTreasure>> entity, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            OnHouseListLoadListener onHouseListLoadListener = mListenerRef.get();
            if (onHouseListLoadListener != null) {
                onHouseListLoadListener.onHouseListLoadShowProgress(mPageSize, mPageNo, entity, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<UserRentalTreasure>> entity, Exception exception, SARespFrom from) {
            OnHouseListLoadListener onHouseListLoadListener = mListenerRef.get();
            if (onHouseListLoadListener != null) {
                onHouseListLoadListener.onHouseListLoadShowEnd(mPageSize, mPageNo, entity, exception, from);
            }
        }

        /**
         * Receives every load phase together with the page size and page number the request was
         * made for.
         */
        public interface OnHouseListLoadListener {
            public void onHouseListLoadShowLoading(int pageSize, int pageNo,
                                                   ApiResponse<List<UserRentalTreasure>> entity, Exception exception, SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                                    ApiResponse<List<UserRentalTreasure>> entity, ProgressInfo progressInfo, Exception exception,
                                                    SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<UserRentalTreasure>> entity,
                                               Exception exception, SARespFrom from);
        }
    }

    /**
     * Holds the paging state: a fixed page size, the current page number and a total page count.
     * The count is -1 until a total size has been applied.
     */
    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {
        private int mPageCount = -1;
        private final int mPageSize = 10;
        private int mPageNo = 1;

        private SearchOptions() {
        }

        /**
         * Takes the server's total record count and turns it into a page count using ceiling
         * division. For example, 25 records with a page size of 10 give 25/10 = 2, with remainder
         * 5, so the count is 3. On page 1 that means hasMore is true. A total of 0 gives 0 pages,
         * so hasMore is false.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            // Rejects a total that belongs to a different page or page size than the one currently
            // being tracked.
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo
                        + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }

            // compute pageCount
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }

            boolean hasMorePage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorePage);
        }

        /**
         * Resets the page count to -1, so loadNextPage refuses to go further until a total size is
         * applied again.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        /**
         * Moves forward only while the page count is known and greater than the current page. For
         * example, with a count of 3, page 2 moves to 3, but page 3 only logs and shows an "all
         * records loaded" toast.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount,
                        mPageNo, mPageSize);
                Toast.makeText(mActivity, "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Starting a new loader here makes any earlier, still-running loader unavailable through
         * the static tag. The current user id is read fresh on every call.
         */
        private synchronized void loadData() {
            ListContentLoader loader = new ListContentLoader(this, mActivity);
            loader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(true).userId, mPeriodId, mType);
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<UserRentalTreasure>> entity, Exception exception, SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, entity, exception, from);

        }


        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<UserRentalTreasure>> entity, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, entity, progressInfo, exception, from);
        }

        /**
         * Runs on the final phase of every request, whether or not an exception occurred, before
         * the list content processes the result.
         */
        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<UserRentalTreasure>> entity, Exception exception, SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                mListContent.mLoadingLayout.setLoadingStatus(Status.loading_failed);
                exception.printStackTrace();
            }
            mListContent.mLoadingLayout.setLoadingStatus(Status.loading_success);
            mListContent.onApiEnd(pageSize, pageNo, entity, exception, from);
        }
    }

    /**
     * Owns the views for the list screen: the swipe-refresh container, the list, its adapter, the
     * shared loading layout and the sliding tip bar. It also handles the refresh, drag and
     * load-more gestures.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        private SwipeRefreshLayout mRefreshLayout;
        private TextView mSupportBarRefreshTip;
        private FrameLayout mListContent;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        //全局的加载布局
        private final LoadingLayout mLoadingLayout = (LoadingLayout) mActivity.findViewByID(R.id.loading_layout);

        public ListContent() {
            //设置刷新按钮监听器
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    onRefresh();
                }
            });

            // The tip bar starts hidden. From then on, only ensureRefreshTipShowing makes it
            // visible, and only the hide animation's end handler makes it gone again.
            mSupportBarRefreshTip = (TextView) mActivity
                    .findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(mActivity.getContext(),
                    R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new AnimationListener() {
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(mActivity.getContext(),
                    R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // The tip is set to GONE only after the slide-out animation finishes, so it stays
                // visible while it animates away.
                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

            mListContent = (FrameLayout) mActivity.findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) mActivity.findViewByID(
                    mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) mActivity.findViewByID(mRefreshLayout, R.id.listView);
            mAdapter = new ListContentAdapter(mActivity);
            mSwipeAdapter = new SwipeAdapter<>();
            mSwipeAdapter.setAdapter(mAdapter);
            // The swipe adapter wraps the row adapter and sends load-more gestures back to this
            // object.
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
        }

        /**
         * Puts the loading layout into its loading state. It then sets the tip text to "loading
         * more" for pages after the first, or plain "loading" for page 1.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<List<UserRentalTreasure>> entity, Exception exception, SARespFrom from) {
            if (mLoadingLayout != null) {
                mLoadingLayout.setLoadingStatus(Status.loading);
            }
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<List<UserRentalTreasure>> entity, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            // Assumes the progress info is the socket variant. Request progress is mapped to 0-50
            // and response progress to 50-100. For example, a response at 40% shows 40/2 + 50 =
            // 70%, and a request at 40% shows 20%. Any other source throws.
            SocketApiProgressInfo spi = (SocketApiProgressInfo) progressInfo;
            int percent = spi.getProgressPercentInt();
            if (spi.getFrom() == ProgressFrom.REQUEST) {
                percent /= 2;
            } else if (spi.getFrom() == ProgressFrom.RESPONSE) {
                percent = percent / 2 + 50;
            } else {
                throw new IllegalAccessError("error progress from " + spi.getFrom());
            }

            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息..." + percent + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息..." + percent + "%");
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * Always stops the refresh spinner and the more-loading flag, and starts hiding the tip,
         * before it looks at the data.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<List<UserRentalTreasure>> entity, Exception exception, SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            List<UserRentalTreasure> result = null;
            if (entity != null && entity.getEntity() != null) {
                result = entity.getEntity().result;
            }
            try {
                // A null list is treated as a failure. An empty list shows the empty state only on
                // page 1; later pages just get a toast.
                if (result != null) {
                    int count = 0;
                    if (result != null) {
                        count = result.size();
                    }
                    if (count > 0) {
                        // A non-empty result replaces the adapter's contents rather than adding to
                        // them, then toasts the number of rows loaded.
                        mAdapter.clear();
                        mAdapter.addAll(result);
                        Toast.makeText(mActivity.getContext(), "成功加载" + count + "条记录", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (pageNo > 1) {
                            Toast.makeText(mActivity.getContext(), "没有找到更多记录", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(mActivity.getContext(), "没有找到记录", Toast.LENGTH_SHORT)
                                    .show();
                            if (mLoadingLayout != null) {
                                mLoadingLayout.setEmptyInfo("您还没有投资记录哦~");
                                mLoadingLayout.setLoadingStatus(Status.loading_empty);
                            }
                        }
                    }
                } else {
                    Toast.makeText(mActivity.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    if (mLoadingLayout != null) {
                        mLoadingLayout.setLoadingStatus(Status.loading_failed);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mActivity.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                if (mLoadingLayout != null) {
                    mLoadingLayout.setLoadingStatus(Status.loading_failed);
                }
            }
        }

        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多信息");
            ensureRefreshTipShowing();

            mSearchOptions.loadNextPage();
        }

        /**
         * Shows the tip only when the application-level flag allows it. It skips the call if the
         * tip is already visible and its show animation is already set, so repeated progress
         * updates do not restart the slide-in.
         */
        private void ensureRefreshTipShowing() {
            MainApplication app = (MainApplication) mActivity.getApplication();
            if (app.mIsShowRefreshTip) {
                if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE
                        && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                    mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
                }
            }
        }

        /**
         * Does nothing when the tip is not visible. It also does not restart a hide animation that
         * is already set, so a duplicate call does not jump the animation back to its start.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE) {
                if (mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
                }
            }
        }

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载信息");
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

        /**
         * Builds one row for each income record. It reuses inflated rows through a ViewHolder
         * stored in the view's tag.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<UserRentalTreasure> {
            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @SuppressLint("InflateParams")
            public View getView(int position, View convertView, ViewGroup parent) {
                // The swipe adapter is notified for every position before the row is built. Its
                // return value is not used here.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                final UserRentalTreasure item = getItem(position);
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    // The row is inflated without a parent, which is what the SuppressLint
                    // annotation above covers.
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.user_rental_treasure_income_listview_item, null);
                    holder.month = (TextView) findViewByID(convertView, R.id.month);
                    holder.amount = (TextView) findViewByID(convertView, R.id.amount);
                    holder.time = (TextView) findViewByID(convertView, R.id.time);
                    holder.rate = (TextView) findViewByID(convertView, R.id.rate);
                    holder.income = (TextView) findViewByID(convertView, R.id.income);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.month.setText(item.month + "月份");
                holder.amount.setText("￥" + item.amount);
                holder.income.setText("￥" + item.income);
                // The rate is a fraction and is multiplied by 100 to display it as a percentage.
                holder.rate.setText((item.rate * 100) + "%");
                // An empty pay date leaves the placeholder in the time string blank instead of
                // passing it to the date formatter.
                holder.time.setText(mActivity.getString(R.string.rental_get_time, EmptyUtil.isEmpty(item.showPayDate) ? "" : DateUtil.strFormatTimeStrYyyyMmDd(item.showPayDate)));
                return convertView;
            }

            /**
             * Caches the five text views of a row, so recycled rows skip the findViewByID lookups.
             */
            class ViewHolder {
                private TextView month;
                private TextView amount;
                private TextView time;
                private TextView rate;
                private TextView income;
            }

        }

    }

}
