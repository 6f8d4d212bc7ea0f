/*
 * Loads and shows a paged list of service records for a ServiceDataListActivity, filtered by one
 * union rent id. SearchOptions keeps the page state and creates a new ListContentLoader for each
 * request. The loader sends the page number, page size and id to ServiceDataListApi and passes its
 * loading, progress and end callbacks back to SearchOptions, which logs them and forwards them to
 * ListContent. ListContent drives the sliding tip bar, the loading layout, the swipe refresh and
 * the row adapter, and hands the reported total back to SearchOptions so it can work out whether
 * more pages exist. Nothing loads until loadFirstPage, a pull-to-refresh or a retry is triggered.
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
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.ServiceDataListApi;
import com.quavozo.app.api.impl.entity.BrokerServiceRecordInfo;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.app.ui.ServiceDataListActivity;
import com.quavozo.app.util.PhotoViewToSwitchManager;
import com.quavozo.app.widget.gridview.ScrollViewWithGridView;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout.Status;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Both inner classes reach the activity, the id and each other through this outer instance, so
 * ListContent and SearchOptions share one page state and one view set per manager.
 */
public class ServiceDataManager {

    public ListContent mListContent;
    private SearchOptions mSearchOptions;
    private ServiceDataListActivity mActivity;
    /**
     * Sent with every request as the API's service id.
     */
    private String mUnionRentId;

    public ServiceDataManager(ServiceDataListActivity activity,String unionRentId) {
        mActivity = activity;
        mUnionRentId = unionRentId;
        // ListContent must be built after mActivity is assigned, because its constructor looks up
        // views through the activity; SearchOptions only reaches mListContent later, from
        // callbacks.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
    }

    /**
     * Resets the known page count and asks for page 1; the result arrives through the listener
     * callbacks, not as a return value.
     */
    public void loadFirstPage() {
        mSearchOptions.loadFirstPage();
    }

    /**
     * Adapter for a record's picture grid that shows at most three thumbnails but opens the full
     * picture list when one is tapped.
     */
    public class PictureListAdapter extends ArrayAdapterSupport<Picture> {

        /**
         * Kept apart from the adapter's own items: getCount, the count label and the photo viewer
         * read this list, while getItem reads the items added with addAll.
         */
        List<Picture> list;

        public PictureListAdapter(Context context, List<Picture> list) {
            super(context, 0);
            this.list = list;
            // Items are added only when there are pictures, so an empty list leaves the adapter
            // with no items.
            if(!EmptyUtil.isEmpty(list)) {
                addAll(list);
            }
        }
        /**
         * Wraps each URL in a Picture that has only its url set; null or empty input leaves both
         * lists empty.
         */
        public PictureListAdapter(Context context, ArrayList<String> list) {
            super(context, 0);
            this.list = new ArrayList<>();
            if(!EmptyUtil.isEmpty(list)) {
                for(String url : list){
                    Picture picture = new Picture();
                    picture.url = url;
                    this.list.add(picture);
                }
                addAll(this.list);
            }
        }

