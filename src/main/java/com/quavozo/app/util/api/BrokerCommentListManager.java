/*
 * Loads a broker's user comments page by page into a pull-to-refresh list. SearchOptions keeps the
 * page number and page count, and ListContent owns the views and the adapter. Each request gets a
 * new ListContentLoader, which sends BrokerCommentListApi and passes its loading, progress and end
 * callbacks to SearchOptions, which hands them on to ListContent. When a request ends, ListContent
 * returns the reported total to SearchOptions.setTotalSize, which decides whether load-more stays
 * on. Pull-to-refresh and retry reload page 1, and load-more asks for the next page.
 */
package com.quavozo.app.util.api;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.BrokerCommentListApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SpecialCommentInfo;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.BrokerCommentListActivity;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.widget.SimpleRatingBar;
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
 * Bound to one activity and one agent id for its whole life; every page request is sent for that
 * agent id.
 */
public class BrokerCommentListManager {
    private BrokerCommentListActivity mActivity;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private String mAgentUserId;

    public BrokerCommentListManager(BrokerCommentListActivity activity, String agentUserId) {
        mActivity = activity;
        mAgentUserId = agentUserId;
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
    }

    public void loadFirstPage() {
        mSearchOptions.loadFirstPage();
    }

    /**
     * Pages are numbered from 1. mPageCount stays -1 until a reply reports a total, and a
     * first-page load resets it to -1.
     */
    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {
        private final int mPageSize = 10;
        private int mPageNo = 1;
        private int mPageCount = -1;

        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            // Accepts a total only for the page and size now requested. For example, a late reply
            // for page 2 that arrives after a refresh has reset mPageNo to 1 throws here; onApiEnd
            // catches that and shows it as a load failure.
            if(pageNo == mPageNo && pageSize == mPageSize) {
                //数据正常
            } else {
                //数据异常
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }

            // Ceiling division. At 10 per page, 25 records give 2 full pages plus a remainder, so
            // 3 pages; 20 records give exactly 2; 0 records give 0.
            if(totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = (totalSize / mPageSize) + 1;
            }

            // With 3 pages, more remain on page 1 or 2; on page 3 the swipe adapter is told there
            // is nothing more.
            boolean b = mPageCount > mPageNo;

            //如果有更多页，显示
            mListContent.setHasMorePage(b);
        }

        private synchronized void loadFirstPage() {
            // Clearing the count makes loadNextPage refuse until the new first page's reply sets a
            // fresh total.
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            // mPageNo is set before the request is sent so that setTotalSize can match the reply
            // against it.
            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // Advances only when a total has arrived and the current page is below it; otherwise
            // it logs the state and shows a short toast instead of sending a request.
            if(mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(mActivity, "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // A new loader per request. Building it makes it the latest loader, so any earlier
            // loader's isAvailable now returns false.
            ListContentLoader loader = new ListContentLoader(this, mActivity);
            loader.load(mPageSize, mPageNo, mAgentUserId);
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<SpecialCommentInfo>> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, apiResponse, e, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<SpecialCommentInfo>> apiResponse, ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, apiResponse, progress, e, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<SpecialCommentInfo>> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);

                e.printStackTrace();
            }
            mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);

