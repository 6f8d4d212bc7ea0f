/*
 * Shows a paged, pull-to-refresh list of join records for one period, whose id comes in as an
 * intent extra. SearchOptions keeps the page number and page count, and starts each page request
 * through a new HouseListLoader. That loader calls OneYuanRecordsApi and passes on its loading,
 * progress and end callbacks, tagged with the page size and number it asked for. ListContent
 * receives those callbacks, ignores list updates for pages that no longer match SearchOptions,
 * fills the adapter, and sets the LoadingLayout status and the swipe adapter's has-more flag.
 * ListContent's refresh and load-more handlers call back into SearchOptions, and avatars load
 * asynchronously through HeadViewDisplayer.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneYuanRecordsApi;
import com.quavozo.app.api.impl.entity.OneGetRecords;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.Displayer;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Holds the state that the inner classes share: the period id, the loading layout and the two
 * helper objects created in onCreateSupport.
 */
public class OneYuanJoinListActivity extends SupportActivity {

    private SearchOptions mSearchOptions;
    private ListContent mListContent;
    private LoadingLayout mLoadingLayout;
    /**
     * Period whose records are requested; it is 0 when the extra is missing, and 0 also selects
     * the generic title.
     */
    private int mPeriodId;

    /**
     * Starts the screen for one period; the extra key must match the key read in onCreateSupport.
     */
    public static void open(Context context, int periodId) {
        Intent intent = new Intent(context, OneYuanJoinListActivity.class);
        intent.putExtra("extra_one_money_period_id", periodId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_one_money_rent_house_join_list);

        // A missing extra yields 0, which the title choice below treats as "no particular period".
        mPeriodId = getIntent().getIntExtra("extra_one_money_period_id", 0);
        mLoadingLayout = findViewByID(R.id.loading_layout);
        SupportBar bar = new SupportBar(this);
        // A zero id gets a fixed title; any other id is formatted by OneMoneyUtil into a
        // numbered-period title.
        String title = mPeriodId == 0 ? "1元夺租房补贴" : "第"+ OneMoneyUtil.getOneMoneyNumString(mPeriodId)+"期";
        bar.getTitle().setText(title);

        // The retry listener only fires after onCreateSupport has returned, so mListContent is
        // assigned by the time it runs.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener(){
            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });

        // ListContent must be built before loadFirstPage, because that method reads its adapter
        // and every load callback is forwarded to it.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();

        mSearchOptions.loadFirstPage();
    }


    /**
     * Owns the list views and adapters, and turns loader callbacks into row and status updates; it
     * also handles pull-to-refresh, load-more and item clicks.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener,
            SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;

        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        private Animation mAnimRefreshShow = AnimationUtils.loadAnimation(OneYuanJoinListActivity.this, R.anim.slide_from_up_self100);

        private Animation mAnimRefreshHide;

        public ListContent() {
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener(){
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(OneYuanJoinListActivity.this, R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener(){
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

            // Views are found in nesting order: the frame, then the swipe layout inside it, then
            // the list inside that.
            mListContent = findViewByID(R.id.listContent);

            mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = findViewByID(mRefreshLayout, R.id.list);

            mAdapter = new ListContentAdapter();

            // The swipe adapter wraps the same ListContentAdapter and holds the has-more and
            // more-loading flags and the load-more listener.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);

            mList.setAdapter(mAdapter);

            mList.setOnItemClickListener(this);
        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<OneGetRecords>> result, Exception ex, SocketApiResponse.SARespFrom from) {

            ensureRefreshTipShowing();
        }

        /**
         * Progress may only come from the request or the response phase; any other source throws,
         * so a new source value has to be handled here.
         */
        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<OneGetRecords>> result, ProgressInfo progressInfo, Exception ex, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo)progressInfo;
            int progress = pi.getProgressPercentInt();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = progress / 2 + 50;
            }else{
                throw new IllegalAccessError("error progress from "+pi.getFrom());
            }

            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMore) {
            mSwipeAdapter.setHasMore(hasMore);
        }

        /**
         * Runs once per finished request, whether it succeeded or failed, and decides what the
         * list and the loading layout show.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<OneGetRecords>> result, Exception ex, SocketApiResponse.SARespFrom from) {
            // Page-1 status is set before the staleness check below. On an error it switches to
            // failed only while the list is empty, so rows from an earlier load stay visible.
            if (pageNo == 1) {
                if (ex == null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    if (mAdapter.isEmpty()) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            }

            // A reply whose page size or number no longer matches SearchOptions is stale and
            // leaves the rows alone. For example, a page-2 reply that arrives after a refresh has
            // reset mPageNo to 1 is ignored.
            if (SearchOptions.PAGE_SIZE == pageSize && mSearchOptions.mPageNo == pageNo) {
                mRefreshLayout.setRefreshing(false);
                mSwipeAdapter.setMoreLoading(false);
                Page<OneGetRecords> respResult = null;
                if (result != null && result.getEntity() != null) {
                    respResult = result.getEntity().result;
                }
                try {
                    if(respResult != null) {
                        // sum is a string, so a non-numeric value throws NumberFormatException,
                        // which the catch below reports as a failure. For example, sum "25" with a
                        // page size of 10 gives 3 pages.
                        mSearchOptions.setTotalSize(Integer.parseInt(respResult.sum), pageNo, pageSize);

                        // Page 1 replaces the rows rather than appending, so a refresh never
                        // duplicates records.
                        if (pageNo <= 1) {
                            mAdapter.clear();
                        }

                        List<OneGetRecords> list = respResult.list;
                        int itemsReadyToAddSize = 0;
                        if (list != null) {
                            itemsReadyToAddSize = list.size();
                        }
                        // An empty page after the first only shows a toast. An empty first page
                        // switches the layout to its empty state with a message.
                        if (itemsReadyToAddSize > 0) {
                            mAdapter.addAll(list);
                        } else if (pageNo > 1) {
                            Toast.makeText(OneYuanJoinListActivity.this, "没有找到更多记录", Toast.LENGTH_LONG).show();
                        } else {
                            mLoadingLayout.setEmptyInfo("暂时还没有人参与哦~");
                            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                        }
                    }else{
                        // Rolling mPageNo back makes the next load-more ask for the same page
                        // again instead of skipping it.
                        if (pageNo > 1) {
                            mSearchOptions.mPageNo = pageNo - 1;
                        }
                        Toast.makeText(OneYuanJoinListActivity.this, "加载失败", Toast.LENGTH_LONG).show();
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(OneYuanJoinListActivity.this, "加载失败", Toast.LENGTH_LONG).show();
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
        }

        /**
         * Called by the swipe adapter when the list wants another page; SearchOptions decides
         * whether one exists.
         */
        @Override
        public void onLoadMore() {
            ensureRefreshTipShowing();

            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication)getContext().getApplication();
            boolean showing = main.mIsShowRefreshTip;
            if (!showing) {
            }
        }

        /**
         * Pull-to-refresh and the retry button both come here and restart from page 1.
         */
        @Override
        public void onRefresh() {
            ensureRefreshTipShowing();

            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float diff, float max) {
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
        }

        /**
         * Holds the records in the order they arrived; the resource id 0 is passed because getView
         * inflates its own row layout.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<OneGetRecords> {

            public ListContentAdapter() {
                super(OneYuanJoinListActivity.this, 0);
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // The swipe adapter is given every row request before the row is filled.
                ListContent.this.mSwipeAdapter.getViewSwipe(position, view, parent);

                OneGetRecords item = this.getItem(position);
                ViewHolder holder;

                // A new row is inflated and its views cached in a ViewHolder; a recycled row
                // reuses the holder kept in its tag.
                if (view == null) {
                    view = LayoutInflater.from(OneYuanJoinListActivity.this).inflate(R.layout.one_get_records_item, parent, false);

                    holder = new ViewHolder();
                    holder.user_buy_num = findViewByID(view, R.id.user_buy_num);
                    holder.user_buy_time = findViewByID(view, R.id.user_buy_time);
                    holder.user_head_iv = findViewByID(view, R.id.user_head_iv);
                    holder.user_tel_num = findViewByID(view, R.id.user_tel_num);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                // The default avatar is set first, so a recycled row does not show the previous
                // item's picture while the new one loads.
                holder.user_head_iv.setImageResource(R.drawable.user_logo);
                // Target size is half of 76dp in pixels. For example, 76dp at density 2 is 152px,
                // giving a 76px square.
                int size = DimenUtil.dp2px(76) / 2;
                ImageLoader.display(item.logoUrl, holder.user_head_iv, -1, -1, size, size, null, new HeadViewDisplayer(OneYuanJoinListActivity.this), null);
                // An empty mobile value clears the text, so a recycled row never keeps the
                // number shown for an earlier item.
                if (!EmptyUtil.isEmpty(item.mobile)) {
                    String patternName = OneMoneyUtil.getPatternName(item.mobile);
                    holder.user_tel_num.setText(patternName);
                } else {
                    holder.user_tel_num.setText("");
                }
                // buyTime is read as epoch milliseconds for java.util.Date before DateUtil formats
                // it.
                holder.user_buy_time.setText(DateUtil.getDetailStr(new Date(item.buyTime)));
                // The purchase count is put into the join_count string resource.
                holder.user_buy_num.setText(getString(R.string.join_count, item.num));

                return view;
            }

            private class ViewHolder {

                public TextView user_tel_num;
                public TextView user_buy_time;
                public TextView user_buy_num;
                public ImageView user_head_iv;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    }

    /**
     * Tracks which page is current and how many pages exist, starts page requests, and forwards
     * loader callbacks to ListContent.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {

        private static final int PAGE_SIZE = 10;

        //分页信息
        private final int mPageSize = PAGE_SIZE;
        private int mPageNo = 1;
        /**
         * -1 means the total is not known yet, which blocks loadNextPage.
         */
        private int mPageCount = -1;

        private SearchOptions() {
        }

        /**
         * Takes the server's total record count and turns it into a page count. It throws if the
         * page does not match the current one, but onApiEnd only calls it after checking that they
         * match.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != PAGE_SIZE) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:"+mPageNo+",mPageSize:"+PAGE_SIZE+", pageNo:"+pageNo+", pageSize:"+pageSize);
            }
            // Ceiling division: 20 records give 2 pages, 25 give 3, and 0 gives 0.
            if (totalSize % PAGE_SIZE == 0) {
                mPageCount = totalSize/ PAGE_SIZE;
            } else {
                mPageCount = totalSize/ PAGE_SIZE + 1;
            }

            // There are more pages only while the current page is below the count. On page 3 of 3
            // this is false, and a total of 0 always gives false.
            boolean hasMorePage = mPageCount > mPageNo;

            mListContent.setHasMorePage(hasMorePage);
        }

        /**
         * 请求第一页列表数据
         */
        private synchronized void loadFirstPage() {
            // Resetting the count blocks loadNextPage until the new first page reports a total.
            mPageCount = -1;
            loadPage(1);
            // The full-screen loading state only appears when there are no rows, so a
            // pull-to-refresh over existing rows keeps them on screen.
            if (mListContent.mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        /**
         * mPageNo is updated before the request starts, so replies for any other page fail the
         * match in onApiEnd.
         */
        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;

            loadData();
        }

        /**
         * Moves forward only when the page count is known and the current page is not the last.
         * Otherwise it logs and shows a toast.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo+1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, PAGE_SIZE);
                Toast.makeText(OneYuanJoinListActivity.this, "已加载完所有晒单", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Each request gets a new loader, because a loader can run only once and building it marks
         * it as the latest request.
         */
        private synchronized void loadData() {

            HouseListLoader loader = new HouseListLoader(this, OneYuanJoinListActivity.this);
            loader.load(mPageSize, mPageNo, this);
        }

        /**
         * The three callbacks log, print any exception, and pass everything on unchanged to
         * ListContent.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<OneGetRecords>> respResult, Exception ex, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (ex != null) {
                ex.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, respResult, ex, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<OneGetRecords>> respResult, ProgressInfo progressInfo, Exception ex, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (ex != null) {
                ex.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, respResult, progressInfo, ex, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<OneGetRecords>> respResult, Exception ex, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (ex != null) {
                ex.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, respResult, ex, from);
        }
    }

    /**
     * Runs one page request against OneYuanRecordsApi and relays its UI callbacks with the
     * requested page size and number. It holds the listener and the activity only through weak
     * references.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<OneGetRecords>> implements Available {

        /**
         * Set on the first load call; a second call throws.
         */
        private boolean mHasExecute;

        private int mPageSize = -1;
        private int mPageNo = -1;

        private final Object mLoadTagPrivate;
        /**
         * Static, so it always refers to the most recently built loader's tag across all
         * instances.
         */
        private static Object mLoadTag;

        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<OneYuanJoinListActivity> mActivityRef;

        public HouseListLoader(OnHouseListLoadListener listener, OneYuanJoinListActivity activity) {
            super();
            // show loading, progress and end
            setFlagShow(7);
            // Each loader takes a fresh tag and makes it the shared one, which makes every older
            // loader report itself unavailable.
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<OneYuanJoinListActivity>(activity);
        }

        /**
         * True only while this is the newest loader, the activity is still referenced and reports
         * itself available, and the listener has not been collected.
         */
        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            OneYuanJoinListActivity activity = mActivityRef.get();
            if (activity != null && activity.isAvailable()) {
                OnHouseListLoadListener listener = mListenerRef.get();
                if(listener != null) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Stores the page size and number before executing, so every callback can say which page
         * it belongs to.
         */
        public void load(int pageSize, int pageNo, SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

            // The request is built for the period id of the activity and runs with this loader as
            // its callback.
            OneYuanRecordsApi oneMoneyRentHouseJoinApi = new OneYuanRecordsApi(this);
            oneMoneyRentHouseJoinApi.setPageNum(mPageNo);
            oneMoneyRentHouseJoinApi.setPageSize(mPageSize);
            oneMoneyRentHouseJoinApi.setPeriodId(mActivityRef.get().mPeriodId);
            oneMoneyRentHouseJoinApi.execute(this);
        }

        /**
         * The three onShow methods forward to the listener only if it is still referenced, adding
         * the stored page size and number.
         */
        @Override
        protected void onShowLoading(ApiResponse<Page<OneGetRecords>> result, Exception ex, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if(listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, ex, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<OneGetRecords>> result, ProgressInfo progressInfo, Exception ex, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if(listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, ex, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<OneGetRecords>> result, Exception ex, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if(listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, ex, from);
            }
        }



        /**
         * Receives a loader's three UI phases, each tagged with the page size and number that the
         * loader requested.
         */
        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<OneGetRecords>> respResult, Exception ex, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<OneGetRecords>> respResult, ProgressInfo progressInfo, Exception ex, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<OneGetRecords>> respResult, Exception ex, SocketApiResponse.SARespFrom from);
        }
    }


    /**
     * Puts a downloaded avatar into its ImageView, holding the activity only weakly.
     */
    private static class HeadViewDisplayer extends Displayer<ImageView> {

        private WeakReference<OneYuanJoinListActivity> mActivityRef;

        public HeadViewDisplayer(OneYuanJoinListActivity activity) {
            mActivityRef = new WeakReference<OneYuanJoinListActivity>(activity);
            setFlagShow(4);
        }

        private OneYuanJoinListActivity getOneMoneyRentHouseJoinListActivity() {
            return mActivityRef.get();
        }

        /**
         * The bitmap is set only if the activity is still referenced and the load produced one.
         * Otherwise the default avatar set in getView stays.
         */
        @Override
        protected void onShowEnd(ImageView v, Bitmap result, Exception ex, From from) {
            OneYuanJoinListActivity activity = getOneMoneyRentHouseJoinListActivity();
            if (activity != null) {
                if (result != null) {
                    v.setImageBitmap(result);
                }
            }
        }
    }
}
