/*
 * Loads the logged-in user's published houses into a pull-to-refresh ListView, ten per page, and
 * offers row actions: edit, take online or offline, delete, and request a deposit refund.
 * SearchOptions holds the paging state and starts each request through a new ListContentLoader.
 * The loader's callbacks pass back through SearchOptions into onApiLoading, onApiProgress and
 * onApiEnd, which fill the adapter and set the empty or failure message. Each row action shows a
 * confirm dialog and then runs one of three loader classes behind a progress dialog with a retry
 * button. On success the loader posts message 0 to mHandler, which builds a fresh SearchOptions
 * and reloads from page 1. The static mRadio1 decides which filter the list request sends and
 * which online/offline icon the rows show.
 */
package com.quavozo.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.DeleteRentHouseApi;
import com.quavozo.app.api.impl.DongDongApplyBackMoneyApi;
import com.quavozo.app.api.impl.HouseOnlineOfflineApi;
import com.quavozo.app.api.impl.UserHouseApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.UserPublishHouse;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.DongDongLandLordHouseListActvity;
import com.quavozo.app.ui.DongDongPublishRentHouseEditActivity;
import com.quavozo.app.ui.HouseDetailPreviewActivity;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Three interfaces feed the same paging state. Load-more comes from the swipe adapter,
 * pull-to-refresh from the refresh layout, and forceUpdate from MainHouseListUtil.UpdateAdapter;
 * each ends in SearchOptions or in the adapter.
 */
public class DongDongUserPublishHouseLoadData implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, MainHouseListUtil.UpdateAdapter {
    // 适配器
    public DataAdapter mAdapter;
    /**
     * Wraps mAdapter and tracks two flags: whether more pages exist and whether a load-more is in
     * flight. setHasMorePage and onApiEnd set them. The ListView itself is given mAdapter, and
     * DataAdapter.getView hands each position to this wrapper.
     */
    private SwipeAdapter<Adapter> mSwipeAdapter;

    // 视图控件
    private Animation mAnimRefreshShow;
    private Animation mAnimRefreshHide;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Shows the empty-list or load-failure text. onApiEnd shows it, and loadData hides it when a
     * load starts on an empty list.
     */
    private TextView mLoadmessage;
    /**
     * Shown in place of mRefreshLayout when the first page comes back empty, and hidden again as
     * soon as a non-empty page arrives.
     */
    private View mGone;
    /**
     * Shows the full-screen loading state only while the adapter is empty. Its retry button
     * reloads the current page of whatever SearchOptions instance is in mSearchOptions at click
     * time.
     */
    private final LoadingLayout mLoadingLayout;

    // 网络请求
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Read once when this object is built. The row-action loaders use this user, while loadData
     * reads the login user again on every request.
     */
    private User mUser = mData.getUserData().getLoginUser(false);
    /**
     * Replaced by mHandler after each successful row action. The retry listener and the load
     * callbacks always read the field's current value.
     */
    private SearchOptions mSearchOptions;

