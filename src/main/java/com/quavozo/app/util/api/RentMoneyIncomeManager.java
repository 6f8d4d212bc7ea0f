/*
 * Drives a paged list of rent income records for one buy id on the income list screen. The manager
 * builds ListContent, which binds the activity's loading layout, pull-to-refresh layout, top tip
 * bar and list adapter, and SearchOptions, which tracks the page number and page count. Each page
 * request creates a fresh, one-shot ListContentLoader that calls the income list API with the
 * logged-in user id and the buy id. The loader's loading, progress and end callbacks go to
 * SearchOptions, which forwards them to ListContent to update the tip bar, loading state and rows.
 * Refresh, retry and load-more gestures in ListContent call back into SearchOptions to start the
 * next request.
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
import com.quavozo.app.api.impl.UserRentMoneyIncomeListApi;
import com.quavozo.app.api.impl.entity.RentMoneyIncomeInfo;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.UserRentMoneyIncomeListActivity;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout.Status;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class RentMoneyIncomeManager {
    private UserRentMoneyIncomeListActivity mActivity;

    private SearchOptions mSearchOptions;
    private ListContent mListContent;

    /**
     * Read on every request to get the logged-in user's id for the API call.
     */
    private MainData mData = (MainData) MainData.getInstance();

    /**
     * Passed unchanged to every income list request this manager makes.
     */
    private String mBuyId;

    /**
     * ListContent looks up its views through the activity as soon as it is constructed, so the
     * activity's layout must already be in place; nothing is requested until loadFirstPage is
     * called.
     */
    public RentMoneyIncomeManager(UserRentMoneyIncomeListActivity activity, String buyId) {
        mActivity = activity;
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mBuyId = buyId;
    }

    /**
     * Public entry point: restarts from page 1 and forgets any known page count.
     */
    public void loadFirstPage() {
        mSearchOptions.loadFirstPage();
    }