        @Override
        public int getCount(){
            // Caps the grid at three cells: 5 pictures give 3 cells, 2 pictures give 2.
            return list.size()<=3?list.size():3;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Picture item = getItem(position);
            Holder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.picture_list_item, parent, false);
                holder = new Holder();
                holder.image = (ImageView) findViewByID(convertView, R.id.pictureLayoutItem);
                holder.number = (TextView) findViewByID(convertView,R.id.number);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            ImageLoader.display(item.url,holder.image);
            // Only the third cell (position 2) shows the total, and only when there are at least
            // three pictures; with 7 pictures that cell's label shows 7.
            if(position==2&&list.size()>=3){
                holder.number.setVisibility(View.VISIBLE);
                holder.number.setText("共"+list.size()+"张");
            }
            // The tapped position and the whole list go to the viewer, so it can page through
            // pictures beyond the three shown.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new PhotoViewToSwitchManager(list,getContext(),position);
                }
            });
            return convertView;
        }

        /**
         * Cached in the row's tag so recycled rows skip the view lookups.
         */
        class Holder {
            ImageView image;
            TextView number;
        }
    }

    /**
     * Binds the list screen's views, reacts to refresh, drag and load-more gestures, and turns API
     * phases into tip text, loading status and adapter rows.
     */
    public class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

        private final LoadingLayout mLoadingLayout;
        private FrameLayout mListContent;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private SwipeRefreshLayout mRefreshLayout;
        private ListContentAdapter mAdapter;
        private TextView mSupportBarRefreshTip;

        public ListView mList;

        public ListContent() {
            // The activity's layout must already be set, or these lookups find nothing; a retry
            // from the loading layout reruns the first page through onRefresh.
            mLoadingLayout = (LoadingLayout) mActivity.findViewByID(R.id.loading_layout);
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    onRefresh();
                }
            });
            // The tip starts hidden and only appears through ensureRefreshTipShowing.
            mSupportBarRefreshTip = (TextView) mActivity.findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(mActivity.getContext(), R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(mActivity.getContext(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                // Sets the tip to GONE only after the slide-out ends, so the tip stays visible
                // while it animates away.
                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mListContent = (FrameLayout) mActivity.findViewByID(R.id.listContent);
            // The views are nested: the swipe refresh layout sits in the list content frame, and
            // the list sits in the refresh layout.
            mRefreshLayout = (SwipeRefreshLayout) ServiceDataListActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) ServiceDataListActivity.findViewByID(mRefreshLayout, R.id.listView);
            mAdapter = new ListContentAdapter(mActivity);
            // The ListView is given mAdapter directly; the swipe adapter wraps it for the has-more
            // and loading-more state and is reached from each row's getView.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
        }


        /**
         * A page number above 1 picks the load-more text; page 1 picks the first-load text.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<BrokerServiceRecordInfo>> result, Exception exception, SARespFrom from) {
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

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<BrokerServiceRecordInfo>> result, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            // The cast assumes every progress report comes from the socket API.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            // request progress fills the first half, response progress the second half
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                // Worked numbers: 60% of the request maps to 30, and 60% of the response maps to
                // 60 / 2 + 50 = 80; any other source throws.
                progress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = progress / 2 + 50;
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
         * Called from SearchOptions.setTotalSize once the total page count is known.
         */
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        @SuppressWarnings("unchecked")
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<BrokerServiceRecordInfo>> result, Exception exception, SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            Page<BrokerServiceRecordInfo> page = null;
            if (result != null && result.getEntity() != null) {
                page = result.getEntity().result;
            }
            try {
                if (page != null) {
                    // A sum that is not a number, or a page number or size that no longer matches
                    // SearchOptions, throws here and falls into the catch below as a failed load.
                    mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);
                    // Page 1 replaces the rows; later pages append to them.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    List<BrokerServiceRecordInfo> list = page.list;
                    int size = 0;
                    if (list != null) {
                        size = list.size();
                    }
                    if (size > 0) {
                        mAdapter.addAll(list);
                    } else {
                        // An empty first page shows the empty state; an empty later page leaves
                        // the rows already shown.
                        if (pageNo <= 1 && mLoadingLayout != null) {
                            mLoadingLayout.setEmptyInfo("暂无服务记录");
                            mLoadingLayout.setLoadingStatus(Status.loading_empty);
                        }
                    }
                } else {
                    // A null result, entity or page counts as a failed load: a toast plus the
                    // failed status.
                    Toast.makeText(mActivity.getContext(), "服务列表加载失败", Toast.LENGTH_SHORT).show();
                    if (mLoadingLayout != null) {
                        mLoadingLayout.setLoadingStatus(Status.loading_failed);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mActivity.getContext(), "服务列表加载失败", Toast.LENGTH_SHORT).show();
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


        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        /**
         * A global MainApplication flag can turn the tip off entirely; when it is on, nothing
         * restarts if the tip is already visible or its show animation is attached.
         */
        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) mActivity.getApplication();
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
         * Does nothing if the tip is already hidden or already sliding out; otherwise it starts
         * the hide animation, whose end sets GONE.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE) {
                return;
            }
            if (mSupportBarRefreshTip.getAnimation() == mAnimRefreshHide) {
                return;
            }
            mSupportBarRefreshTip.clearAnimation();
            mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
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
         * Row adapter for service records, holding the time, content text and picture grid for
         * each record.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<BrokerServiceRecordInfo> {
            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Called for every row before binding; its return value is not used, so the row
                // view always comes from this method.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                BrokerServiceRecordInfo item = getItem(position);

                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_service_data_list_item, null);
                    holder.createTime = (TextView) findViewByID(convertView, R.id.createTime);
                    holder.info = (TextView) findViewByID(convertView, R.id.info);
                    holder.userFightPicture = (ScrollViewWithGridView) findViewByID(convertView, R.id.userFightPicture);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.createTime.setText("服务记录："+item.serviceTime);
                holder.info.setText(item.serviceContent);
                // A new picture adapter is built on every bind; records without pictures clear the
                // grid so a recycled row shows no stale pictures.
                if (!EmptyUtil.isEmpty(item.pictureList)) {
                    PictureListAdapter pictureListAdapter = new PictureListAdapter(getContext(),item.pictureList);
                    holder.userFightPicture.setAdapter(pictureListAdapter);
                } else {
                    holder.userFightPicture.setAdapter(null);
                }
                return convertView;
            }

            /**
             * Stored in the row's tag for reuse, like the picture Holder.
             */
            class ViewHolder {
                private TextView createTime;
                private TextView info;
                private ScrollViewWithGridView userFightPicture;

            }
        }
    }

    /**
     * Holds the paging state (current page, fixed size, derived page count) and relays loader
     * callbacks to ListContent.
     */
    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {

        /**
         * -1 means the total is not yet known: before the first response and after every
         * loadFirstPage.
         */
        private int mPageCount = -1;
        /**
         * Fixed at 10 and sent as the request's row count.
         */
        private final int mPageSize = 10;
        private int mPageNo = 1;
        private SearchOptions() {
        }
        /**
         * Accepts the total only for the page and size currently requested, else throws. Page
         * count is the total divided by 10, rounded up: 25 gives 3, 20 gives 2, 0 gives 0. More
         * pages exist while the count is above the current page: total 25 on page 1 is true, on
         * page 3 false.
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

            boolean hasMorePage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorePage);
        }

        private synchronized void loadFirstPage() {
            // Clearing the count makes loadNextPage refuse until the first response sets a new
            // total.
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            // mPageNo is updated before the request, so setTotalSize later checks the response
            // against this page.
            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // Refused when the total is unknown or zero, or the last page is reached: with 3 pages
            // and page 3 loaded, it logs, toasts and returns.
            if (mPageCount <= 0 || mPageNo >= mPageCount) {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(mActivity, "已加载完所有记录", Toast.LENGTH_SHORT).show();
                return;
            }
            loadPage(mPageNo + 1);
        }

        private synchronized void loadData() {
            // Each request gets a fresh loader; creating it makes it the current one, so earlier
            // loaders report themselves unavailable.
            ListContentLoader loader = new ListContentLoader(this, mActivity);
            loader.load(mPageSize, mPageNo,mUnionRentId);
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<BrokerServiceRecordInfo>> result, Exception exception, SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<BrokerServiceRecordInfo>> result, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<BrokerServiceRecordInfo>> result, Exception exception, SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                mListContent.mLoadingLayout.setLoadingStatus(Status.loading_failed);
                exception.printStackTrace();
            }
            mListContent.mLoadingLayout.setLoadingStatus(Status.loading_success);
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }

    /**
     * One-shot request callback: it stores the page and size it was asked for, tags each reply
     * with them, and holds the listener and activity only weakly.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<BrokerServiceRecordInfo>> implements Available {
        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize,
                                            int pageNo,
                                            ApiResponse<Page<BrokerServiceRecordInfo>> result,
                                            Exception exception,
                                            SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize,
                                             int pageNo,
                                             ApiResponse<Page<BrokerServiceRecordInfo>> result,
                                             ProgressInfo progressInfo,
                                             Exception exception,
                                             SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize,
                                        int pageNo,
                                        ApiResponse<Page<BrokerServiceRecordInfo>> result,
                                        Exception exception,
                                        SARespFrom from);
        }
        // only the most recently created loader stays available
        private static Object mLoadTag;
        /**
         * Identity token for this loader, compared against the shared static token to tell whether
         * a newer loader exists.
         */
        private final Object mLoadTagPrivate;

        /**
         * Weak references, so a pending request does not keep the listener or the activity
         * reachable on its own.
         */
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<ServiceDataListActivity> mActivityRef;

        /**
         * Stay -1 until load sets them; every callback reports these values.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;
        private boolean mHasExecute;

        public ListContentLoader(OnHouseListLoadListener listener, ServiceDataListActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            ServiceDataListActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable()) {
                return false;
            }
            if (mListenerRef.get() == null) {
                return false;
            }

            return true;
        }

        public void load(int pageSize, int pageNo,String unionRentId) {
            // A loader runs one request; a second call to load throws.
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            ServiceDataListApi api = new ServiceDataListApi(this);
            api.setServiceId(unionRentId);
            // The start parameter receives the page number, not a row offset: page 2 with size 10
            // sends start "2" and rows "10".
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<BrokerServiceRecordInfo>> result, Exception exception, SARespFrom from) {
            // If the listener has been collected the phase is dropped; otherwise it gets the
            // stored page size and number so replies can be matched.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<BrokerServiceRecordInfo>> result, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<BrokerServiceRecordInfo>> result, Exception exception, SARespFrom from) {
            // The end phase is relayed the same way; this is where ListContent fills the rows or
            // shows a failure.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }
    }
}
