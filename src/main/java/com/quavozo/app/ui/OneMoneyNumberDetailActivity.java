/*
 * Shows a paged grid of code strings fetched from OneMoneyNumberApi for the period, record, order
 * and user passed in the launch intent. onCreateSupport reads the extras, builds ListContent
 * (views and adapter) and SearchOptions, then requests page 1. SearchOptions keeps the page number
 * and page count and creates a new HouseListLoader for every request. The loader sends the API
 * call and relays its loading, progress and end callbacks, tagged with page size and number, back
 * through SearchOptions to ListContent. ListContent then updates the sliding tip text, the loading
 * layout and the grid adapter. A static tag shared by all loaders makes only the most recently
 * created loader report itself available.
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

public class OneMoneyNumberDetailActivity extends SupportActivity {

    private String mPeriodId;
    private String mRecordId;
    private LoadingLayout mLoadingLayout;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private SupportBar mSupportBar;
    /**
     * Picks the count field read from each response (the num string when true, userNum otherwise)
     * and is passed to the OneMoneyNumberApi constructor.
     */
    private boolean isRent;
    /**
     * When empty, load falls back to the logged-in user's id.
     */
    private String mUserId;
    private String mOrderon;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        // ListContent must be built before loadFirstPage, because loadFirstPage reads
        // mListContent.mAdapter. It also has to come after setContentView, because its field
        // initializers look up views.
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_one_money_number_detail);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mPeriodId = getIntent().getStringExtra("extra_periodId");
        isRent = getIntent().getBooleanExtra("is_rent", false);
        mRecordId = getIntent().getStringExtra("extra_recordId");
        mUserId = getIntent().getStringExtra("user_message_id");
        mOrderon = getIntent().getStringExtra("extra_orderNo");
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("活动码");
        // The retry listener reads mListContent only when it fires, so registering it before
        // mListContent is assigned is fine. A retry reloads from page 1 through onRefresh.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mListContent.onRefresh();
            }
        });
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();
    }


    /**
     * The extra keys here must match the ones read in onCreateSupport. The user id travels under
     * "user_message_id" and is stored in mUserId.
     */
    public static void open(Context context, String pId, String id,String userId,String onderNo,boolean isRent) {
        Intent intent = new Intent(context, OneMoneyNumberDetailActivity.class);
        intent.putExtra("extra_periodId", pId);
        intent.putExtra("extra_recordId", id);
        intent.putExtra("extra_orderNo",onderNo);
        intent.putExtra("user_message_id",userId);
        intent.putExtra("is_rent",isRent);
        context.startActivity(intent);
    }

    /**
     * Holds the paging state and receives the loader callbacks. mPageCount is -1 until a response
     * reports the total, which blocks loadNextPage.
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {
        private final int mPageSize = 120;
        private int mPageNo = 1;
        private int mPageCount = -1;

        /**
         * Rejects a total that belongs to a different page or size, then rounds the page count up.
         * For example, 250 items gives 250 / 120 = 2 with remainder 10, so 3 pages, while 240
         * gives exactly 2. More pages exist only while the count exceeds the current page.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException(
                        "数据不一致,不能设置totalSize， " +
                                "mPageNo:" + mPageNo + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize
                );
            }
            if (totalSize % mPageSize == 0) {
                mPageCount = (totalSize / mPageSize);
            } else {
                mPageCount = (totalSize / mPageSize) + 1;
            }
            final boolean hasMorePage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorePage);


        }

        /**
         * Resetting the count forces the next response to supply a fresh total. The loading status
         * appears only over an empty grid, so a refresh keeps existing codes visible.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
            //如果是组件数据为空， 显示加载状态
            if (mListContent.mAdapter.isEmpty()) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        /**
         * Stops when the total is still unknown (-1) or the last page is already loaded. For
         * example, with a count of 3 and page 3 loaded, it only logs and shows a toast.
         */
        private synchronized void loadNextPage() {
            //已经加载完所有页了
            if (mPageCount <= 0 || mPageNo >= mPageCount) {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(OneMoneyNumberDetailActivity.this, "已加载完所有活动码", Toast.LENGTH_SHORT).show();
                return;
            }
            loadPage(mPageNo + 1);
        }

        /**
         * A new one-shot loader is made for every request, and creating it makes it the current
         * loader through the static tag.
         */
        private synchronized void loadData() {
            HouseListLoader loader = new HouseListLoader(this, OneMoneyNumberDetailActivity.this);
            loader.load(mPageSize, mPageNo, this);
        }


        /**
         * Each callback logs the call, prints any exception and forwards everything unchanged to
         * ListContent.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<OneGetEquityInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<OneGetEquityInfo> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<OneGetEquityInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }

    /**
     * A one-shot request wrapper that holds the listener and activity only weakly, so a pending
     * call does not keep the screen alive.
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<OneGetEquityInfo> implements Available {

        public interface OnHouseListLoadListener {

            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<OneGetEquityInfo> result, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<OneGetEquityInfo> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<OneGetEquityInfo> result, Exception exception, SocketApiResponse.SARespFrom from);

        }

        private final Object mLoadTagPrivate;
        private MainData mData = (MainData) MainData.getInstance();
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<OneMoneyNumberDetailActivity> mActivityRef;
        private int mPageSize = -1;
        private int mPageNo = -1;
        private boolean mHasExecute;
        /**
         * Static, so shared by every loader. Each constructor overwrites it, so older loaders stop
         * matching and report themselves unavailable.
         */
        private static Object mLoadTag;

        public HouseListLoader(OnHouseListLoadListener listener, OneMoneyNumberDetailActivity activity) {
            // show loading, progress and end
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        /**
         * Available only while this is the newest loader, the activity is still referenced and
         * reports itself available, and the listener is still referenced.
         */
        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            OneMoneyNumberDetailActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() &&
                    mListenerRef.get() != null;
        }

        /**
         * Can run only once per instance. The activity must still be referenced, since its fields
         * are read directly for the request parameters.
         */
        public void load(int pageSize, int pageNo, SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError(HouseListLoader.class.getSimpleName() + " 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            OneMoneyNumberApi api = new OneMoneyNumberApi(this,mActivityRef.get().isRent);
            api.setPage(mPageNo);
            api.setPageSize(mPageSize);
            // An empty extra user id means the request uses the logged-in user's id from MainData.
            if(!EmptyUtil.isEmpty(mActivityRef.get().mUserId)){
                api.setmUserId(mActivityRef.get().mUserId);
            }else {
                api.setmUserId(mData.getUserData().getLoginUser(false).userId);
            }

            api.setmPeriodId(mActivityRef.get().mPeriodId);
            api.setId(mActivityRef.get().mRecordId);
            api.setOrderNo(mActivityRef.get().mOrderon);
            api.execute(this);
        }

        /**
         * Each relay passes the page size and number stored by load, so the receiver can tell
         * which request a callback belongs to.
         */
        @Override
        protected void onShowLoading(ApiResponse<OneGetEquityInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<OneGetEquityInfo> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<OneGetEquityInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }
    }

    /**
     * Owns the grid, its adapters and the sliding tip TextView. It turns API callbacks into tip
     * text, loading-layout status and adapter contents.
     */
    private class ListContent
            implements
            SwipeAdapter.OnLoadMoreListener,
            SwipeRefreshLayout.OnRefreshListener,
            AdapterView.OnItemClickListener {
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private GridView mList;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        /**
         * Initialized when ListContent is constructed, so the activity's content view must already
         * be set.
         */
        private TextView mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private TextView createTime;
        private TextView num;


        public ListContent() {
            // The tip starts hidden. The hide animation's end listener sets it back to GONE after
            // each slide-out.
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(OneMoneyNumberDetailActivity.this, R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(OneMoneyNumberDetailActivity.this, R.anim.slide_to_up_self100);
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
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent,R.id.swipeRefresh);
            mRefreshLayout.setEnabled(false);
            mRefreshLayout.setColorSchemeColors(android.R.color.transparent, android.R.color.transparent, android.R.color.transparent, android.R.color.transparent);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (GridView) findViewByID(mRefreshLayout,R.id.list);
            createTime = (TextView) findViewByID(R.id.buyTime);
            num = (TextView) findViewByID(R.id.num);
            mAdapter = new ListContentAdapter();
            mSwipeAdapter = new SwipeAdapter<>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            // The grid is given the plain adapter. The swipe adapter only wraps it, hears about
            // each row from getView and tracks has-more and load-more state.
            mList.setAdapter(mAdapter);

            mList.setOnItemClickListener(this);

        }


        /**
         * Only requests past page 1 get the "more" wording and a short toast. Page 1 only updates
         * the tip.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<OneGetEquityInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多活动码...");
                ToastUtil.showShort("正在加载更多活动码");
            } else {
                mSupportBarRefreshTip.setText("正在加载活动码...");
            }
            ensureRefreshTipShowing();


        }

        /**
         * Maps request and response progress onto one 0–100 scale. Request progress fills the
         * first half and response progress the second, so a response at 60% shows 60 / 2 + 50 =
         * 80%. Any other progress source throws.
         */
        public void onApiProgress(int pageSize, int pageNo, ApiResponse<OneGetEquityInfo> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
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
         * Page 1 success clears the loading layout. A page 1 failure shows the failed state only
         * when the adapter has nothing to keep on screen.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<OneGetEquityInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if(pageNo == 1){
                if (exception == null) {     //说明完全正确
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    if (mAdapter.isEmpty()) {    //说明出错了，并且连缓存都没有
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            }
            // Results for a page other than the current one are ignored. For example, a late page
            // 2 response arriving after a refresh reset the page to 1 changes nothing.
            if (mSearchOptions.mPageSize == pageSize && mSearchOptions.mPageNo == pageNo) {

                mSupportBarRefreshTip.setText("加载结束");
                mRefreshLayout.setRefreshing(false);
                mSwipeAdapter.setMoreLoading(false);
                ensureRefreshTipHiding();

                OneGetEquityInfo page = null;
                if (result != null && result.getEntity() != null) {
                    page = result.getEntity().result;
                }
                try {
                    if (page != null) {
                        // In the rent case the total comes from parsing the num string. A parse
                        // failure lands in the catch below, which rolls the page back.
                        mSearchOptions.setTotalSize(isRent?Integer.parseInt(page.num):page.userNum, pageNo, pageSize);
                        if(!EmptyUtil.isEmpty(page.buyTime)) {
                            createTime.setText("参与时间：" + DateUtil.strFormatTimeStr(page.buyTime));
                        }
                        num.setText("参与人次："+(isRent?page.num:page.userNum));
                        // Clearing only on the first page makes a refresh replace the grid while
                        // later pages append.
                        if (pageNo <= 1) {
                            mAdapter.clear();
                        }
                        int size = 0;
                        List<String> houses = page.luckNumStr;
                        if (houses != null) {
                            size = houses.size();
                        }
                        if (size > 0) {
                            mAdapter.addAll(houses);
                        } else {
                            // An empty list still counts as a finished load and only shows a
                            // toast.
                            Toast.makeText(OneMoneyNumberDetailActivity.this, "活动码加载完成", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Stepping the page back lets the next load-more request the same page
                        // again. If page 3 fails, mPageNo becomes 2 and loadNextPage asks for 3
                        // again.
                        if (pageNo > 1) {
                            mSearchOptions.mPageNo = pageNo - 1;
                        }
                        Toast.makeText(OneMoneyNumberDetailActivity.this, "活动码加载失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (pageNo > 1) {
                        mSearchOptions.mPageNo = pageNo - 1;
                    }
                    Toast.makeText(OneMoneyNumberDetailActivity.this, "活动码加载失败", Toast.LENGTH_LONG).show();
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
         * Starts the slide-in only when the application flag allows tips, the tip is not visible
         * yet and the show animation is not already attached. This stops repeated progress
         * callbacks from restarting it.
         */
        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) getContext().getApplication();
            if (main.mIsShowRefreshTip &&
                    mSupportBarRefreshTip.getVisibility() != View.VISIBLE &&
                    mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        /**
         * Starts the slide-out only for a visible tip that is not already sliding out. The
         * animation's end listener then sets it to GONE.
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

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        }


        /**
         * Passes resource id 0 to the superclass because getView inflates its own item layout.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<String> {
            public ListContentAdapter() {
                super(OneMoneyNumberDetailActivity.this, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Notifies the swipe adapter of every row before binding; its return value is not
                // used.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                String item = getItem(position);
                Holder holder;
                // A new row view gets a Holder stored in its tag, and a recycled view reuses that
                // holder instead of looking up the TextView again.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.activity_one_money_number_detail_grid_item,parent, false);
                    holder = new Holder();
                    holder.text = (TextView) findViewByID(convertView,R.id.text);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                holder.text.setText(item);
                return convertView;
            }

            class Holder{
                TextView text;
            }
        }
    }


}
