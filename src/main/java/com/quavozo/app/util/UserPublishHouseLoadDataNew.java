/*
 * Shows the logged-in user's published houses in a paged ListView with pull-to-refresh and
 * load-more, and runs the per-row actions on those houses. The constructor wires the refresh
 * layout, swipe adapter and loading layout, then asks a SearchOptions instance for page 1.
 * SearchOptions keeps the page state and starts one ListContentLoader per page. The loader's
 * callbacks pass back through SearchOptions into onApiLoading, onApiProgress and onApiEnd, which
 * fill DataAdapter and switch the LoadingLayout between loading, success, empty and failed. Row
 * buttons open a price dialog or confirm dialogs, and a successful server call posts message 0 to
 * mHandler, which rebuilds SearchOptions and reloads from page 1. The radio button passed in picks
 * which status set is requested and which empty text is shown.
 */
package com.quavozo.app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.HouseOnlineOfflineApi;
import com.quavozo.app.api.impl.UserHouseApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.UserPublishHouse;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.BrokerListNewActivity;
import com.quavozo.app.ui.CheckPhoneActivity;
import com.quavozo.app.ui.LandMoneyHousingDetailsActivity;
import com.quavozo.app.ui.LandlordSubmitObjectionActivity;
import com.quavozo.app.ui.PublishHouseActivity;
import com.quavozo.app.ui.PublishHouseNextActivity;
import com.quavozo.app.ui.UserBrokerRentActivity;
import com.quavozo.app.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportFragment;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * The swipe adapter calls onLoadMore and the refresh layout calls onRefresh and the drag
 * callbacks; both listener roles are registered in the constructor.
 */