            // pageSize and pageNo come from the loader's values at send time, not from this
            // object's current fields.
            mListContent.onApiEnd(pageSize, pageNo, apiResponse, e, from);
        }
    }

    /**
     * The loading layout shows full-screen states. The swipe-refresh container holds the ListView,
     * and the SwipeAdapter around the item adapter reports load-more requests and keeps the
     * has-more flag.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private ListContentAdapter mAdapter;
        private final LoadingLayout mLoadingLayout;

        public ListContent() {
            mLoadingLayout = (LoadingLayout) mActivity.findViewByID(R.id.loading_layout);
            // Retry from the failed or empty screen behaves exactly like a pull-to-refresh: it
            // goes back to page 1.
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    onRefresh();
                }
            });

            mListContent = (FrameLayout) mActivity.findViewByID(R.id.listContent);

            // The views are nested, so each lookup searches inside the previous container: the
            // list content holds the swipe-refresh layout, which holds the list.
            mRefreshLayout = mActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = mActivity.findViewByID(mRefreshLayout, R.id.list);

            mAdapter = new ListContentAdapter(mActivity);

            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);


            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
        }

        /**
         * Switches to the loading state on every request, next-page loads included, not only the
         * first.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<SpecialCommentInfo>> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            if (mLoadingLayout != null) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<SpecialCommentInfo>> apiResponse, ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom from) {
            // Assumes socket progress; any other ProgressInfo type fails the cast, and a source
            // other than REQUEST or RESPONSE throws IllegalAccessError.
            SocketApiProgressInfo socketProgress = (SocketApiProgressInfo) progress;
            int percent = socketProgress.getProgressPercentInt();
            if (socketProgress.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                int n = percent / 2;
            } else if (socketProgress.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                int n = (percent / 2) + 50;
            } else {
                throw new IllegalAccessError("error progress from " + socketProgress.getFrom());
            }
        }

        private void setHasMorePage(boolean hasMore) {
            mSwipeAdapter.setHasMore(hasMore);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<SpecialCommentInfo>> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            // Stops both the refresh spinner and the load-more footer first, whatever the outcome.
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            Page<SpecialCommentInfo> houseListPage = null;
            // A null response or entity leaves houseListPage null, and the else branch below
            // reports that as a failure.
            if (apiResponse != null
                    && apiResponse.getEntity() != null) {
                houseListPage = apiResponse.getEntity().result;
            }
            try {
                // sum is a string. A non-numeric value, or a page or size mismatch in
                // setTotalSize, throws into the catch before the adapter is changed.
                if (houseListPage != null) {
                    //记录总页数
                    mSearchOptions.setTotalSize(Integer.parseInt(houseListPage.sum), pageNo, pageSize);

                    //如果是第一页，先清空原来的数据
                    if (pageNo <= 1) {
                        // Page 1 replaces the rows and later pages append to them, so a refresh
                        // never duplicates the old data.
                        mAdapter.clear();
                    }
                    //获取ListItem
                    final List<SpecialCommentInfo> list = houseListPage.list;
                    // A null list counts as an empty page.
                    int size = 0;
                    if (list != null) {
                        size = list.size();
                    }
                    if (size > 0) {
                        mAdapter.addAll(list);

                        Toast.makeText(mActivity.getContext(), "成功加载" + size + "条记录", Toast.LENGTH_SHORT).show();

                    } else {

                        // An empty later page only shows a toast and keeps the rows already
                        // loaded. An empty first page switches the loading layout to its empty
                        // state.
                        if (pageNo > 1) {
                            Toast.makeText(mActivity.getContext(), "没有找到更多记录", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(mActivity.getContext(), "没有找到记录", Toast.LENGTH_SHORT).show();

                            if (mLoadingLayout != null) {
                                mLoadingLayout.setEmptyInfo("暂无用户评论");
                                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                            }
                        }
                    }
                } else {

                    Toast.makeText(mActivity.getContext(), "加载失败", Toast.LENGTH_SHORT).show();

                    if (mLoadingLayout != null) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            } catch (Exception ex) {
                // Parse errors and mismatched totals end here with the same toast and failed state
                // as a missing response.
                ex.printStackTrace();

                Toast.makeText(mActivity.getContext(), "加载失败", Toast.LENGTH_SHORT).show();

                if (mLoadingLayout != null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
        }

        @Override
        public void onDrag(float diff, float max) {

        }

        @Override
        public void onDragCancelled() {

        }

        @Override
        public void onLoadMore() {
            // Next-page loading is gated by SearchOptions, which refuses once the last page is
            // reached.
            mSearchOptions.loadNextPage();
        }

        @Override
        public void onRefresh() {
            mSearchOptions.loadFirstPage();
        }

        /**
         * Resource id 0 is passed because getView inflates its own row layout.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<SpecialCommentInfo> {
            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                mSwipeAdapter.getViewSwipe(position, convertView, parent);

                final SpecialCommentInfo item = getItem(position);
                final ViewHolder vh;
                // Inflates and caches the child views once per new row; a recycled row gets its
                // holder back from the tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mActivity).inflate(R.layout.broker_comment_list_item, parent, false);
                    vh = new ViewHolder();

                    vh.headImage = findViewByID(convertView, R.id.headImage);
                    vh.userName = findViewByID(convertView,R.id.userName);
                    vh.rating_bar = findViewByID(convertView,R.id.rating_bar);
                    vh.time = findViewByID(convertView,R.id.time);
                    vh.comment = findViewByID(convertView,R.id.comment);

                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }
                // The avatar and name are always the same placeholder; only the time, comment and
                // score come from the item.
                vh.headImage.setImageResource(R.drawable.user_logo);
                vh.userName.setText("匿名用户");
                vh.time.setText(DateUtil.strFormatTimeStrYyyyMmDd(item.createTime));
                vh.comment.setText(item.comment);
                vh.rating_bar.setRating(item.score);
                return convertView;
            }

            private class ViewHolder {
                public ImageView headImage;
                public TextView userName;
                public SimpleRatingBar rating_bar;
                public TextView time;
                public TextView comment;
            }
        }
    }

    /**
     * A one-shot request wrapper. It holds the activity and listener weakly so a pending request
     * does not keep them alive, and it records the page size and number it was sent with.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<SpecialCommentInfo>> implements Available {
        private WeakReference<BrokerCommentListActivity> mActivityRef;
        private int mPageSize = -1;
        private int mPageNo = -1;
        private boolean mHasExecute;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private final Object mLoadTagPrivate;
        /**
         * Static and shared by every loader; it always holds the private tag of the most recently
         * built loader.
         */
        private static Object mLoadTag;

        public ListContentLoader(OnHouseListLoadListener listener, BrokerCommentListActivity activity) {
            super();
            setFlagShow(7);

            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;

            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<BrokerCommentListActivity>(activity);
        }

        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<SpecialCommentInfo>> apiResponse, Exception e, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<SpecialCommentInfo>> apiResponse, ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<SpecialCommentInfo>> apiResponse, Exception e, SocketApiResponse.SARespFrom from);
        }

        @Override
        public boolean isAvailable() {
            // Returns false if a newer loader has been built since this one, if the activity is
            // gone or unavailable, or if the listener has been collected.
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            BrokerCommentListActivity activity = mActivityRef.get();
            return activity != null
                    && activity.isAvailable()
                    && mListenerRef.get() != null;
        }

        public void load( int pageSize, int pageNo, String agentUserId) {
            // Each instance loads only once; a second call throws IllegalAccessError.
            if(mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

            BrokerCommentListApi api = new BrokerCommentListApi(ListContentLoader.this);
            api.setAgentUserId(agentUserId);
            // start carries the 1-based page number, not a row offset, and rows carries the page
            // size.
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.execute(ListContentLoader.this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<SpecialCommentInfo>> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            // If the listener has been collected, the callback is dropped without effect.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, apiResponse, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<SpecialCommentInfo>> apiResponse, ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, apiResponse, progress, e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<SpecialCommentInfo>> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, apiResponse, e, from);
            }
        }
    }
}