//--------------------------------------------
//               SearchOptions
//--------------------------------------------
    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {

        /**
         * -1 means the total is unknown; loadNextPage refuses to advance until setTotalSize stores
         * a positive count.
         */
        private int mPageCount = -1;
        private final int mPageSize = 10;
        private int mPageNo = 1;

        /**
         * Rounds the total up to whole pages, e.g. total 25 with size 10 gives 25 / 10 + 1 = 3
         * pages, and on page 1 the check 3 > 1 turns has-more on; a total for any page or size
         * other than the current request throws instead.
         */
        private void setTotalSize(int totalCount, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }
            // A total of 0 gives 0 pages, so has-more is always false for an empty result.
            if (totalCount % mPageSize == 0) {
                mPageCount = totalCount / mPageSize;
            } else {
                mPageCount = (totalCount / mPageSize) + 1;
            }
            boolean hasMorePage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorePage);
        }

        /**
         * Resetting the count to -1 blocks load-more until a fresh total is known for the new
         * first page.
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
         * Advances only when the count is known and the current page is below it; e.g. with 3
         * pages on page 3 it logs and shows a toast saying all records are loaded.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(mActivity, "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * A new loader is built per request; constructing it makes it the latest one, so any
         * earlier loader still in flight reports itself unavailable.
         */
        private synchronized void loadData() {
            ListContentLoader loader = new ListContentLoader(this, mActivity);
            loader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(true).userId, mBuyId);
        }


        /**
         * Exceptions are only printed here; ListContent decides what the screen shows.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<RentMoneyIncomeInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null)
                exception.printStackTrace();
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<RentMoneyIncomeInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null)
                exception.printStackTrace();
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<RentMoneyIncomeInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                mListContent.mLoadingLayout.setLoadingStatus(Status.loading_failed);
                exception.printStackTrace();
            }
            mListContent.mLoadingLayout.setLoadingStatus(Status.loading_success);
            // ListContent then sets the final status from the result, such as empty, failed or
            // rows filled.
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }

//--------------------------------------------
//               ListContent
//--------------------------------------------
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        /**
         * Retrying from this layout runs a full refresh from page 1.
         */
        private final LoadingLayout mLoadingLayout;

        private ListView mList;
        private FrameLayout mListContent;
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow, mAnimRefreshHide;
        private SwipeRefreshLayout mRefreshLayout;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        /**
         * Looks up every view once and wires the refresh layout, retry and load-more listeners
         * back into this object.
         */
        public ListContent() {
            mLoadingLayout = (LoadingLayout) mActivity.findViewByID(R.id.loading_layout);
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {

                @Override
                public void retry() {
                    ListContent.this.onRefresh();
                }
            });

            mSupportBarRefreshTip = (TextView) mActivity.findViewByID(R.id.supportBarRefreshTip);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(mActivity.getContext(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                // The tip is removed only after the slide-out finishes, so it stays visible while
                // it animates away.
                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });
            mListContent = (FrameLayout) mActivity.findViewByID(R.id.listContent);
            // Looks up the child views within their parent views rather than the whole activity.
            mRefreshLayout = (SwipeRefreshLayout) UserRentMoneyIncomeListActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = (ListView) UserRentMoneyIncomeListActivity.findViewByID(mRefreshLayout, R.id.listView);
            mAdapter = new ListContentAdapter(mActivity);
            // The swipe adapter wraps the list adapter and reports load-more requests to this
            // object; setHasMorePage and onApiEnd set its has-more and more-loading flags.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
        }

        /**
         * The tip text differs between the first page and later pages; the load status is set
         * first so the loading view shows before any data arrives.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<List<RentMoneyIncomeInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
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

        /**
         * Maps the two request phases onto one 0 to 100 scale: sending covers 0 to 50 and
         * receiving covers 50 to 100, e.g. 40% received gives 50 + 40 / 2 = 70, and integer
         * division turns 99% sent into 49.
         */
        public void onApiProgress(int pageSize, int pageNo, ApiResponse<List<RentMoneyIncomeInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            // Any phase other than request or response throws; the cast above assumes socket
            // progress info.
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = 50 + (progress / 2);
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }

        /**
         * Controls whether the swipe adapter still offers loading another page.
         */
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * The refresh spinner and the more-loading flag are cleared before the result is looked
         * at, so gestures work again whichever branch follows.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<List<RentMoneyIncomeInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);

            ensureRefreshTipHiding();

            // A null result or null entity leaves the list null, which takes the load-failure
            // branch below.
            List<RentMoneyIncomeInfo> list = null;
            if (result != null && result.getEntity() != null) {
                list = result.getEntity().result;
            }

            try {
                if (list != null) {
                    int size = 0;
                    if (list != null)
                        size = list.size();
                    // A non-empty page clears the adapter and then adds the new rows, so the list
                    // shows only the rows of the latest page received.
                    if (size > 0) {
                        mAdapter.clear();
                        mAdapter.addAll(list);
                        Toast.makeText(mActivity.getContext(), "成功加载" + size + "条记录", Toast.LENGTH_SHORT).show();
                    } else {
                        // An empty later page only shows a toast, while an empty first page
                        // switches the loading layout to its empty state with a message.
                        if (pageNo > 1) {
                            Toast.makeText(mActivity.getContext(), "没有找到更多记录", Toast.LENGTH_SHORT).show();
                        } else {
                            if (mLoadingLayout != null) {
                                mLoadingLayout.setEmptyInfo("您还没有收益记录哦~");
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

        /**
         * Shows the tip and asks SearchOptions for the next page, which may refuse if no more
         * pages are known.
         */
        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多信息");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        /**
         * Runs only while the application-wide tip flag is set, and skips the view if it is
         * already visible or already running the show animation, so repeated progress callbacks do
         * not restart the slide-in.
         */
        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) mActivity.getApplication();
            if (main.mIsShowRefreshTip) {
                if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                    mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
                }
            }
        }

        /**
         * Only starts the slide-out; the view becomes gone when the hide animation ends.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        /**
         * Both the pull gesture and the loading layout's retry come here and reload from page 1.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载信息");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        /**
         * The drag distances are ignored; dragging only shows the pull hint.
         */
        @Override
        public void onDrag(float diff, float max) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }


        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

//--------------------------------------------
//               ArrayAdapter
//--------------------------------------------
        /**
         * 适配器
         */
        private class ListContentAdapter extends ArrayAdapterSupport<RentMoneyIncomeInfo> {
            /**
             * Resource id 0 is passed because getView inflates its own row layout.
             */
            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Lets the swipe adapter see each position as it is bound; the view it returns is
                // not used here.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);

                RentMoneyIncomeInfo item = getItem(position);

                ViewHolder viewHolder = null;
                // Holder pattern: a new row is inflated and its text views are cached in its tag,
                // while a recycled row reuses the cached views.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_rent_money_income_list_item, null);
                    viewHolder.totalInterest = findViewByID(convertView, R.id.totalInterest);
                    viewHolder.payDate = findViewByID(convertView, R.id.payDate);
                    viewHolder.time = findViewByID(convertView, R.id.time);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.totalInterest.setText(mActivity.getString(R.string.simple_money, item.totalInterest));
                // A null or empty pay date is shown as an empty string.
                viewHolder.payDate.setText(mActivity.getString(R.string.rental_get_time, EmptyUtil.isEmpty(item.payDate) ? "" : item.payDate));
                viewHolder.time.setText(mActivity.getString(R.string.rent_money_income_time, getIncomeTime(item)));

                return convertView;
            }

            /**
             * Parses the pay date and returns its one-based month number as text.
             */
            private String getIncomeTime(RentMoneyIncomeInfo info) {
                Date date = DateUtil.strFormatDate(info.payDate, false);
                return (date.getMonth() + 1) + "";
            }


            /**
             * Caches the three text views of one row so rebinding avoids repeated lookups.
             */
            class ViewHolder {
                private TextView totalInterest;
                private TextView payDate;
                private TextView time;
            }
        }

    }