public class UserPublishHouseLoadDataNew implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * mUser is read once, here, and handed to every OnlineLoader, while loadData and
     * editHousePrice read the login user again each time they run.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private User mUser = mData.getUserData().getLoginUser(false);
    /**
     * Looked up from the activity's layout rather than the list, so the hosting activity must
     * contain R.id.loading_layout; R.id.trueHouseCount is needed the same way.
     */
    private final LoadingLayout mLoadingLayout;

    private SupportActivity activity;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView mTrueHouseCount;
    private Animation mAnimRefreshShow;
    private Animation mAnimRefreshHide;
    private SwipeAdapter<Adapter> mSwipeAdapter;
    /**
     * Holds House objects typed as Object; the list view is given this adapter directly, and
     * mSwipeAdapter wraps it for the has-more and more-loading flags.
     */
    public DataAdapter mAdapter;
    /**
     * Replaced by mHandler after each successful row action; the retry listener, onRefresh and
     * onLoadMore read this field at call time, so they always act on the newest instance.
     */
    private SearchOptions mSearchOptions;
    /**
     * Static, so it is shared by every instance and can be read by the static ListContentLoader;
     * the radio passed to the most recent constructor is the one all loaders and empty texts
     * consult.
     */
    private static RadioButton mRadio1;
    /**
     * Passed to every loadData call, including the reloads started by mHandler and the retry
     * listener.
     */
    private int propertyType;
    /**
     * The confirm dialog currently owned by the list; each house action dismisses the previous one
     * before creating its own, so at most one confirm dialog from here is showing.
     */
    private SimpleTextDialog mDialog;

    /**
     * The order matters: the adapter, the swipe adapter and mSearchOptions must all exist before
     * loadData at the end, because loadData clears mAdapter and sets the loading status
     * synchronously.
     */
    public UserPublishHouseLoadDataNew(SupportFragment context, SwipeRefreshLayout refreshLayout, ListView listView, RadioButton radio, int pType) {
        activity = context.getSupportActivity();
        this.mRefreshLayout = refreshLayout;
        this.mRadio1 = radio;
        this.propertyType = pType;
        mTrueHouseCount = (TextView) activity.findViewById(R.id.trueHouseCount);
        mLoadingLayout = (LoadingLayout) activity.findViewById(R.id.loading_layout);
        // Retry reloads whatever page the current SearchOptions last asked for, with the same
        // propertyType; mSearchOptions is assigned before any retry can be clicked.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                mSearchOptions.loadData(propertyType);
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

        // A pull gesture now ends in onRefresh, which restarts from page 1.
        refreshLayout.setOnRefreshListener(this);

        mSwipeAdapter = new SwipeAdapter<Adapter>();
        mAdapter = new DataAdapter(activity, mSwipeAdapter);
        // The swipe adapter only tracks paging state here; each row view is still produced by
        // DataAdapter.getView, which also passes the position to mSwipeAdapter.getViewSwipe.
        mSwipeAdapter.setAdapter(mAdapter);
        mSwipeAdapter.setOnLoadMoreListener(this);
        listView.setAdapter(mAdapter);
        mSearchOptions = new SearchOptions();
        // mPageNo starts at 1, so this first call clears the adapter and shows the loading status
        // before the request goes out.
        mSearchOptions.loadData(propertyType);
    }

    /**
     * Reached from SearchOptions when a request starts; the arguments are not read here.
     */
    public void onApiLoading(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
        ensureRefreshTipShowing();
    }

    /**
     * The request half of the transfer is mapped onto 0..50 and the response half onto 50..100,
     * e.g. 40% of the response gives 40 / 2 + 50 = 70. The cast requires a SocketApiProgressInfo,
     * and any other progress source throws IllegalAccessError.
     */
    public void onApiProgress(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
        int percent = 0;
        SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
        int progress = pi.getProgressPercentInt();
        if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
            percent = progress / 2;
        } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
            percent = progress / 2 + 50;
        } else {
            throw new IllegalAccessError("error progress from " + pi.getFrom());
        }
        ensureRefreshTipShowing();
    }

    /**
     * Called only from SearchOptions.setTotalSize, after each finished page.
     */
    private void setHasMorePage(boolean hasMorePage) {
        mSwipeAdapter.setHasMore(hasMorePage);
    }

    /**
     * Both spinners are stopped first, so a pull refresh and a load-more each end whatever the
     * outcome. A null result means either not logged in, because loadData calls this with null, or
     * a request that brought no entity.
     */
    public void onApiEnd(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
        mRefreshLayout.setRefreshing(false);
        mSwipeAdapter.setMoreLoading(false);
        ensureRefreshTipHiding();
        List<House> page = null;
        if (result != null && result.getEntity() != null) {
            page = result.getEntity().result.list;
            // The free-publish count in the header is refreshed from every response that has an
            // entity, whichever page it answers.
            mTrueHouseCount.setText("还有" + result.getEntity().result.freeHouseNum + "次免费发布保真房源机会");
        }
        try {
            if (page != null) {
                // The server total is not used: a full page of 10, the same size as
                // SearchOptions.mPageSize, means "maybe more" and sets the total to
                // Integer.MAX_VALUE, giving 214748365 pages. A short page sets the total to its
                // own size, e.g. 7 rows gives 1 page, so with mPageNo at least 1 hasMore becomes
                // false.
                if (page.size() == 10) {// 设置pageCount
                    mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                } else {
                    mSearchOptions.setTotalSize(page.size());
                }
                // The first page replaces the list and later pages append; this runs before the
                // empty check, so an empty first page also leaves the adapter cleared.
                if (pageNo <= 1) {
                    mAdapter.clear();
                }
                List<House> list = page;
                // An empty later page changes nothing and keeps the rows already shown. Only an
                // empty first page hides the list and shows the empty state.
                if (list.size() > 0) {
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    mAdapter.addAll(list);
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    if (pageNo <= 1) {
                        mRefreshLayout.setVisibility(View.GONE);
	                    // The empty text follows the same radio that chose the request's state and
	                    // authStatus in ListContentLoader.load.
	                    if(mRadio1.isChecked()){
		                    mLoadingLayout.setEmptyInfo("\u6ca1\u6709\u5728\u7ebf\u623f\u6e90\uff0c\u8bf7\u53d1\u5e03\u65b0\u623f\u6e90");
	                    }else{
		                    mLoadingLayout.setEmptyInfo("\u6ca1\u6709\u5df2\u4e0b\u67b6\u7684\u623f\u6e90");
	                    }
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                    }
                }
            } else {
                // Covers the not-logged-in call from loadData as well as responses without an
                // entity; a failed first page drops the old rows, and a failed later page keeps
                // them.
                if (pageNo <= 1) {
                    mAdapter.clear();
                }
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        } catch (Exception e) {
            if (pageNo <= 1) {
                mAdapter.clear();
            }
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            e.printStackTrace();
        }
    }

    /**
     * loadNextPage itself refuses when the page count is unknown or already reached, and shows a
     * toast instead of requesting.
     */
    @Override
    public void onLoadMore() {
        ensureRefreshTipShowing();
        mSearchOptions.loadNextPage();
    }

    private void ensureRefreshTipShowing() {
    }

    private void ensureRefreshTipHiding() {
    }

    /**
     * A pull refresh forgets the page count and reloads page 1, which clears the adapter inside
     * loadData.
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
     * Fetches one page of the user's houses once and forwards the three callback phases to an
     * OnHouseListLoadListener. Listener and activity are held through weak references so a pending
     * request does not keep them alive. The static mLoadTag is claimed by each new loader, so
     * isAvailable answers false for any loader that is no longer the newest.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<UserPublishHouse> implements Available {

        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<SupportActivity> mActivityRef;
        /**
         * Set by load; a second load on the same instance throws.
         */
        private boolean mHasExecute;

        /**
         * Shared by all loaders of all outer instances; it always points at the private tag of the
         * most recently constructed loader.
         */
        private static Object mLoadTag = null;
        private final Object mLoadTagPrivate;

        /**
         * Kept so each callback can report which page it belongs to; -1 until load runs.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;

        public interface OnHouseListLoadListener {

            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from);

        }

        public ListContentLoader(OnHouseListLoadListener listener, SupportActivity activity) {
            this.setFlagShow(7);
            mLoadTagPrivate = new Object();
            // Creating a new loader makes every older loader report unavailable from now on.
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<SupportActivity>(activity);
        }

        /**
         * Available only while this is the newest loader, the activity is still reachable and
         * reports itself available, and the listener has not been collected.
         */
        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            SupportActivity activity = mActivityRef.get();
            if (activity != null && activity.isAvailable()) {
                return mListenerRef.get() != null;
            }
            return false;
        }

        /**
         * Start is sent as the page number, not as a row offset, and rows as the page size, e.g.
         * page 3 of 10 sends start "3" and rows "10".
         */
        public void load(int pageSize, int pageNo, String userId, int propertyType) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }

            mHasExecute = true;

            mPageSize = pageSize;
            mPageNo = pageNo;
            // 要请求的数据
            UserHouseApi api = new UserHouseApi(this);
            api.setUserId(userId);
            api.setStart(String.valueOf(pageNo));
            api.setRows(String.valueOf(pageSize));
            // With the radio checked the request uses state 1 and authStatus 0; otherwise it uses
            // state 0 and authStatus 2.
            int mType = 0;
            int authStatus = 2;
            if (mRadio1.isChecked()) {
                mType = 1;
                authStatus = 0;
            }
            api.setAuthStatus(authStatus + "");
            api.setState(mType + "");
            api.setPropertyType(propertyType + "");
            api.execute(this);
        }

        /**
         * Each of the three callbacks forwards only if the listener is still reachable, always
         * adding the page size and number stored by load.
         */
        @Override
        protected void onShowLoading(ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<UserPublishHouse> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onShowEnd(ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }

    }

    /**
     * Holds the paging state for one list session: fixed page size 10, the current page, and a
     * page count of -1 until the first response sets it. mHandler replaces the whole instance to
     * restart paging.
     */
    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {

        /**
         * Must stay equal to the 10 that onApiEnd compares against when it decides whether more
         * pages may follow.
         */
        private final int mPageSize = 10;
        private int mPageNo = 1;
        private int mPageCount = -1;
        private int propertyType = 0;

        /**
         * Ceiling division of the total by the page size, e.g. 25 gives 3 and 20 gives 2, then
         * more pages exist only if the count is above the current page number.
         */
        private void setTotalSize(int totalSize) {
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }

            boolean hasMore = mPageCount > mPageNo;
            setHasMorePage(hasMore);
        }

        /**
         * Resetting the count to -1 makes a load-more that arrives before this page answers fall
         * into the refusal branch of loadNextPage.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            // This uses the value passed to the outer constructor.
            loadData(UserPublishHouseLoadDataNew.this.propertyType);
        }

        /**
         * Refuses when the count is -1 (unknown), 0 (empty result) or already reached, logs the
         * state and shows a toast; otherwise advances one page, e.g. after a full page 1 the count
         * is 214748365, so page 2 is requested.
         */
        private synchronized void loadNextPage() {
            if (mPageCount <= 0 || mPageNo >= mPageCount) {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(activity, "\u5df2\u52a0\u8f7d\u5b8c\u6240\u6709\u8bb0\u5f55", Toast.LENGTH_SHORT).show();
            } else {
                loadPage(mPageNo + 1);
            }
        }

        /**
         * When no user is logged in, it reports an empty end for page 1 with no request, which
         * reaches the failed branch of onApiEnd. Otherwise page 1 clears the rows. The loading
         * status is shown only while the adapter is empty, so a load-more on a filled list does
         * not cover it. Each call builds a new loader, which retires the previous one.
         */
        private synchronized void loadData(int propertyType) {
            User user = mData.getUserData().getLoginUser(false);
            // 未登录
            if (user == null) {
                onApiEnd(mPageSize, 1, null, null, SocketApiResponse.SARespFrom.MEMORY);
            } else {
                if (mPageNo <= 1) {
                    mAdapter.clear();
                }
                if (mAdapter.isEmpty()) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
                }
                ListContentLoader loader = new ListContentLoader(this, activity);
                loader.load(mPageSize, mPageNo, user.userId, propertyType);
            }
        }

        /**
         * Each of the three callbacks logs, prints any exception it was given, and forwards
         * unchanged to the matching outer method.
         */
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            onApiLoading(pageSize, pageNo, result, exception, from);
        }

        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<UserPublishHouse> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            onApiEnd(pageSize, pageNo, result, exception, from);
        }

    }

    /**
     * Price-editing dialog for one house; initView runs from the dialog's onCreate, so its views
     * are looked up only once the dialog content exists.
     */
    public class UpdatePrice {

        private Context mContext;
        private FreeDialog mDialog;
        public View mCancelBtn;
        public View mOkBtn;
        private TextView mTitle;
        private TextView priceUnit;
        private EditText mMessage;

        private House house;

        public UpdatePrice(Context context, House house) {
            mContext = context;
            this.house = house;
        }

        /**
         * A new FreeDialog is built on every show, and tapping outside it dismisses it without any
         * request.
         */
        public void show() {
            mDialog = new FreeDialog(mContext, R.layout.dialog_price_updete) {
                @Override
                protected void onCreate(android.os.Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    UpdatePrice.this.initView();
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        private void initView() {
            mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            priceUnit = (TextView) mDialog.findViewByID(R.id.priceUnit);
            mMessage = (EditText) mDialog.findViewByID(R.id.message);
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mTitle.setText("\u4fee\u6539\u4ef7\u683c");
            // Uses one unit label for propertyType "5" and another for every other type, the same
            // split the row price uses.
            priceUnit.setText("5".equals(house.propertyType) ? "\u5143/\u5e73\u65b9\u7c73/\u5929" : "\u5143/\u6708");
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String price = mMessage.getText().toString().trim();
                    // Empty input, or input whose value is 0 or less, is rejected and the dialog
                    // stays open. Input that is not a number makes parseDouble throw.
                    if (EmptyUtil.isEmpty(price) || Double.parseDouble(price) <= 0) {
                        ToastUtil.showLong("\u8bf7\u8f93\u5165\u4ef7\u683c");
                        return;
                    }
                    // The dialog closes before the request; the trimmed text is sent as the price
                    // string.
                    mDialog.dismiss();
                    editHousePrice(house, price);
                }
            });
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Posts houseId, the current login user's id and the price through SubmitDataLoaderDialog. It
     * counts as success only when the response is ok, has an entity, and that entity parses to a
     * SimpleResult whose isTrue holds; only then does message 0 reload the list.
     */
    private void editHousePrice(final House house, String price) {
        Map<String, Object> mParams = new HashMap<String, Object>();
        mParams.put("houseId", house.houseId);
        mParams.put("houseUserId", mData.getUserData().getLoginUser(false).userId);
        mParams.put("price", price);
        SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(activity.getContext(), mParams, 5025, true);
        su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {

            @Override
            public void onShowEnd(ApiResponse result) {
                Boolean flag = false;
                if (result != null && result.isOk() && result.getEntity() != null) {
                    SimpleResult sresult = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
                    if (sresult != null && sresult.isTrue()) {
                        flag = true;
                    }
                }
                if (flag) {
                    ToastUtil.showShort("\u64cd\u4f5c\u6210\u529f!");
                    mHandler.sendEmptyMessage(0);
                } else {
                    ToastUtil.showShort("\u64cd\u4f5c\u5931\u8d25!");
                }
            }
        });
        su.execute();
    }

    /**
     * Houses with houseType 2 and a propertyType other than "3", "4" or "5" get a longer confirm
     * text; all others get the short one. Confirming sends state "0" through OnlineLoader.
     */
    private void houseUnline(final House item) {
        String info = "\u786e\u5b9a\u8981\u4e0b\u67b6\u6b64\u623f\u6e90\u5417\uff1f";
        if (item.getHouseType() == 2 && !"3".equals(item.propertyType) && !"4".equals(item.propertyType) && !"5".equals(item.propertyType)) {
            info = "\u623f\u6e90\u4e0b\u67b6\u540e\u91cd\u65b0\u4e0a\u67b6\u9700\u8981\u91cd\u65b0\u652f\u4ed8\u4fdd\u8bc1\u91d1\uff0c\u786e\u5b9a\u8981\u5c06\u6b64\u623f\u6e90\u4e0b\u67b6\u5417\uff1f";
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new SimpleTextDialog(activity, "\u63d0\u793a", info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // 下架
                new OnlineLoader(activity, item, "0", false, mUser, mHandler).execute();
            }
        });
        mDialog.show();
    }

    /**
     * Confirming sends state "1" through OnlineLoader, with isRefresh false.
     */
    private void houseOnline(final House item) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new SimpleTextDialog(activity, "\u63d0\u793a", "\u786e\u5b9a\u8981\u4e0a\u67b6\u6b64\u623f\u6e90\u5417\uff1f", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                new OnlineLoader(activity, item, "1", false, mUser, mHandler).execute();
            }
        });
        mDialog.show();
    }

    /**
     * Sends exactly the same request as houseOnline (state "1", isRefresh false); only the confirm
     * text differs.
     */
    private void houseRefer(final House item) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new SimpleTextDialog(activity, "\u63d0\u793a", "\u786e\u5b9a\u8981\u5237\u65b0\u6b64\u623f\u6e90\u5417\uff1f", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                new OnlineLoader(activity, item, "1", false, mUser, mHandler).execute();
            }
        });
        mDialog.show();
    }

    /**
     * Runs one online/offline state request behind a progress dialog that cannot be dismissed by
     * back or outside touch. execute builds the dialog, the dialog's onCreate wires its buttons
     * and starts the request, and onShowEnd either shows retry on a network error or applies the
     * result and ends. Cancelling ends the attempt as failed.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private final House mHouse;
        private WeakReference<SupportActivity> mMainFragmentRef;
        /**
         * mIsLoading blocks a second execute while one attempt runs; mIsLoadSuccess makes any
         * later execute return at once.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private String mOnLineOffLineTag;
        private boolean mIsRefresh;
        private User user;
        private Handler handler;

        /**
         * The first parameter is the activity that hosts the dialogs and toasts.
         */
        public OnlineLoader(SupportActivity fragment, House house, String tag, boolean isRefresh, User user, Handler handler) {
            super();
            setFlagShow(7);
            mMainFragmentRef = new WeakReference<SupportActivity>(fragment);
            mHouse = house;
            mOnLineOffLineTag = tag;
            mIsRefresh = isRefresh;
            this.user = user;
            this.handler = handler;
        }

        private SupportActivity getMainFragment() {
            return mMainFragmentRef == null ? null : mMainFragmentRef.get();
        }

        /**
         * The flags are checked and set under the lock; a running attempt makes this throw, and
         * after a failed end it may be executed again.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }

            load();
        }

        /**
         * Must be called while loading, otherwise it throws. The dialog references are cleared
         * under the lock and the dialog is dismissed outside it; with mDialog now null,
         * isAvailable answers false from here on.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }

                mIsLoadSuccess = success;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * The request starts only inside onCreate, so nothing is sent until the dialog is actually
         * shown; the text and retry views are held weakly for the callbacks.
         */
        private void load() {
            mDialog = new FreeDialog(mMainFragmentRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    ((TextView) findViewByID(R.id.title)).setText("正在执行操作");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dialog.cancel fires the OnCancelListener set below, which ends the
                            // attempt as failed.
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
         * Hides retry until the next network error. If the activity is gone, no request is sent
         * and the dialog keeps its current state.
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
         * Stays available only while the activity is reachable and available and this attempt's
         * dialog has not been released by notifyLoadEnd.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity fragment = mMainFragmentRef.get();
            return fragment != null && fragment.isAvailable() && mDialog != null;
        }

        /**
         * A network error keeps the dialog open and still loading, showing the error text and the
         * retry button. Any other outcome with a non-null entity counts as applied: the local
         * House is updated, a success toast shows and message 0 reloads the list.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView == null || btnRetry == null) {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                    return;
                }
                textView.setText("网络错误\n解决问题后点击重试");
                btnRetry.setVisibility(View.VISIBLE);

            } else {
                SupportActivity fragment = getMainFragment();
                if (fragment != null) {
                    if (result != null) {
                        ApiResponse.Entity<SimpleResult> entity = result.getEntity();
                        if (entity != null) {
                            // Both tags set state to "0"; tag "0" also zeroes
                            // assistantHouseStatus, and any other tag resets authStatus to "0".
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
                            handler.sendEmptyMessage(0);
                        } else {
                            Toast.makeText(fragment, "操作失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(fragment, "操作失败！", Toast.LENGTH_SHORT).show();
                    }

                    // The end result follows only whether an exception arrived, so an answer with
                    // no entity but no exception still ends as success.
                    notifyLoadEnd(exception == null);
                }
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

        /**
         * A progress of 0 keeps the previous text, e.g. 35 shows the label followed by "35%".
         */
        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在执行操作..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * Created without a looper argument, so it handles messages on the thread that built this
     * object. Message 0 comes from editHousePrice and OnlineLoader and restarts paging with a
     * fresh SearchOptions, whose page 1 clears the list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mSearchOptions = new SearchOptions();
                    mSearchOptions.loadData(propertyType);
                    break;
            }
        }
    };

    /**
     * Adapter for House rows; every row's buttons call back into the outer class's action methods.
     */
    private class DataAdapter extends ArrayAdapterSupport<Object> {

        private SwipeAdapter<Adapter> mSwipeAdapter;

        public DataAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
            super(context, 0);
            mSwipeAdapter = swipeAdapter;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            mSwipeAdapter.getViewSwipe(position, convertView, parent);
            return getTypeHouseItemView(position, convertView, parent);
        }

        /**
         * The holder is stored under the R.id.isVip tag key. setinitStyle disables every button
         * and clears its listener before the item's own state is applied, so a recycled row never
         * keeps the previous item's actions.
         */
        public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {
            final House item = (House) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_user_publish_house_list_item, parent, false);
                holder = new ViewHolder();
                holder.ivPic = (ImageView) findViewByID(convertView, R.id.iv_pic);
                holder.tip1 = (TextView) findViewByID(convertView, R.id.tip1);
                holder.price = (TextView) findViewByID(convertView, R.id.price);
                holder.m_house_status = (TextView) findViewByID(convertView, R.id.m_house_status);
                holder.btnUserHouseRefer = (TextView) findViewByID(convertView, R.id.btnUserHouseRefer);
                holder.btnUserHouseEdit = (TextView) findViewByID(convertView, R.id.btnUserHouseEdit);
                holder.btnUserHouseDel = (TextView) findViewByID(convertView, R.id.btnUserHouseDel);
                holder.btnUserHouseUpAndDown = (TextView) findViewByID(convertView, R.id.btnUserHouseUpAndDown);
                holder.m_house_time = (TextView) findViewByID(convertView, R.id.m_house_time);
                holder.isVip = (ImageView) findViewByID(convertView, R.id.isVip);
                holder.textInfo1 = (TextView) findViewByID(convertView, R.id.textInfo1);
                holder.bzprcie = (TextView) findViewByID(convertView, R.id.bzprcie);
                holder.butieText = (TextView) findViewByID(convertView, R.id.butieText);
                holder.tiYiyi = findViewByID(convertView, R.id.tiYiyi);
                holder.btnYiyi = (Button) findViewByID(convertView, R.id.btnYiyi);
                holder.btnUserConant = (TextView) findViewByID(convertView, R.id.btnUserConant);
                holder.btnivChangeBroker = (TextView) findViewByID(convertView, R.id.btnivChangeBroker);
                holder.btnUserBroker = (TextView) findViewByID(convertView, R.id.btnUserBroker);

                convertView.setTag(R.id.isVip, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.isVip);
            }
            holder.setinitStyle();
            try {
                // If building the price text throws, the price is left blank rather than failing
                // the whole row.
                if ("5".equals(item.propertyType)) {
                    holder.price.setText(item.quotedPrice + "元/平方米/天");
                } else {
                    holder.price.setText(item.quotedPrice + "元/月");
                }
            } catch (Exception e) {
                holder.price.setText("");
            }
            holder.tip1.setText(item.title);
            holder.textInfo1.setText("有" + item.viewNum + "人浏览");
            holder.m_house_time.setText("发布时间:" + DateUtil.format(DateUtil.parse2Date(item.createTime)));
            ImageLoader.display(item.pictureUrl, holder.ivPic);
            // Both extra labels are hidden on every bind, and the deposit label is shown again
            // only for houseType 2.
            holder.butieText.setVisibility(View.GONE);
            holder.bzprcie.setVisibility(View.GONE);
            if (item.getHouseType() == 2) {
                holder.bzprcie.setText("保证金:" + FloatUtil.getTowDouble(item.sincerity) + "元");
                holder.bzprcie.setVisibility(View.VISIBLE);
            }
            // Maps the row to hType: authStatus "0" gives 0, authStatus "1" gives 3 when state is
            // "0" and 2 otherwise, and any other authStatus, null included, gives 1.
            // bidHouseStatus "5" overrides all of these with 4.
            String authStatusName = "";
            int hType = 0;
            if ("0".equals(item.authStatus)) {
                authStatusName = "待处理";
                hType = 0;
            } else if ("1".equals(item.authStatus)) {// 审核通过
                if ("0".equals(item.state)) {
                    authStatusName = "已下架";
                    hType = 3;
                } else {
                    authStatusName = "已上架";
                    hType = 2;
                }
            } else {
                authStatusName = "未通过";
                hType = 1;
            }
            // 已成交
            if ("5".equals(item.bidHouseStatus)) {
                authStatusName = "已成交";
                hType = 4;
            }
            holder.m_house_status.setText(authStatusName);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LandMoneyHousingDetailsActivity.open(activity, item.houseId);
                }
            });
            holder.isVip.setImageResource(item.getHouseListResTypeIcon());
            // Refresh is enabled only for hType 2; edit also needs a houseType other than 3, e.g.
            // authStatus "1", state "1", houseType 3 enables refresh and take-down but not edit.
            if (hType == 2) {
                holder.setBtnUserHouseReferStyle(true);
                holder.btnUserHouseRefer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        houseRefer(item);
                    }
                });
            } else {
                holder.setBtnUserHouseReferStyle(false);
            }
            if (hType == 2 && (item.getHouseType() != 3)) {

                holder.setBtnUserHouseEditStyle(true);
                holder.btnUserHouseEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editHouse(item);
                    }
                });
            } else {
                holder.setBtnUserHouseEditStyle(false);
            }
            // Flag 1 draws the down icon and flag 0 the up icon. hType 2 takes the house down,
            // while 3 and 1 both put it up: houseType 0 reopens the publish flow, and any other
            // type asks for confirmation. hTypes 0 and 4 leave the button disabled.
            if (hType == 0) {// 待处理
                holder.setBtnUserHouseUpAndDown(false, "下架", 1);
            } else if (hType == 2) {// 已上架
                holder.setBtnUserHouseUpAndDown(true, "下架", 1);
                holder.btnUserHouseUpAndDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        houseUnline(item);
                    }
                });
            } else if (hType == 3) {// 已下架
                holder.setBtnUserHouseUpAndDown(true, "上架", 0);
                holder.btnUserHouseUpAndDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getHouseType() == 0) {
                            PublishHouseNextActivity.open(activity, item, true);
                        } else {
                            houseOnline(item);
                        }
                    }
                });
            } else if (hType == 4) {// 已成交
                holder.setBtnUserHouseUpAndDown(false, "上架", 0);
            } else {// 未通过
                holder.setBtnUserHouseUpAndDown(true, "上架", 0);

                holder.btnUserHouseUpAndDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getHouseType() == 0) {
                            PublishHouseNextActivity.open(activity, item, true);
                        } else {
                            houseOnline(item);
                        }
                    }
                });
            }
            // The delete button is hidden on every row, whatever the item's state.
            holder.btnUserHouseDel.setVisibility(View.GONE);
            // The objection view shows only when uploadConcatStatus is 2, DateUtil.CompareDate
            // returns -1 for updateConcatTime against that time plus one day, and content is
            // empty. btnYiyi gets its listener only in that case.
            if (item.uploadConcatStatus == 2) {
                if (DateUtil.CompareDate(DateUtil.fullFormat(new Date(item.updateConcatTime)), DateUtil.fullFormat(DateUtil.parse2FullDate(DateUtil.dateAddDay(String.valueOf(item.updateConcatTime), 1, DateUtil.formatModel1)))) == -1
                        && EmptyUtil.isEmpty(item.content)) {
                    holder.btnYiyi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LandlordSubmitObjectionActivity.open(activity, item.concatGuid);
                        }
                    });
                    holder.tiYiyi.setVisibility(View.VISIBLE);
                } else {
                    holder.tiYiyi.setVisibility(View.GONE);
                }
            } else {
                holder.tiYiyi.setVisibility(View.GONE);
            }
            // 添加联系人
            if ("3".equals(item.propertyType) || "4".equals(item.propertyType) || "5".equals(item.propertyType)) {
                holder.setBtnUserConantStyle(false);
            } else {
                holder.setBtnUserConantStyle(true);
                holder.btnUserConant.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckPhoneActivity.open(activity, item);
                    }
                });
            }
            // The broker change button is enabled only when cityName contains either of the two
            // city names. propertyType is parsed to an int only when the button is clicked.
            if (item.cityName.contains("北京") || item.cityName.contains("上海")) {// 管家
                holder.setBtnUserBrokerStyle(true);
                holder.btnivChangeBroker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BrokerListNewActivity.open4Detail(activity, item.villageId, item.houseId, item.businessId, Integer.parseInt(item.propertyType), item);
                    }
                });
            } else {
                holder.setBtnUserBrokerStyle(false);
            }
            // This listener is attached on every row, with no matching enable or disable style.
            holder.btnUserBroker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserBrokerRentActivity.open(activity, 1);
                }
            });
            return convertView;
        }

        /**
         * An entrusted house shows a toast and stops. houseType 2 may only change its price. All
         * others reopen PublishHouseActivity with a mode from propertyType: "5" gives 4, "4" gives
         * 3, "3" gives 2, and otherwise an empty rentType gives 0 and any other rentType gives 1.
         */
        private void editHouse(final House item){
            if(item.isEntrustStatus()){
                Toast.makeText(activity,"您已经申请独家委托，不可操作",Toast.LENGTH_LONG).show();
                return;
            }
            if (item.getHouseType() == 2) {
                new UpdatePrice(activity, item).show();
                return;
            }
            if ("5".equals(item.propertyType)) {
                PublishHouseActivity.open(activity, item.houseId, 4);
            } else if ("4".equals(item.propertyType)) {
                PublishHouseActivity.open(activity, item.houseId, 3);
            } else if ("3".equals(item.propertyType)) {
                PublishHouseActivity.open(activity, item.houseId, 2);
            } else if (EmptyUtil.isEmpty(item.rentType)) {
                PublishHouseActivity.open(activity, item.houseId, 0);
            } else {
                PublishHouseActivity.open(activity, item.houseId, 1);
            }
        }

        class ViewHolder {
            ImageView ivPic;
            TextView tip1;
            TextView price;
            TextView m_house_status;
            TextView m_house_time;
            TextView btnUserHouseRefer;
            TextView btnUserHouseEdit;
            TextView bzprcie;
            TextView btnUserHouseDel;
            TextView btnUserHouseUpAndDown;
            ImageView isVip;
            TextView textInfo1;
            TextView butieText;
            View tiYiyi;
            Button btnYiyi;
            TextView btnUserConant;
            TextView btnivChangeBroker;
            TextView btnUserBroker;

            /**
             * Every style setter follows one pattern: enabled uses the true drawable in green,
             * disabled uses the false drawable in color666666 and also removes the click listener.
             * Enabling leaves any listener untouched, so callers attach one after enabling. Bounds
             * are set explicitly because setCompoundDrawables draws with whatever bounds the
             * drawable already has.
             */
            private void setBtnUserHouseReferStyle(boolean isOnclick) {
                int color = activity.getResources().getColor(R.color.green);
                Drawable img;
                if (isOnclick) {
                    img = activity.getResources().getDrawable(R.drawable.iv_user_house_refer_true);
                } else {
                    img = activity.getResources().getDrawable(R.drawable.iv_user_house_refer_fasle);
                    color = activity.getResources().getColor(R.color.color666666);
                }
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                btnUserHouseRefer.setCompoundDrawables(null, img, null, null);
                btnUserHouseRefer.setTextColor(color);
                if (!isOnclick) {
                    btnUserHouseRefer.setOnClickListener(null);
                }
            }

            /**
             * 编辑
             */
            private void setBtnUserHouseEditStyle(boolean isOnclick) {
                int color = activity.getResources().getColor(R.color.green);
                Drawable img;
                if (isOnclick) {
                    img = activity.getResources().getDrawable(R.drawable.iv_user_house_edit_true);
                } else {
                    img = activity.getResources().getDrawable(R.drawable.iv_user_house_edit_false);
                    color = activity.getResources().getColor(R.color.color666666);
                }
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                btnUserHouseEdit.setCompoundDrawables(null, img, null, null);
                btnUserHouseEdit.setTextColor(color);

                if (!isOnclick) {
                    btnUserHouseEdit.setOnClickListener(null);
                }
            }

            /**
             * The flag picks the icon pair (0 for up, anything else for down), and the text is set
             * on every call, so a recycled row always shows the label passed last.
             */
            private void setBtnUserHouseUpAndDown(boolean isOnClick, String text, int flag) {
                int color = activity.getResources().getColor(R.color.green);
                Drawable img;
                if (flag == 0) {
                    if (isOnClick) {
                        img = activity.getResources().getDrawable(R.drawable.iv_user_house_up_true);
                    } else {
                        img = activity.getResources().getDrawable(R.drawable.iv_user_house_up_false);
                        color = activity.getResources().getColor(R.color.color666666);
                    }
                } else {
                    if (isOnClick) {
                        img = activity.getResources().getDrawable(R.drawable.iv_user_house_down_true);
                    } else {
                        img = activity.getResources().getDrawable(R.drawable.iv_user_house_down_false);
                        color = activity.getResources().getColor(R.color.color666666);
                    }
                }
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                btnUserHouseUpAndDown.setCompoundDrawables(null, img, null, null);
                btnUserHouseUpAndDown.setText(text);
                btnUserHouseUpAndDown.setTextColor(color);

                if (!isOnClick) {
                    btnUserHouseUpAndDown.setOnClickListener(null);
                }
            }

            private void setBtnUserHouseDelStyle(boolean isOnclick) {
                int color = activity.getResources().getColor(R.color.green);
                Drawable img;
                if (isOnclick) {
                    img = activity.getResources().getDrawable(R.drawable.iv_user_house_del_true);
                } else {
                    img = activity.getResources().getDrawable(R.drawable.iv_user_house_del_false);
                    color = activity.getResources().getColor(R.color.color666666);
                }
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                btnUserHouseDel.setCompoundDrawables(null, img, null, null);
                btnUserHouseDel.setTextColor(color);
                if (!isOnclick) {
                    btnUserHouseDel.setOnClickListener(null);
                }
            }

            private void setBtnUserBrokerStyle(boolean isOnclick) {
                int color = activity.getResources().getColor(R.color.green);
                Drawable img;
                if (isOnclick) {
                    img = activity.getResources().getDrawable(R.drawable.iv_user_house_broker_true);
                } else {
                    img = activity.getResources().getDrawable(R.drawable.iv_user_house_broker_false);
                    color = activity.getResources().getColor(R.color.color666666);
                }
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                btnivChangeBroker.setCompoundDrawables(null, img, null, null);
                btnivChangeBroker.setTextColor(color);
                if (!isOnclick) {
                    btnivChangeBroker.setOnClickListener(null);
                }
            }


            private void setBtnUserConantStyle(boolean isOnclick) {

                int color = activity.getResources().getColor(R.color.green);
                Drawable img;
                if (isOnclick) {
                    img = activity.getResources().getDrawable(R.drawable.iv_user_house_mobile_true);
                } else {
                    img = activity.getResources().getDrawable(R.drawable.iv_user_house_mobile_false);
                    color = activity.getResources().getColor(R.color.color666666);
                }
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                btnUserConant.setCompoundDrawables(null, img, null, null);
                btnUserConant.setTextColor(color);
                if (!isOnclick) {
                    btnUserConant.setOnClickListener(null);
                }
            }

            /**
             * Puts all six buttons into their disabled state and resets the up/down label;
             * getTypeHouseItemView calls this first on every bind.
             */
            private void setinitStyle() {
                setBtnUserHouseDelStyle(false);
                setBtnUserHouseEditStyle(false);
                setBtnUserHouseUpAndDown(false, "上架", 0);
                setBtnUserHouseReferStyle(false);
                setBtnUserConantStyle(false);
                setBtnUserBrokerStyle(false);
            }
        }
    }
}
