/*
 * Shows a paged list of short-rent houses with a switchable map view, and reloads from page one
 * whenever a filter, the sort order or the map toggle changes. onCreateSupport builds its helpers
 * in a fixed order: the SearchOptions state, ListContent (views and adapter), SearchOptionsView
 * (option buttons and the map helper), and then SearchLoader, which immediately requests page one.
 * SearchLoader creates a fresh HouseListLoader for each page request. Each loader calls
 * ShortRentHouseListApi and reports loading, progress and end through SearchLoader to ListContent.
 * ListContent fills the adapter or hands results to the map helper, updates the loading layout,
 * and asks SearchLoader for the next page or a refresh when the user swipes.
 */
package com.quavozo.app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.ShortRentHouseListApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.ShortRentHouse;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.adapter.ShortRentHouseListAdapter;
import com.quavozo.app.util.SelectMoreOptionUtil;
import com.quavozo.app.util.SelectOrderUtil;
import com.quavozo.app.util.SelectPositionUtil;
import com.quavozo.app.util.ShortRentHouseMapUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class ShortRentHouseListActivity extends SupportActivity
{

    /** 加载中UI */
    private LoadingLayout mLoadingLayout;
    /** 公用ActionBar */
    private SupportBar mSupportBar;
    /** 主数据 */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Built inside the SearchOptionsView constructor around the map container, and given each
     * non-empty page while map mode is on; the lifecycle overrides below forward to it, so they
     * rely on onCreateSupport having built SearchOptionsView.
     */
    private ShortRentHouseMapUtil mHouseMapUtil;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState)
    {
        super.onCreateSupport(savedInstanceState);
        // The map SDK is initialised before setContentView, so it is ready before the layout is
        // inflated and before ShortRentHouseMapUtil is constructed.
        SDKInitializer.initialize(getContext());
        setContentView(R.layout.house_list_short_rent_activity);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("房源");

        // The retry callback reads mListContent only when the user retries, by which time the
        // assignments below have run; retrying goes through onRefresh and therefore reloads from
        // page one.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });

        // The order matters: SearchOptionsView reads mListContent.houseMap, and loadFirstPage
        // reads mListContent.mAdapter and the map flag in mSearchOptions, so each object must
        // exist before the one that uses it.
        mSearchOptions = new SearchOptions();
        mListContent = new ListContent();
        mSearchOptionsView = new SearchOptionsView();
        mSearchLoader = new SearchLoader();
        mSearchLoader.loadFirstPage();
    }


    @Override
    protected void onDestroySupport() {
        super.onDestroySupport();
        mHouseMapUtil.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHouseMapUtil.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mHouseMapUtil.onPause();
    }

    private ListContent mListContent;
    private SearchOptionsView mSearchOptionsView;
    private SearchLoader mSearchLoader;
    private SearchOptions mSearchOptions;
    /**
     * Wires the map toggle and the three option buttons; each selection writes into mSearchOptions
     * and then restarts loading from page one through SearchLoader.notifyOptionsChanged.
     */
    public class SearchOptionsView {
        private View mSelectPositionPotion;
        private View  mSelectMorePotion;
        private View  mSelectOrderPotion;

        public SearchOptionsView()
        {
            // mListContent must already be assigned here because the map helper is bound to its
            // houseMap container.
            mHouseMapUtil = new ShortRentHouseMapUtil(mListContent.houseMap,getContext(),"");
            initView();
        }
        public void initView()
        {
            findViewByID(R.id.SupportBarRightImg).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The flag is flipped before the reload because HouseListLoader.load reads
                    // isShowMap to choose the row count, 20 in map mode and 10 in list mode.
                    mSearchOptions.isShowMap = !mSearchOptions.isShowMap;
                    mSearchLoader.notifyOptionsChanged();

                    if (mSearchOptions.isShowMap)
                    {
                        mListContent.houseListView.setVisibility(View.GONE);
                        mListContent.houseMap.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mListContent.houseListView.setVisibility(View.VISIBLE);
                        mListContent.houseMap.setVisibility(View.GONE);
                    }
                }
            });
            mSelectPositionPotion = findViewByID(R.id.optionArea);
            mSelectPositionPotion.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A new picker is created on every click and is seeded with the current
                    // position options, which are null until the first selection.
                    final SelectPositionUtil util = new SelectPositionUtil(mSelectPositionPotion,getContext(), mSearchOptions.mOptions);
                    util.setPositionListener(new SelectPositionUtil.SeleciPositionListener()
                    {
                        @Override
                        public void onSelectListener(SelectPositionUtil.SearchPositionOptions searchOptions)
                        {
                            // Storing the chosen options replaces the previous selection entirely,
                            // and the reload that follows starts again from page one.
                            mSearchOptions.mOptions = searchOptions;
                            mSearchLoader.notifyOptionsChanged();
                        }
                    });
                }
            });

            mSelectMorePotion = findViewByID(R.id.optionMore);
            mSelectMorePotion.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Seeded with the current more-options value, which stays null until the user
                    // confirms a selection.
                    final SelectMoreOptionUtil util = new SelectMoreOptionUtil(mSelectPositionPotion,getContext(),mSearchOptions.mSearchMoreOptions);

                    util.setListener(new SelectMoreOptionUtil.SeleciMoreOptionListener()
                    {
                        @Override
                        public void onSelectListener(SelectMoreOptionUtil.SearchMoreOptions options)
                        {
                            mSearchOptions.mSearchMoreOptions = options;
                            mSearchLoader.notifyOptionsChanged();
                        }
                    });
                }
            });
            mSelectOrderPotion = findViewByID(R.id.optionOrder);
            mSelectOrderPotion.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The current sort order is passed in, and it is -1 until the user picks one.
                    final SelectOrderUtil util = new SelectOrderUtil(mSelectPositionPotion,getContext(),mSearchOptions.order);
                    util.setPositionListener(new SelectOrderUtil.SeleciOrderPionListener()
                    {
                        @Override
                        public void onSelectListener(int o)
                        {
                            mSearchOptions.order = o;

                            mSearchLoader.notifyOptionsChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * Holds the current search state shared by the option buttons, the loader and ListContent;
     * order starts at -1 and the two option objects start as null.
     */
    public class SearchOptions {
        private SelectPositionUtil.SearchPositionOptions mOptions;
        private SelectMoreOptionUtil.SearchMoreOptions mSearchMoreOptions;
        private int order = -1;
        private boolean isShowMap;
    }

    /**
     * Performs one page request; it is static and holds the listener and activity only through
     * weak references, so a pending request does not keep the activity reachable.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<ShortRentHouse>> implements Available{
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<ShortRentHouseListActivity> mActivityRef;
        /**
         * Set by load so that one instance can issue at most one request.
         */
        private boolean mHasExecute; // 是否已经执行
        private int mPageSize;
        private int mPageNo; // 第一页页码为1

        private MainData mData = (MainData) MainData.getInstance();

        // 只有最近创建的加载器的结果有效
        private static Object mLoadTag;
        /**
         * Identity token for this instance; it is compared by reference against the static
         * mLoadTag to tell whether this is still the newest loader.
         */
        private final Object mLoadTagPrivate;

        /**
         * Creating a loader makes it the current one at once, so every earlier loader stops being
         * available; the page size and number stay -1 until load runs.
         */
        public HouseListLoader(OnHouseListLoadListener listener, ShortRentHouseListActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mPageSize = -1;
            mPageNo = -1;
            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean isAvailable() {
            if (mLoadTag == mLoadTagPrivate) {
                ShortRentHouseListActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable() && mListenerRef.get() != null) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The pageSize stored here is what is reported back to the listener; the row count sent to
         * the API comes from the map flag instead. For example, in map mode page 2 reports size 10
         * but asks for 20 rows.
         */
        public void load(int pageSize, int pageNo, SearchLoader options) {
            if (mHasExecute) {
                // A second call throws IllegalAccessError, so callers must create a new loader for
                // every page.
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            mHasExecute = true;

            mPageSize = pageSize;
            mPageNo = pageNo;
            ShortRentHouseListApi api = new ShortRentHouseListApi(this);
            api.setStart(String.valueOf(mPageNo));
            // Dereferences the activity without a null check, which holds because SearchLoader
            // calls load right after constructing the loader.
            api.setRows(String.valueOf(mActivityRef.get().mSearchOptions.isShowMap ? 20 : 10));
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<ShortRentHouse>> response, Exception e, SocketApiResponse.SARespFrom from) {
            // If the listener has been collected, the event is dropped silently; the two callbacks
            // below behave the same way.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, response, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<ShortRentHouse>> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, response, progressInfo, e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<ShortRentHouse>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, response, exception, from);
            }
        }

        /**
         * Receives each stage of a page request together with the page size and number the request
         * was issued with, so the receiver can tell which request the event belongs to.
         */
        public interface OnHouseListLoadListener {
            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<ShortRentHouse>> response, Exception exception, SocketApiResponse.SARespFrom from);
            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<ShortRentHouse>> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);
            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<ShortRentHouse>> response, Exception exception, SocketApiResponse.SARespFrom from);
        }

    }

    /**
     * Tracks which page was last requested and how many pages exist, and forwards each loader
     * event to ListContent; the page size is fixed at 10.
     */
    private class SearchLoader implements HouseListLoader.OnHouseListLoadListener {
        /**
         * -1 means the total is still unknown, which makes loadNextPage refuse until the first
         * page reports its total.
         */
        private int mPageCount = -1;
        private final int mPageSize = 10;
        private int mPageNo = 1;
        /**
         * Ceiling division of the total by the page size. For example, 25 houses give 25 / 10 = 2
         * with remainder 5, so 3 pages, and there are more pages while mPageNo is below 3; a total
         * of 0 gives 0 pages and no more pages.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            // A result for a page other than the one requested last throws, and onApiEnd catches
            // that and shows the failed state.
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            boolean hasMorePage = mPageNo < mPageCount; // 最后一页无需再加载
            mListContent.setHasMorePage(hasMorePage);
        }

        /**
         * Resets the page count so that load-more is blocked until the new total arrives; the
         * full-screen loading state is shown only when nothing is listed yet, so a refresh keeps
         * the old rows visible.
         */
        private synchronized void loadFirstPage()
        {
            mPageCount = -1;
            loadPage(1);
            if (mListContent.mAdapter.isEmpty())
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        }

        /**
         * mPageNo is updated before the request starts, so a response for an earlier page no
         * longer matches it and onApiEnd ignores it.
         */
        private synchronized void loadPage(int pageNo) {
            this.mPageNo = pageNo;
            loadData();
        }

        /**
         * 加载下一页数据
         */
        private synchronized void loadNextPage() {
            // Loads the next page only while the total is known and pages remain. For example,
            // with 3 pages, page 2 leads to a load of page 3, and page 3 gives the "all loaded"
            // toast.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s",mPageCount,mPageNo,mPageSize);
                Toast.makeText(ShortRentHouseListActivity.this, "已加载完所有房源", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // A new loader each time makes it the newest one, so events from any earlier request
            // in flight stop being available.
            HouseListLoader loader = new HouseListLoader(this,ShortRentHouseListActivity.this);
            loader.load(mPageSize, mPageNo, this);
        }

        /**
         * Any option change restarts from page one.
         */
        private void notifyOptionsChanged() {
            loadFirstPage();
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<ShortRentHouse>> response, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            // The exception, if any, is printed here and still passed on; ListContent decides how
            // to show it.
            mListContent.onApiLoading(pageSize,pageNo,response,e,from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<ShortRentHouse>> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, response, progressInfo, e, from);

        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<ShortRentHouse>> response, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiEnd(pageSize,pageNo,response,e,from);
        }
    }
    /**
     * Owns the list, swipe-refresh and map containers and the adapter, turns loader events into UI
     * state, and sends refresh, load-more and item clicks back to SearchLoader or the details
     * screen.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener,SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener {
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private ShortRentHouseListAdapter mAdapter;
        /**
         * The field initializer uses the outer activity as the context, so ListContent can only be
         * created after the activity exists.
         */
        private Animation mAnimRefreshShow = AnimationUtils.loadAnimation(ShortRentHouseListActivity.this, R.anim.slide_from_up_self100);
        private Animation mAnimRefreshHide;
        private View houseListView; // 列表容器
        private View houseMap; // 地图容器

        public ListContent() {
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

            mAnimRefreshHide = AnimationUtils.loadAnimation(ShortRentHouseListActivity.this, R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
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

            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            houseListView = findViewByID(R.id.houseListView);
            houseMap = findViewByID(R.id.houseMap);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);
            // Load-more events reach this class through the listener set on mSwipeAdapter, and
            // mAdapter is built with a reference to that same swipe adapter.
            mSwipeAdapter = new SwipeAdapter<>();

            mAdapter = new ShortRentHouseListAdapter(getContext(), mSwipeAdapter);
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);

            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<ShortRentHouse>> response, Exception e, SocketApiResponse.SARespFrom from) {
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<ShortRentHouse>> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            // Assumes the socket API always supplies SocketApiProgressInfo; otherwise the cast
            // throws.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            float percent = pi.getProgressPercentInt();
            // Maps the two phases onto one 0–100 scale: request progress fills the first half and
            // response progress the second. For example, a response at 60 percent gives 60 / 2 +
            // 50 = 80.
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                percent = percent / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                percent = percent / 2 + 50;
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            ensureRefreshTipShowing();
        }

        /**
         * Called from SearchLoader.setTotalSize after each accepted page to enable or disable the
         * load-more footer.
         */
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<ShortRentHouse>> response, Exception e, SocketApiResponse.SARespFrom from) {
            // Only page one drives the full-screen loading layout. A failed refresh switches it to
            // the failed state only when the adapter is empty, so previously loaded rows stay on
            // screen.
            if( pageNo == 1)
            {
                if( e == null)
                {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                }else
                {
                    if ( mAdapter.isEmpty() )
                    {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            }

            // Ignores results whose page number is no longer the one SearchLoader expects, for
            // example a page 2 answer that arrives after a refresh reset to page 1.
            if (10 == pageSize && mSearchLoader.mPageNo == pageNo) {
                // Both the pull-to-refresh spinner and the load-more indicator are stopped,
                // whichever of the two started the request.
                mRefreshLayout.setRefreshing(false);
                mSwipeAdapter.setMoreLoading(false);

                Page<ShortRentHouse> page = null;
                if (response != null && response.getEntity() != null) {
                    page = response.getEntity().result;
                }
                try {
                    if(page!= null){
                        // A non-numeric sum or a page that does not match the current request
                        // throws here, and the catch below shows the failed state.
                        mSearchLoader.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);

                        // Page one replaces the list instead of appending to it, so a refresh or
                        // an option change does not duplicate rows.
                        if (pageNo <= 1) {
                            mAdapter.clear();
                        }

                        List<ShortRentHouse> list = page.list;
                        int itemSize = 0;
                        if (list != null) {
                            itemSize = list.size();
                        }

                        if (itemSize > 0) {
                            // In map mode the houses go to the map helper and not to the adapter,
                            // so after a page-one result the adapter stays cleared.
                            if(mSearchOptions.isShowMap){
                                mHouseMapUtil.setmShortRentList(list);
                            }else {
                                mAdapter.addAll(list);
                            }
                        } else {
                            // An empty later page reports that no more houses were found, while an
                            // empty first page reports that nothing matches the current options.
                            if (pageNo > 1) {
                                Toast.makeText(ShortRentHouseListActivity.this, "没有找到更多房源", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(ShortRentHouseListActivity.this, "该条件下没找到房源！！！", Toast.LENGTH_LONG).show();
                            }
                        }

                    }else{
                        // A response with no entity or no result is treated as a failure whatever
                        // the page number.
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                        Toast.makeText(ShortRentHouseListActivity.this, "房源加载失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e1) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    e1.printStackTrace();
                    Toast.makeText(ShortRentHouseListActivity.this, "房源加载失败", Toast.LENGTH_LONG).show();
                }
            }
        }



        @Override
        public void onLoadMore() {
            ensureRefreshTipShowing();
            mSearchLoader.loadNextPage();
        }

        private void ensureRefreshTipShowing()
        {
            MainApplication main = (MainApplication) getContext().getApplication();
            if ( !main.mIsShowRefreshTip )
            {
            }
        }

        @Override
        public void onRefresh() {
            ensureRefreshTipShowing();
            mSearchLoader.loadFirstPage();
        }

        @Override
        public void onDrag(float diff, float max) {
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ShortHouseDetailsActivity.open(getContext(),((ShortRentHouse) parent.getAdapter().getItem(position)).houseId);

        }
    }
}