//--------------------------------------------
//               ListContentLoader
//--------------------------------------------

    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<List<RentMoneyIncomeInfo>> implements Available {
        /**
         * Static, so it is shared by all loaders; it holds the private tag of the most recently
         * constructed one.
         */
        private static Object mLoadTag;

        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<RentMoneyIncomeInfo>> result, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<RentMoneyIncomeInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<RentMoneyIncomeInfo>> result, Exception exception, SocketApiResponse.SARespFrom from);
        }

        /**
         * Compared with the static tag to tell whether this loader is still the newest.
         */
        private final Object mLoadTagPrivate;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<UserRentMoneyIncomeListActivity> mActivityRef;
        private int mPageSize = -1;
        private int mPageNo = -1;
        private boolean mHasExecute;

        /**
         * Storing this loader's tag in the static field marks every earlier loader as stale; weak
         * references keep a pending request from holding the activity or listener.
         */
        public ListContentLoader(OnHouseListLoadListener listener, UserRentMoneyIncomeListActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<UserRentMoneyIncomeListActivity>(activity);
        }

        /**
         * Reports false when a newer loader exists, the activity is gone or not available, or the
         * listener has been collected; e.g. a refresh started while page 2 is loading leaves the
         * page 2 loader unavailable.
         */
        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            UserRentMoneyIncomeListActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable())
                return false;

            return mListenerRef.get() != null;
        }

        /**
         * One-shot: a second call throws. Page size and page number are kept only to be echoed to
         * the listener, while the request is given the user and buy ids.
         */
        public void load(int pageSize, int pageNo, String userId, String buyId) {
            if (mHasExecute)
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            UserRentMoneyIncomeListApi api = new UserRentMoneyIncomeListApi(this);
            api.setUserId(userId);
            api.setBuyId(buyId);
            api.execute(this);
        }

        /**
         * Each callback is dropped silently if the listener has already been collected.
         */
        @Override
        protected void onShowLoading(ApiResponse<List<RentMoneyIncomeInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener l = mListenerRef.get();
            if (l != null) {
                l.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<RentMoneyIncomeInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener l = mListenerRef.get();
            if (l != null) {
                l.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<RentMoneyIncomeInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener l = mListenerRef.get();
            if (l != null) {
                l.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }
    }
}