    // 数据
    private Context context;
    /**
     * The single confirm dialog. Each action dismisses the previous one before creating its own,
     * so this object shows at most one confirm at a time.
     */
    private SimpleTextDialog mDialog;
    /**
     * Static because ListContentLoader, a static nested class, reads it when building a request.
     * Every instance of this class shares it, and the last constructed instance sets it.
     */
    private static RadioButton mRadio1;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object. The
     * row-action loaders post message 0 here after a successful request.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 drops the old paging state: the new SearchOptions starts at page 1
                    // with an unknown page count. Any loader still running for the old instance
                    // loses its weakly held listener once the old instance is collected.
                    mSearchOptions = new SearchOptions();
                    mSearchOptions.loadData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The activity must contain R.id.loadmessage and R.id.loading_layout. It is later cast to
     * DongDongLandLordHouseListActvity and SupportActivity, so it must be that type. The first
     * page request is sent before the constructor returns.
     */
    public DongDongUserPublishHouseLoadData(Activity activity, SwipeRefreshLayout refreshLayout, ListView listView, View gone, RadioButton radio1) {
        context = activity;
        mRefreshLayout = refreshLayout;
        mRadio1 = radio1;
        mGone = gone;
        mLoadmessage = (TextView) activity.findViewById(R.id.loadmessage);
        mLoadingLayout = (LoadingLayout) activity.findViewById(R.id.loading_layout);
        // Retries with the current page number, not page 1.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mSearchOptions.loadData();
            }

        });
        mAnimRefreshShow = AnimationUtils.loadAnimation(activity, R.anim.slide_from_up_self100);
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
        mAnimRefreshHide = AnimationUtils.loadAnimation(activity, R.anim.slide_to_up_self100);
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
        // Pull-to-refresh ends in onRefresh, which resets paging and loads page 1.
        refreshLayout.setOnRefreshListener(this);

        // The swipe adapter wraps DataAdapter and reports load-more requests back to onLoadMore.
        mSwipeAdapter = new SwipeAdapter();
        mAdapter = new DataAdapter(activity, mSwipeAdapter);
        mSwipeAdapter.setAdapter(mAdapter);
        mSwipeAdapter.setOnLoadMoreListener(this);
        listView.setAdapter(mAdapter);

        // Initial load. It clears the adapter and shows the loading layout, because page 1 always
        // starts empty.
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadData();
    }

    /**
     * Reached through SearchOptions.onHouseListLoadShowLoading when the request reports its
     * loading stage.
     */
    public void onApiLoading(int pageSize, int pageNo,
                             ApiResponse<UserPublishHouse> result, Exception exception,
                             SocketApiResponse.SARespFrom from) {
        ensureRefreshTipShowing();
    }

    /**
     * Maps the two progress sources onto one 0–100 scale: request progress fills 0–50 and response
     * progress fills 50–100. For example, response progress of 40 gives 50 + 40/2 = 70.
     */
    public void onApiProgress(int pageSize, int pageNo,
                              ApiResponse<UserPublishHouse> result, ProgressInfo progressInfo,
                              Exception exception, SocketApiResponse.SARespFrom from) {
        int percentProgress;
        SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
        int progress = pi.getProgressPercentInt();
        // The cast above assumes the socket API always supplies SocketApiProgressInfo. A source
        // other than REQUEST or RESPONSE throws an error.
        if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
            percentProgress = progress / 2;
        } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
            percentProgress = 50 + progress / 2;
        } else {
            throw new IllegalAccessError("error progress from " + pi.getFrom());
        }
        ensureRefreshTipShowing();
    }

    /**
     * Called only from SearchOptions.setTotalSize, once per page result.
     */
    private void setHasMorePage(boolean hasMorePage) {
        mSwipeAdapter.setHasMore(hasMorePage);
    }

    /**
     * Final callback for a page request, also used directly by loadData when no user is logged in.
     * Clearing the refresh spinner, the load-more flag and the loading layout comes first, so
     * every path below, failures included, ends those indicators.
     */
    public void onApiEnd(int pageSize, final int pageNo,
                         ApiResponse<UserPublishHouse> result, Exception exception,
                         SocketApiResponse.SARespFrom from) {
        mRefreshLayout.setRefreshing(false);

        mSwipeAdapter.setMoreLoading(false);

        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);

        ensureRefreshTipHiding();

        List<House> page = null;
        // result is null when loadData finds no login user. The list stays null when the response
        // carries no entity.
        if (result != null && result.getEntity() != null) {
            page = result.getEntity().result.list;
        }

        try {
            if (page != null) {
                // A full page of ten means the server may hold more, so the total becomes
                // Integer.MAX_VALUE. Then setTotalSize gives 2147483647/10 + 1 = 214748365 pages,
                // which is greater than the current page, so load-more stays enabled. A short page
                // sets the total to its own size. For example, 4 rows on page 3 give 1 page, and 1
                // > 3 is false, which stops load-more.
                if (page.size() == 10) {
                    mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                } else {
                    mSearchOptions.setTotalSize(page.size());
                }
                // Page 1 replaces the whole list. Later pages append.
                if (pageNo <= 1) {
                    mAdapter.clear();
                }
                List<?> list = page;
                int size = 0;
                if (list != null) {
                    size = list.size();
                }
                // A non-empty page always brings the list back into view, even after an earlier
                // empty result hid it.
                if (size > 0) {
                    mGone.setVisibility(View.GONE);
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    mAdapter.addAll(page);
                } else {
                    // Only an empty first page switches to the empty view. The message depends on
                    // the radio: with mRadio1 checked it asks the user to publish a new house,
                    // otherwise it says there are no houses taken offline. An empty later page
                    // leaves the rows already shown.
                    if (pageNo <= 1) {
                        mGone.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                        mLoadmessage.setVisibility(View.VISIBLE);
                        if (mRadio1.isChecked()) {
                            mLoadmessage.setVisibility(View.VISIBLE);
                            mLoadmessage.setText("没有在线房源，请发布新房源");
                        } else {
                            mLoadmessage.setText("没有已下架的房源");
                        }
                    }
                }
            } else {
                // A failed page 1 clears the list. A failed later page steps mPageNo back, but
                // only when the response is for the page SearchOptions is on. For example, if
                // load-more for page 3 fails, mPageNo returns to 2, and the next load-more asks
                // for page 3 again.
                if (pageNo <= 1) {
                    mAdapter.clear();
                } else if (pageNo == mSearchOptions.mPageNo) {
                    mSearchOptions.mPageNo = pageNo - 1;
                }
                mLoadmessage.setVisibility(View.VISIBLE);
                mLoadmessage.setText("房源信息加载失败");
            }
        } catch (Exception e) {
            if (pageNo <= 1) {
                mAdapter.clear();
            }
            mLoadmessage.setVisibility(View.VISIBLE);
            mLoadmessage.setText("房源信息加载失败");
            e.printStackTrace();
        }
    }

    private void ensureRefreshTipShowing() {
    }

    private void ensureRefreshTipHiding() {
    }

    /**
     * loadNextPage refuses, with a toast, once the last known page is reached or while the page
     * count is still unknown.
     */
    @Override
    public void onLoadMore() {
        ensureRefreshTipShowing();
        mSearchOptions.loadNextPage();
    }

    /**
     * Resets the page count before loading, so load-more stays blocked until page 1 answers.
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
        ensureRefreshTipHiding();
    }

    /**
     * Redraws the rows from the adapter's current House objects without sending a request.
     */
    @Override
    public void forceUpdate() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the paging state and is the listener each ListContentLoader reports to. Its
     * synchronized methods lock on this instance. The loader holds it only weakly, so the
     * mSearchOptions field is what keeps it alive.
     */
    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {
        // 分页参数
        private final int mPageSize = 10;
        /**
         * 1-based. The value is advanced before a request is sent, which is why onApiEnd steps it
         * back on failure.
         */
        private int mPageNo = 1;
        /**
         * -1 means no result has arrived yet. loadNextPage treats any value of zero or below as
         * having no next page.
         */
        private int mPageCount = -1;

        /**
         * Rounds up totalSize/10 to get the page count. For example, 25 gives 2 + 1 = 3 pages, 20
         * gives exactly 2, and 0 gives 0.
         */
        private void setTotalSize(int totalSize) {
            if (totalSize % 10 == 0) {
                mPageCount = totalSize / 10;
            } else {
                mPageCount = totalSize / 10 + 1;
            }
            // More pages exist only when the count is past the page just loaded.
            boolean hasMore = mPageCount > mPageNo;
            DongDongUserPublishHouseLoadData.this.setHasMorePage(hasMore);
        }

        /**
         * Unlike the retry and handler paths, this resets the page count, so load-more is blocked
         * until the new first page answers.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
        }

        /**
         * Sets the page before loading, because loadData reads mPageNo for both the clear decision
         * and the request.
         */
        private synchronized void loadPage(int pageNo) {
            this.mPageNo = pageNo;
            loadData();
        }

        /**
         * For example, with a count of 214748365 and page 1 this loads page 2. With a count of -1,
         * while page 1 is still loading, it only logs and shows the all-records-loaded toast.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s",
                        mPageCount, mPageNo, mPageSize);
                Toast.makeText(context, "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * With no login user there is no request. onApiEnd runs at once with a null result for
         * page 1, which clears the list and shows the load-failure text.
         */
        private synchronized void loadData() {
            User user = mData.getUserData().getLoginUser(false);
            if (user == null) {
                onApiEnd(mPageSize, 1, null, null, SocketApiResponse.SARespFrom.MEMORY);
                return;
            }
            // Clearing page 1 before the request is what lets the check below switch to the
            // full-screen loading state on a refresh.
            if (mPageNo <= 1) {
                mAdapter.clear();
            }
            // For a later page the existing rows stay visible and the loading layout is left as it
            // is.
            if (mAdapter.isEmpty()) {
                mLoadmessage.setVisibility(View.GONE);
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
            // 网络请求回调逻辑
            ListContentLoader loader = new ListContentLoader(this, (DongDongLandLordHouseListActvity) context);
            loader.load(mPageSize, mPageNo, user.userId);
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo,
                                               ApiResponse<UserPublishHouse> result, Exception exception,
                                               SocketApiResponse.SARespFrom from) {
            // The three callbacks only log and print any exception, then pass everything on
            // unchanged to the outer class.
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            DongDongUserPublishHouseLoadData.this.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                                ApiResponse<UserPublishHouse> result, ProgressInfo progressInfo,
                                                Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            DongDongUserPublishHouseLoadData.this.onApiProgress(pageSize, pageNo, result, progressInfo,
                    exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                           ApiResponse<UserPublishHouse> result, Exception exception,
                                           SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            DongDongUserPublishHouseLoadData.this.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }

    /**
     * Runs one page request for one listener. It is static, so it holds no implicit reference to
     * the outer object; the listener and activity are held only through weak references.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<UserPublishHouse> implements Available {

        /**
         * Each stage carries the page size and page number of the request that produced it, so the
         * receiver can tell which page a late response belongs to.
         */
        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo,
                                            ApiResponse<UserPublishHouse> result, Exception exception,
                                            SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                             ApiResponse<UserPublishHouse> result, ProgressInfo progressInfo,
                                             Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                        ApiResponse<UserPublishHouse> result, Exception exception,
                                        SocketApiResponse.SARespFrom from);
        }

        /**
         * Shared by all instances. The most recently constructed loader's token is stored here.
         */
        private static Object mLoadTag; // 加载标记
        /**
         * This instance's own token, compared against mLoadTag in isAvailable.
         */
        private final Object mLoadTagPrivate; // 当前加载标记
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<DongDongLandLordHouseListActvity> mActivityRef;

        /**
         * load may run once per instance. A second call throws.
         */
        private boolean mHasExecute;
        /**
         * Remains -1 until load stores the request's values, which are then echoed in every
         * callback.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;

        public ListContentLoader(OnHouseListLoadListener listener, DongDongLandLordHouseListActvity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference(listener);
            mActivityRef = new WeakReference(activity);
        }

        /**
         * True only while three things hold: this is the newest loader, the activity is alive and
         * reports itself available, and the listener has not been collected.
         */
        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (mLoadTag == mLoadTagPrivate) {
                DongDongLandLordHouseListActvity activity = mActivityRef.get();
                available = activity != null && activity.isAvailable() && mListenerRef.get() != null;
            }
            return available;
        }

        /**
         * start receives the page number itself, as a string, and rows receives the page size. For
         * example, page 2 of 10 sends start "2" and rows "10".
         */
        public void load(int pageSize, int pageNo, String userId) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            UserHouseApi api = new UserHouseApi(this);
            api.setUserId(userId);
            api.setStart(String.valueOf(pageNo));
            api.setRows(String.valueOf(pageSize));
            api.setIsSVip("1");
            int authStatus = 0;
            int mType = 0;
            // The radio decides the filter. Checked sends authStatus "0" and state "1"; unchecked
            // sends authStatus "2" and state "0".
            if (mRadio1.isChecked()) {
                authStatus = 0;
                mType = 1;
            } else {
                authStatus = 2;
                mType = 0;
            }
            api.setAuthStatus(authStatus + "");
            api.setState(mType + "");
            // This loader is both the callback for the API and the object passed to execute.
            // Loading, progress and result come back through the onShow methods below.
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // If the listener has been collected, the stage is dropped.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<UserPublishHouse> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo,
                        exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }
    }

    /**
     * Items are stored as Object, but every row casts its item to House, so only House lists may
     * be added, as onApiEnd does.
     */
    private class DataAdapter extends ArrayAdapterSupport<Object> {
        private SwipeAdapter<Adapter> mSwipeAdapter;

        public DataAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
            // Resource id 0 is unused because rows inflate their own layout in
            // getTypeHouseItemView.
            super(context, 0);
            mSwipeAdapter = swipeAdapter;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // The swipe adapter is shown each position as it is bound. Its returned view is not
            // used; the row comes from getTypeHouseItemView.
            mSwipeAdapter.getViewSwipe(position, convertView, parent);
            return getTypeHouseItemView(position, convertView, parent);
        }

        public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {
            final House item = (House) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_dongdong_landlord_publish_house_list_item, parent, false);
                holder = new ViewHolder();
                holder.ivPic = findViewByID(convertView, R.id.iv_pic);
                holder.tip1 = findViewByID(convertView, R.id.tip1);
                holder.tvType = findViewByID(convertView, R.id.tvType);
                holder.price = findViewByID(convertView, R.id.price);
                holder.features = findViewByID(convertView, R.id.area);
                holder.m_house_status = findViewByID(convertView, R.id.m_house_status);
                holder.m_house_edit = findViewByID(convertView, R.id.m_house_edit);
                holder.m_house_offline = findViewByID(convertView, R.id.m_house_offline);
                holder.ivApplicationForDrawback = findViewByID(convertView, R.id.ivApplicationForDrawback);
                // The holder is stored under the key R.id.title, and recycled rows read it back
                // with that same key.
                convertView.setTag(R.id.title, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.title);
            }
            try {
                // The price is parsed as a float and printed with no decimals. For example,
                // "2500.6" shows as "2501元/月". A null or non-numeric quotedPrice throws, and the
                // catch leaves the price blank.
                float f = Float.valueOf(item.quotedPrice);
                String string = String.format("%.0f", f);
                holder.price.setText(string + "元/月");
            } catch (Exception e) {
                holder.price.setText("");
            }
            holder.tip1.setText(item.title);
            holder.tvType.setText(HouseUtil.getTip11(item));
            ImageLoader.display(item.pictureUrl, holder.ivPic);// 房源图片
            holder.features.setText(HouseUtil.getTip12(item));
            // 房源状态
            if (item.isEntrustStatus()) {
                holder.m_house_edit.setVisibility(View.GONE);
            } else {
                holder.m_house_edit.setVisibility(View.VISIBLE);
            }
            // A house with authStatus "1" and bidHouseStatus "5" loses its edit and online/offline
            // buttons, and its extra button becomes delete. Every other house gets the
            // deposit-refund action instead. Both listeners are set on every bind because rows are
            // recycled.
            if ("1".equals(item.authStatus) && "5".equals(item.bidHouseStatus)) {
                holder.m_house_offline.setVisibility(View.GONE);
                holder.m_house_edit.setVisibility(View.GONE);
                holder.ivApplicationForDrawback.setImageResource(R.drawable.ic_search_delete);
                holder.ivApplicationForDrawback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DongDongUserPublishHouseLoadData.this.deleteHouse(item);
                    }
                });
            } else {
                holder.m_house_offline.setVisibility(View.VISIBLE);
                holder.m_house_edit.setVisibility(View.VISIBLE);
                holder.ivApplicationForDrawback.setImageResource(R.drawable.dongdong_back_mone);
                holder.ivApplicationForDrawback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deposit(item);
                    }
                });
            }
            // Status text: authStatus 0 is pending, 2 is not passed, 3 is locked, 4 is under
            // review. For authStatus 1, bidHouseStatus 5 is completed; otherwise state 0 is
            // offline and any other state is online. Unmatched values leave the text blank.
            String statue = "";
            if ("0".equals(item.authStatus)) {
                statue = "待处理";
            } else if ("2".equals(item.authStatus)) {
                statue = "未通过";
            } else if ("3".equals(item.authStatus)) {
                statue = "已锁定";
            } else if ("4".equals(item.authStatus)) {
                statue = "审核中";
            } else if ("1".equals(item.authStatus)) {
                if ("5".equals(item.bidHouseStatus)) {
                    statue = "已完成";
                } else {
                    if ("0".equals(item.state)) {
                        statue = "已下架";
                    } else {
                        statue = "已上架";
                    }
                }
            }
            holder.m_house_status.setText(statue);

            // 详情
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the house detail preview for this row's houseId. The context must be a
                    // SupportActivity.
                    HouseDetailPreviewActivity.open((SupportActivity) context, item.houseId, true);
                }
            });

            // 修改
            holder.m_house_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entrust status is checked again at click time. An entrusted house gets a
                    // toast instead of the edit screen.
                    if (item.isEntrustStatus()) {
                        Toast.makeText(context, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
                    } else {
                        DongDongPublishRentHouseEditActivity.open(context, item.houseId);
                    }
                }
            });

            // 上/下架
            if (mRadio1.isChecked()) {
                // The icon follows the selected radio tab, while the click action below follows
                // the item's own state.
                holder.m_house_offline.setImageResource(R.drawable.ic_house_from_down);
            } else {
                holder.m_house_offline.setImageResource(R.drawable.ic_house_from_up);
            }
            // Only authStatus "1" houses that are not entrusted may switch. State "0" asks to go
            // online; any other state asks to go offline.
            holder.m_house_offline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.authStatus.equals("1")) {
                        Toast.makeText(context, "您的房源审核未成功或审核中,不可操作", Toast.LENGTH_LONG).show();
                        return;
                    } else if (item.isEntrustStatus()) {
                        Toast.makeText(context, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if ("0".equals(item.state)) {
                        houseOnline(item);
                    } else {
                        houseUnline(item);
                    }
                }
            });
            return convertView;
        }

        /**
         * Cached child views of one row, stored in the row's tag so recycled rows skip the
         * lookups.
         */
        class ViewHolder {
            ImageView ivPic;
            TextView price;
            TextView tvType;
            TextView tip1;
            TextView features;
            TextView m_house_status;//审核状态
            ImageView m_house_edit;//编辑
            ImageView m_house_offline;//上/下架
            ImageView ivApplicationForDrawback; //申请退还保证金
        }
    }

    //申请退还保证金
    private void deposit(final House item) {
        // Any confirm dialog still open is closed before this one replaces it in mDialog.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new SimpleTextDialog(context, "提示", "申请退还保证金将删除该条房源，保证金将直接转入您在快有家的个人账户", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm closes before the loader opens its own progress dialog. Passing
                // mHandler makes a successful refund reload the list from page 1.
                mDialog.dismiss();
                new ApplyBackMoneLoader((DongDongLandLordHouseListActvity) context, item, mUser, mHandler).execute();
            }
        });
        mDialog.show();
    }

    //删除
    private void deleteHouse(final House item) {
        // Same single-dialog rule as deposit.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new SimpleTextDialog(context, "提示", "确定要删除此房源吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Passing mHandler makes a successful delete reload the list from page 1.
                new DeleteLoader((DongDongLandLordHouseListActvity) context, item, mUser, mHandler).execute();
            }
        });
        mDialog.show();
    }

    /**
     * Sends the deposit-refund request for one house behind a progress dialog. The steps run in
     * order: execute, then load builds and shows the dialog, the dialog's onCreate starts the
     * request, onShowEnd handles the result, and notifyLoadEnd closes the dialog. A network error
     * keeps the dialog open with a retry button.
     */
    private static class ApplyBackMoneLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult>
            implements Available {

        /**
         * Held weakly so an open request does not keep a finished activity alive.
         */
        private WeakReference<DongDongLandLordHouseListActvity> mMainFragmentRef;

        private final House mHouse;
        /**
         * Both flags are read and written only inside synchronized(this) blocks.
         */
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private User user;
        private Handler handler;

        public ApplyBackMoneLoader(DongDongLandLordHouseListActvity fragment, House house, User user, Handler handler) {
            // The same flag value is used by every UiCallback in this file.
            setFlagShow(7);
            mMainFragmentRef = new WeakReference(fragment);
            mHouse = house;
            this.user = user;
            this.handler = handler;
        }

        private SupportActivity getMainFragment() {
            return mMainFragmentRef == null ? null : mMainFragmentRef.get();
        }

        /**
         * A second call while running throws, and a call after a successful run returns quietly.
         * Each confirm click builds a new loader, so these guards matter only when one instance is
         * reused.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * May run only while a load is in progress, or it throws. The dialog references are
         * cleared under the lock, so isAvailable turns false, and the dialog is dismissed outside
         * it. For example, a result with no exception sets success, and a later execute returns at
         * once.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog tmpDialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                tmpDialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (tmpDialog.isShowing()) {
                tmpDialog.dismiss();
            }
        }

        private void load() {
            // The request starts inside the dialog's onCreate, which runs on first show. That
            // ordering guarantees mDialogBtnRetry is set before startAssestApi reads it.
            mDialog = new FreeDialog(mMainFragmentRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("提示");
                    ((TextView) findViewByID(R.id.title)).setText("正在执行操作");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference(dialogText);
                    mDialogBtnRetry = new WeakReference(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() calls the cancel listener even though back-press and
                            // outside-touch cancelling are off, so the Cancel button still reaches
                            // notifyLoadEnd(false).
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            // Only the Cancel button can end the dialog while the request is pending.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Hides retry, then sends the request again only if the activity still exists. It is
         * called from onCreate and from the retry button.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SupportActivity fragment = getMainFragment();
            if (fragment != null) {
                DongDongApplyBackMoneyApi api = new DongDongApplyBackMoneyApi(this);
                api.setHouseId(mHouse.houseId);
                api.setUserId(user.userId);
                api.execute(this);
            }
        }

        /**
         * Turns false once notifyLoadEnd clears mDialog, or once the activity is gone.
         */
        public boolean isAvailable() {
            SupportActivity fragment = mMainFragmentRef.get();
            return fragment != null && fragment.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error leaves the load open: the dialog shows the error with retry, and
            // notifyLoadEnd is not called, so Cancel or a later success must end it.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
                return;
            }
            // If the activity is gone, neither a toast nor notifyLoadEnd runs.
            SupportActivity fragment = getMainFragment();
            if (fragment != null) {
                if (result != null) {
                    ApiResponse.Entity<SimpleResult> entity = result.getEntity();
                    if (entity != null) {
                        Toast.makeText(fragment, "操作成功！", Toast.LENGTH_SHORT).show();
                        // Message 0 makes the outer handler rebuild SearchOptions and reload page
                        // 1.
                        handler.sendEmptyMessage(0);
                    } else {
                        Toast.makeText(fragment, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(fragment, "操作失败！", Toast.LENGTH_SHORT).show();
                }
                // Success is measured by the absence of an exception, not by the entity check
                // above.
                notifyLoadEnd(exception == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int p = progressInfo.getProgressPercentInt();
                // A progress of 0 leaves the previous text in place.
                if (p > 0) {
                    textView.setText("正在执行操作..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * Same structure and lifecycle as ApplyBackMoneLoader. The only difference is the request it
     * sends, DeleteRentHouseApi for the house's id and the user's id.
     */
    private static class DeleteLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult>
            implements Available {

        /**
         * Weak, so an open delete request does not keep the activity alive.
         */
        private WeakReference<DongDongLandLordHouseListActvity> mMainFragmentRef;

        private final House mHouse;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private User user;
        private Handler handler;

        public DeleteLoader(DongDongLandLordHouseListActvity fragment, House house, User user, Handler handler) {
            setFlagShow(7);
            mMainFragmentRef = new WeakReference(fragment);
            mHouse = house;
            this.user = user;
            this.handler = handler;
        }

        private SupportActivity getMainFragment() {
            return mMainFragmentRef == null ? null : mMainFragmentRef.get();
        }

        /**
         * Throws if a run is still open, returns if an earlier run succeeded, and otherwise marks
         * the load started and shows the dialog.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Must follow a started load. The dialog references are nulled under the lock before the
         * dismiss, so isAvailable turns false.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog tmpDialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                tmpDialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (tmpDialog.isShowing()) {
                tmpDialog.dismiss();
            }
        }

        private void load() {
            // The request starts on the dialog's first show, after the retry button reference is
            // stored.
            mDialog = new FreeDialog(mMainFragmentRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("提示");
                    ((TextView) findViewByID(R.id.title)).setText("正在执行操作");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference(dialogText);
                    mDialogBtnRetry = new WeakReference(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Goes through the cancel listener below, which ends the load as
                            // failed.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Reached from onCreate and from the retry button, each time with the retry button hidden
         * first.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SupportActivity fragment = getMainFragment();
            if (fragment != null) {
                DeleteRentHouseApi api = new DeleteRentHouseApi(this);
                api.setHouseId(mHouse.houseId);
                api.setUserId(user.userId);
                api.execute(this);
            }
        }

        /**
         * False once notifyLoadEnd has run or the activity is gone.
         */
        public boolean isAvailable() {
            SupportActivity fragment = mMainFragmentRef.get();
            return fragment != null && fragment.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Network failure keeps the load open for a retry, with the dialog still showing.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
                return;
            }
            SupportActivity fragment = getMainFragment();
            if (fragment != null) {
                if (result != null) {
                    ApiResponse.Entity<SimpleResult> entity = result.getEntity();
                    if (entity != null) {
                        Toast.makeText(fragment, "操作成功！", Toast.LENGTH_SHORT).show();
                        // A successful delete triggers a full reload from page 1 through the outer
                        // handler.
                        handler.sendEmptyMessage(0);
                    } else {
                        Toast.makeText(fragment, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(fragment, "操作失败！", Toast.LENGTH_SHORT).show();
                }
                // Closes the dialog. A run with no exception counts as success, so this instance
                // will not send again.
                notifyLoadEnd(exception == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int p = progressInfo.getProgressPercentInt();
                // Only positive percentages replace the loading text.
                if (p > 0) {
                    textView.setText("正在执行操作..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }

    //上架
    private void houseOnline(final House item) {
        // Same single-dialog rule as the other row actions.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new SimpleTextDialog(context, "提示", "确定要上架此房源吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Tag "1" asks for online. The refresh flag is false, so the House object is
                // updated in place on success.
                new OnlineLoader((DongDongLandLordHouseListActvity) context, item, "1", false, mUser, mHandler).execute();
            }
        });
        mDialog.show();
    }

    //下架
    private void houseUnline(final House item) {
        // Same single-dialog rule as the other row actions.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new SimpleTextDialog(context, "提示", "确定要下架此房源吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Tag "0" asks for offline, with in-place update enabled as in houseOnline.
                new OnlineLoader((DongDongLandLordHouseListActvity) context, item, "0", false, mUser, mHandler).execute();
            }
        });
        mDialog.show();
    }

    //上/下架API请求
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult>
            implements Available {

        /**
         * Sends the online or offline request for one house, with the same dialog lifecycle as
         * ApplyBackMoneLoader and DeleteLoader.
         */
        private WeakReference<DongDongLandLordHouseListActvity> mMainFragmentRef;

        private final House mHouse;
        /**
         * The state string sent to HouseOnlineOfflineApi: "1" from houseOnline, "0" from
         * houseUnline.
         */
        private String mOnLineOffLineTag;
        /**
         * When false, a successful response also edits the shared House object before the reload.
         */
        private boolean mIsRefresh;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private User user;
        private Handler handler;

        public OnlineLoader(DongDongLandLordHouseListActvity fragment, House house, String onLineOffLine,
                            boolean isRefresh, User user, Handler handler) {
            setFlagShow(7);
            mMainFragmentRef = new WeakReference(fragment);
            mHouse = house;
            mOnLineOffLineTag = onLineOffLine;
            mIsRefresh = isRefresh;
            this.user = user;
            this.handler = handler;
        }

        private SupportActivity getMainFragment() {
            return mMainFragmentRef == null ? null : mMainFragmentRef.get();
        }

        /**
         * Same guard order as the other loaders: a run in progress throws, and a past success
         * returns.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Must follow a started load. It clears the dialog references under the lock and dismisses
         * outside it.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog tmpDialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                tmpDialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (tmpDialog.isShowing()) {
                tmpDialog.dismiss();
            }
        }

        /**
         * The request starts inside onCreate, so it runs only after the dialog is shown and the
         * retry button is known.
         */
        private void load() {
            mDialog = new FreeDialog(mMainFragmentRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("提示");
                    ((TextView) findViewByID(R.id.title)).setText("正在执行操作");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference(dialogText);
                    mDialogBtnRetry = new WeakReference(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ends the load through the cancel listener with success false.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Sends the house id, the user id and the online/offline tag. Nothing is sent if the
         * activity is gone.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SupportActivity fragment = getMainFragment();
            if (fragment != null) {
                HouseOnlineOfflineApi api = new HouseOnlineOfflineApi(this);
                api.setHouseId(mHouse.houseId);
                api.setUserId(user.userId);
                api.setState(mOnLineOffLineTag);
                api.execute(this);
            }
        }

        /**
         * False once the load has ended or the activity has been collected.
         */
        public boolean isAvailable() {
            SupportActivity fragment = mMainFragmentRef.get();
            return fragment != null && fragment.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // As in the other loaders, a network error leaves the dialog open for retry.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
                return;
            }
            SupportActivity fragment = getMainFragment();
            if (fragment != null) {
                if (result != null) {
                    ApiResponse.Entity<SimpleResult> entity = result.getEntity();
                    if (entity != null) {
                        // Tag "0" sets state to "0" and assistantHouseStatus to 0. Any other tag
                        // sets state to "0" and authStatus to "0". The adapter holds this same
                        // House object, so rows drawn before the reload see the new values.
                        if (!mIsRefresh) {
                            if (mOnLineOffLineTag.equals("0")) {
                                mHouse.state = "0";
                                mHouse.assistantHouseStatus = 0;
                            } else {
                                mHouse.state = "0";
                                mHouse.authStatus = "0";
                            }
                        }
                        Toast.makeText(fragment, "操作成功！", Toast.LENGTH_SHORT).show();
                        // The reload from page 1 follows, whether or not the House was edited
                        // above.
                        handler.sendEmptyMessage(0);
                    } else {
                        Toast.makeText(fragment, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(fragment, "操作失败！", Toast.LENGTH_SHORT).show();
                }
                // With no exception the run counts as a success, and later execute calls on this
                // instance return at once.
                notifyLoadEnd(exception == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int p = progressInfo.getProgressPercentInt();
                // Zero progress keeps the plain loading text.
                if (p > 0) {
                    textView.setText("正在执行操作..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }
}
