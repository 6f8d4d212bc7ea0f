/*
 * Shows a paged list of rent finance projects for the selected city, split by two tabs that set
 * the request type to 0 or 1. SearchOptions holds the paging state and starts every request
 * through a new HouseListLoader. The loader sends RentFinanceApi with the page number, page size
 * 10, type and city id, then hands its loading, progress and end callbacks back through weak
 * references. SearchOptions logs each callback and forwards it to ListContent, which updates the
 * loading layout, the more-pages flag and the list rows. Replies whose page number no longer
 * matches SearchOptions.mPageNo are dropped, and each new loader makes all earlier loaders report
 * themselves unavailable.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RentFinanceApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.RentMoneyListInfo;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Screen activity; the inner classes reach its fields directly, so the order in which
 * onCreateSupport fills them matters.
 */
public class RentFinanceListActivity extends SupportActivity{
    private MainData mData=(MainData) MainData.getInstance();
    private SearchOptions mSearchOptions;
    private LoadingLayout mLoadingLayout;
    private ListContent mListContent;
    private SupportBar mSupportBar;
    @Override protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_rent_finance);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);

        mSupportBar=new SupportBar(getContext());
        mSupportBar.getTitle().setText("项目列表");

        // The retry listener reads mListContent only when it fires, so assigning mListContent a
        // few lines later is enough.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });
        // ListContent must exist before loadFirstPage runs, because loadFirstPage reads
        // mListContent.mAdapter and would throw NullPointerException otherwise.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        //开始网络请求
        mSearchOptions.loadFirstPage();
    }

    /**
     * Owns the list views and adapters, takes pull-to-refresh, load-more and row-click events, and
     * applies each loader result to the screen.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener,
            AdapterView.OnItemClickListener{
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private RadioGroup tab_rg;

        public ListContent() {
            mAnimRefreshShow = AnimationUtils.loadAnimation(RentFinanceListActivity.this,
                    R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(RentFinanceListActivity.this,
                    R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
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
            // Views are looked up nested: the swipe layout inside the listContent frame, and the
            // ListView inside the swipe layout.
            mListContent = (FrameLayout) findViewByID(R.id.listContent);

            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            // The SwipeAdapter wraps mAdapter and calls onLoadMore when it asks for more rows; its
            // has-more flag is set from setTotalSize.
            mSwipeAdapter = new SwipeAdapter<>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);

            tab_rg = (RadioGroup) findViewByID(R.id.tab_rg);
            tab_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                // Each tab sets mType, which HouseListLoader.load reads from the activity, and
                // installs a fresh empty adapter, so loadFirstPage finds the list empty and shows
                // the full-screen loading status instead of the old tab's rows.
                @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch(checkedId) {
                        case R.id.tab_ing_rb:
                            mSearchOptions.mType = 0;
                            mAdapter = new ListContentAdapter();
                            mSwipeAdapter.setAdapter(mAdapter);
                            mList.setAdapter(mAdapter);
                            mSearchOptions.notifyOptionsChanged();
                            break;
                        case R.id.tab_finish_rb:
                            mSearchOptions.mType = 1;
                            mAdapter = new ListContentAdapter();
                            mSwipeAdapter.setAdapter(mAdapter);
                            mList.setAdapter(mAdapter);
                            mSearchOptions.notifyOptionsChanged();
                            break;
                    }
                }
            });

            //跳转到明细页
            findViewById(R.id.jump_detail_iv).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent=new Intent(RentFinanceListActivity.this, RentalMoneyIntroductionActivity.class);
                    startActivity(intent);
                }
            });
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<RentMoneyListInfo>> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            ensureRefreshTipShowing();
        }

        /**
         * Maps the request and response halves onto a single 0 to 100 scale: request at 40 percent
         * gives 20, response at 40 percent gives 40 / 2 + 50 = 70. Progress from any other source
         * throws IllegalAccessError.
         */
        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<RentMoneyListInfo>> result, ProgressInfo
                progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            // 可在此更新UI
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = progress / 2 + 50;
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * Steps run in a fixed order: full-screen status for page 1, filter out foreign or
         * outdated replies, stop both spinners, then fill or extend the list.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<RentMoneyListInfo>> result, Exception
                exception, SocketApiResponse.SARespFrom from) {

            // Only page 1 drives the full-screen status; a failed page 1 shows the failed state
            // only when no rows are listed, so a failed refresh keeps existing rows visible.
            if(pageNo == 1) {
                if(exception == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else if(mAdapter.isEmpty()) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
            // 10 is SearchOptions.mPageSize; a reply with any other page size is ignored.
            if (10 != pageSize) {
                return;
            }
            // A reply for a page other than the current one is dropped; for example, a refresh
            // while page 3 is loading resets mPageNo to 1, so the page 3 reply returns here.
            if (mSearchOptions.mPageNo != pageNo) {
                //已经设置了新的条件
                return;
            }
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            Page<RentMoneyListInfo> page = null;
            // The page sits at result.getEntity().result; a missing response or entity leaves page
            // null and leads to the failure toast.
            if (result != null && result.getEntity() != null) {
                page = result.getEntity().result;
            }
            try {
                if (page == null) {
                    Toast.makeText(RentFinanceListActivity.this, "投资产品加载失败", Toast.LENGTH_LONG).show();
                    return;
                }

                // page.sum is the total item count as text; if it is not a number, the
                // NumberFormatException reaches the catch below and shows the failure toast.
                mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);
                // Page 1 replaces the rows and later pages append to them.
                if (pageNo <= 1) {
                    mAdapter.clear();
                }
                List<RentMoneyListInfo> list = page.list;
                int size = 0;
                if (list != null) {
                    size = list.size();
                }
                // An empty first page switches to the empty status with a message; an empty later
                // page changes nothing.
                if (size > 0) {
                    mAdapter.addAll(list);
                } else if(pageNo <= 1) {
                    if (mLoadingLayout != null) {
                        mLoadingLayout.setEmptyInfo("该城市暂无活动,敬请期待~");
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                    }
                }
            } catch (Exception e) {
                // Any exception while parsing or filling the adapter ends in the same failure
                // toast as a missing page.
                e.printStackTrace();
                Toast.makeText(RentFinanceListActivity.this, "投资产品加载失败", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * SearchOptions decides whether a next page exists and shows a toast when none is left.
         */
        @Override public void onLoadMore() {
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            // The application object must be a MainApplication, or this cast throws
            // ClassCastException.
            MainApplication main = (MainApplication) getContext().getApplication();
            if (!main.mIsShowRefreshTip) {
                return;
            }
        }

        /**
         * Pull-to-refresh restarts from page 1 and discards the known page count until the reply
         * arrives.
         */
        @Override public void onRefresh() {
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        @Override public void onDrag(float diff, float max) {
            ensureRefreshTipShowing();
        }

        @Override public void onDragCancelled() {
        }

        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row is taken from the adapter the ListView currently holds, and its houseId
            // opens the detail screen.
            RentMoneyListInfo info = (RentMoneyListInfo) parent.getAdapter().getItem(position);
            TreasureHouseDetailActivity.open(RentFinanceListActivity.this,info.houseId);
        }

        private class ListContentAdapter extends ArrayAdapterSupport<RentMoneyListInfo> {

            public ListContentAdapter() {
                // Passes 0 as the layout resource because getView inflates its own row layout.
                super(RentFinanceListActivity.this, 0);
            }

            @Override public View getView(final int position, View convertView, ViewGroup parent) {
                // Lets the swipe adapter see each requested position before the row is built.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
               RentMoneyListInfo item = getItem(position);
                Holder holder;
                // A new row view is inflated only when none is recycled; its child views are
                // cached in a Holder stored as the view tag.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.layout_rent_finance_item, parent, false);
                    holder = new Holder();

                    holder.pic_iv = (ImageView) findViewByID(convertView,R.id.pic_iv);
                    holder.title_tv=(TextView)findViewByID(convertView,R.id.title_tv);
                    holder.total_price_tv=(TextView) findViewByID(convertView,R.id.total_price_tv);
                    holder.progressBar=(ProgressBar)findViewByID(convertView,R.id.progressBar);
                    holder.has_join_tv=(TextView)findViewByID(convertView,R.id.has_join_tv);
                    holder.remain_need_tv=(TextView)findViewByID(convertView,R.id.remain_need_tv);

                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                holder.title_tv.setText(item.title);
                holder.total_price_tv.setText(item.totals+"元");
                holder.has_join_tv.setText("已投："+item.amount+"元");
                // Remaining is totals minus amount; for totals 10000 and amount 2500 the row shows
                // 7500.
                holder.remain_need_tv.setText("剩余："+(item.totals-item.amount)+"元");


                ImageLoader.display(item.pictureUrl, holder.pic_iv);

                // Max is set before progress because ProgressBar clamps progress to the current
                // max; with an old max of 100, setting 2500 first would store 100.
                holder.progressBar.setMax(item.totals);
                holder.progressBar.setProgress(item.amount);

                return convertView;
            }

            class Holder {

                public ImageView pic_iv;
                public TextView title_tv;
                public TextView total_price_tv;
                public ProgressBar progressBar;
                public TextView has_join_tv;
                public TextView remain_need_tv;
            }
        }
    }

    /**
     * Holds paging state and the tab type, starts loads, and receives the loader callbacks.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {
        private final int mPageSize = 10;
        private int mPageNo=1;
        /**
         * -1 means the page count is unknown until a reply reports the total.
         */
        private int mPageCount = -1;
        private int mType = 0;

        /**
         * Page count is total divided by page size, rounded up: 23 items at 10 per page give 2
         * remainder 3, so 3 pages, and more pages exist while mPageNo is below 3. A total of 20
         * gives 2 pages and a total of 0 gives 0.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:"
                        + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            boolean hasMorePage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorePage);
        }

        /**
         * Shows the full-screen loading status only when the list is empty, so a refresh over
         * existing rows keeps them on screen.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
            if (mListContent.mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // A next page is loaded only when the page count is known and the current page is
            // below it; before the first reply the count is -1, so this falls to the log and
            // toast.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s",
                        mPageCount, mPageNo, mPageSize);
                Toast.makeText(RentFinanceListActivity.this, "已加载完所有投资产品", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * A new loader is made for each request because a loader runs only once, and creating it
         * makes all earlier loaders unavailable.
         */
        private synchronized void loadData() {
            HouseListLoader loader = new HouseListLoader(this,RentFinanceListActivity.this);
            loader.load(mPageSize, mPageNo, this);
        }

        private void notifyOptionsChanged() {
            loadFirstPage();
        }

        /**
         * These three callbacks log the event, print any exception and pass everything on to
         * ListContent unchanged.
         */
        @Override public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page
                <RentMoneyListInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page
                <RentMoneyListInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse
                                                                      .SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page
                <RentMoneyListInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }

    /**
     * One-shot request object: it sends a single RentFinanceApi request and relays its callbacks,
     * tagged with the page size and number it was started with.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<RentMoneyListInfo>>
            implements Available {

        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<RentMoneyListInfo>> result,
                                            Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<RentMoneyListInfo>> result,
                                             ProgressInfo progressInfo, Exception exception, SocketApiResponse
                                                     .SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<RentMoneyListInfo>> result,
                                        Exception exception, SocketApiResponse.SARespFrom from);
        }

        /**
         * Static and shared by all loaders; each constructor writes its own token here, so only
         * the newest loader's token matches.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        /**
         * Guards against a second load call, which throws IllegalAccessError.
         */
        private boolean mHasExecute;
        /**
         * Weak references keep a pending request from holding the activity or SearchOptions in
         * memory.
         */
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<RentFinanceListActivity> mActivityRef;
        private int mPageSize = -1;
        private int mPageNo = -1;
        private MainData mData = (MainData) MainData.getInstance();

        public HouseListLoader(OnHouseListLoadListener listener,RentFinanceListActivity activity) {
            super();
            // 显示 loading、progress、end 回调
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        /**
         * False once a newer loader exists, the activity is collected or not available, or the
         * listener is collected.
         */
        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            RentFinanceListActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mListenerRef.get() != null;
        }

        public void load(int pageSize, int pageNo, SearchOptions options) {
            RentFinanceListActivity activity = mActivityRef.get();
            // If the activity is already collected, returns without marking the loader as run.
            if (activity == null) {
                return;
            }
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

                RentFinanceApi api = new RentFinanceApi(this);
                // start carries the page number, not an item offset: page 2 sends "2" and rows
                // sends "10".
                api.setStart(String.valueOf(mPageNo));
                api.setRows(String.valueOf(mPageSize));
                api.setType(""+activity.mSearchOptions.mType);
                api.setCityId(mData.getCitySelectedId());
                api.execute(this);

        }

        @Override protected void onShowLoading(ApiResponse<Page<RentMoneyListInfo>> result, Exception
                exception, SocketApiResponse.SARespFrom from) {
            // Callbacks are passed on with the stored page size and number; they are dropped once
            // the listener is collected.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override protected void onShowProgress(ApiResponse<Page<RentMoneyListInfo>> result, ProgressInfo
                progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override protected void onShowEnd(ApiResponse<Page<RentMoneyListInfo>> result, Exception
                exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }
    }

    /**
     * Image displayer that handles only the end callback; loading and progress throw
     * UnsupportedOperationException.
     */
    private static class AdDisplayer extends Displayer<ImageView> {
        private WeakReference<RentFinanceListActivity> mActivityRef;

        public AdDisplayer(RentFinanceListActivity activity) {
            mActivityRef = new WeakReference<>(activity);
            // 只显示 end 回调
            setFlagShow(4);
        }

        private RentFinanceListActivity getActivity() {
            return mActivityRef.get();
        }

        @Override protected void onShowLoading(ImageView view, Bitmap bitmap, Exception throwable, From from) {
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override protected void onShowProgress(ImageView view, ProgressInfo progressInfo, Bitmap
                bitmap, Exception throwable, From from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        /**
         * Sets the bitmap stretched to fill the view, only while the activity is alive and a
         * bitmap arrived; on failure the view is left unchanged.
         */
        @Override protected void onShowEnd(ImageView view, Bitmap bitmap, Exception throwable, From from) {
            RentFinanceListActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }
}
