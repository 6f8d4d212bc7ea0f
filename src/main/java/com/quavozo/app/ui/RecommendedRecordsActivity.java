/*
 * Shows a paged list of houses recommended for one demand, whose id comes from the launching
 * intent, and lets the user dial a number for a house. Each page request builds a new
 * ListContentLoader and hands its pageNo and page size to RecommendedRecordsApi. The loader's
 * loading, progress and end callbacks go to SearchOptions, which logs them and forwards them to
 * ListContent; ListContent fills the adapter, drives the refresh tip animations and the
 * LoadingLayout, and sets whether load-more is allowed. A full page of 10 rows is taken to mean
 * more may follow. OnlineLoad is a separate dialog-driven request that asks LookLandlordPhoneApi
 * for a number and opens the dialer.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.LookLandlordPhoneApi;
import com.quavozo.app.api.impl.RecommendedRecordsApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.HouseUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.aspectr.AspectRatioImageView;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 需求返回列表
 *
 */
public class RecommendedRecordsActivity extends SupportActivity {

    /**
     * Process-wide data holder; it is read only to get the logged-in user's id for both requests.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private SearchOptions mSearchOptions;
    private ListContent mListContent;
    /**
     * Demand id read from the intent extra; it is sent with every list request and every phone
     * request.
     */
    private String id;
    /**
     * Set before ListContent is built, because ListContent's constructor passes it to the adapter.
     */
    private Context mContext;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_recommended_records);
        // If the extra is missing this stays null and is sent to the APIs as is.
        id = getIntent().getStringExtra("extra_buy_service_demand_id");
        mContext = this;
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("我的推荐记录");
        // ListContent must exist before the first load starts, because every load callback and
        // setTotalSize reach it through mListContent.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();
    }

    /*拨打房源的联系电话*/
    private void callPhone(House item) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + item.mobile));
        startActivity(intent);
    }

    /*返回需求的房源*/
    private static class ListContentLoader extends
            ApiRequestSocketUiCallback.UiCallback<List<House>> implements
            Available {
        /**
         * Relays the three UI phases of one page request, each tagged with the page size and page
         * number that loader was given.
         */
        public interface OnHouseListLoadListener {

            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<House>> result, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<House>> result, Exception exception, SocketApiResponse.SARespFrom from);

        }

        /**
         * Weak references let a pending request outlive the activity without holding it in memory.
         */
        private WeakReference<RecommendedRecordsActivity> mActivityRef;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private int mPageSize = -1;
        private int mPageNo = -1;

        /**
         * Guards against reuse: each loader instance sends exactly one request.
         */
        private boolean mHasExecute;
        /**
         * Identity token of this loader, compared with the shared mLoadTag in isAvailable.
         */
        private final Object mLoadTagPrivate;
        /**
         * Shared by all loaders and holds the token of the most recently built one, so older
         * loaders can tell they have been superseded.
         */
        private static Object mLoadTag;

        /**
         * Building a loader makes it the current one: from then on every earlier loader reports
         * unavailable.
         */
        public ListContentLoader(OnHouseListLoadListener listener, RecommendedRecordsActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;

            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean isAvailable() {
            // Available only while this is the newest loader, the activity is still present and
            // available, and the listener has not been collected. Example: a refresh builds loader
            // B while loader A's page is still in flight; mLoadTag now holds B's token, so A
            // returns false.
            return (mLoadTag != mLoadTagPrivate) ? false : (mActivityRef
                    .get() != null && mActivityRef.get().isAvailable())
                    && mListenerRef.get() != null;
        }

        /**
         * A second call throws IllegalAccessError instead of sending again.
         */
        public void load(int pageSize, int pageNo, String id, String userId) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            } else {
                mHasExecute = true;
            }

            mPageSize = pageSize;
            mPageNo = pageNo;

            RecommendedRecordsApi loadHouseRequest = new RecommendedRecordsApi(this);
            loadHouseRequest.setDemandId(id);
            loadHouseRequest.setUserId(userId);
            // The 1-based page number is passed to setStart as is, not converted to an item
            // offset.
            loadHouseRequest.setStart(pageNo);
            loadHouseRequest.setRows(pageSize);
            loadHouseRequest.execute(this);

        }

        @Override
        protected void onShowLoading(ApiResponse<List<House>> result,
                                     Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            // Only a first-page load into an empty list switches the whole screen to the loading
            // state; a refresh with rows already shown leaves them visible.
            if (mPageNo == 1 && mActivityRef.get().mListContent.mAdapter.isEmpty()) {
                mActivityRef.get().mListContent.mLoadingLayout
                        .setLoadingStatus(LoadingLayout.Status.loading);
            }
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo,
                        result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<House>> result,
                                      ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo,
                        result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<House>> result,
                                 Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result,
                        exception, from);
            }
        }

    }

    /*查看房东电话Api*/
    public static class OnlineLoad extends
            ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>
            implements Available {

        /**
         * Dialog-driven request for one house's number; the activity is weakly held like in
         * ListContentLoader.
         */
        private WeakReference<RecommendedRecordsActivity> mActivityRef;
        /**
         * mIsLoading is true from execute until notifyLoadEnd; mIsLoadSuccess remembers whether
         * the last run succeeded.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        /**
         * The dialog and its text and retry views exist only during a run and are cleared in
         * notifyLoadEnd.
         */
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private House house;

        public OnlineLoad(RecommendedRecordsActivity supportActivity, House house) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(supportActivity);
            this.house = house;
        }

        private RecommendedRecordsActivity getRecommendedRecordsActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Only the flag check and update are under the lock; the dialog is built outside it.
         * Calling again while running throws, after a success it returns silently, and after a
         * failure it starts a new run.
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
         * Records the outcome and clears the dialog references under the lock, then dismisses
         * outside it. Clearing mDialog also makes isAvailable false for this instance. Calling it
         * when no run is active throws IllegalStateException.
         */
        private void notifyLoadEnd(boolean loadSuccess) {
                Dialog dialog = null;
                    synchronized (this) {
                    if (!mIsLoading) {
                        throw new IllegalStateException("已经加载结束或者尚未开始");
                    } else {
                        mIsLoadSuccess = loadSuccess;
                        mIsLoading = false;

                        dialog = mDialog;
                        mDialog = null;
                        mDialogText = null;
                        mDialogBtnRetry = null;
                    }
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
        }

        /**
         * The request starts from the dialog's onCreate, so it is sent as soon as the dialog is
         * first shown; retry sends it again on the same dialog.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(),
                    R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    OnlineLoad.this.mDialogText = new WeakReference<>(dialogText);
                    OnlineLoad.this.mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);

                    dialogBtnCancel
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // cancel() fires the OnCancelListener below, which ends the
                                    // run as failed.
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

            // Back key and outside touches cannot close the dialog, so the cancel button or a
            // finished request ends it.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /*请求房东电话*/
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            RecommendedRecordsActivity activity = getRecommendedRecordsActivity();
            if (activity != null) {

                LookLandlordPhoneApi api = new LookLandlordPhoneApi(this);
                // The house id and the activity's demand id are sent along with the logged-in
                // user's id.
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.setHouseId(house.houseId);
                api.setDemandId(mActivityRef.get().id);
                api.execute(this);

            }
        }

        @Override
        public boolean isAvailable() {
            RecommendedRecordsActivity activity = mActivityRef.get();
            // Also requires mDialog, so after notifyLoadEnd this instance reports unavailable.
            return ((activity != null && activity.isAvailable()) && (mDialog != null));
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btn = mDialogBtnRetry.get();
                if (textView != null && btn != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btn.setVisibility(View.VISIBLE);
                }
            } else {
                RecommendedRecordsActivity activity = getRecommendedRecordsActivity();
                if (activity != null) {
                    Intent intent;
                    if(result!=null){
                        // The number resource is the fallback, used unless a status-0 response
                        // carries a non-empty mobile. Example: status 0 with an empty mobile still
                        // dials the fallback; any non-zero status dials it too.
                        String phoneNumber = mActivityRef.get().getString(R.string.phone_number_400);
                        if(result.getStatusCode()==0){
                            if(!EmptyUtil.isEmpty(result.getEntity().result.mobile)){
                                phoneNumber = result.getEntity().result.mobile;
                            }
                            intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:"+phoneNumber));
                            activity.startActivity(intent);
                        }else{
                             intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:"+phoneNumber));
                            activity.startActivity(intent);
                        }

                    }
                    // Reached even when result is null, so a non-network failure with no response
                    // dials nothing but still closes the dialog.
                    notifyLoadEnd((exception == null));

                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // A zero or negative percentage leaves the loading text unchanged.
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在执行操作..." + p + "%");
                }
            }
        }
    }

    /**
     * 上拉刷新
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener,
            SwipeRefreshLayout.OnRefreshListener {

        /**
         * Full-screen state view: loading, loaded or failed.
         */
        private final LoadingLayout mLoadingLayout;
        private ListContentAdapter mAdapter;
        /**
         * Wraps mAdapter for load-more state; the ListView itself is given mAdapter, and the
         * wrapper is reached through getViewSwipe, setHasMore and setMoreLoading.
         */
        private SwipeAdapter<Adapter> mSwipeAdapter;

        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private TextView mSupportBarRefreshTip;

        public ListContent() {
            mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
            // Retry from the failed state reloads the first page.
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    onRefresh();
                }
            });

            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_from_up_self100);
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

            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_to_up_self100);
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
            mRefreshLayout = (SwipeRefreshLayout) SupportActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = (ListView) SupportActivity.findViewByID(mRefreshLayout, R.id.listView);
            // Adding a header before setAdapter makes ListView wrap the adapter, so the positions
            // and items seen in onItemClick include the header row.
            mList.addHeaderView(LayoutInflater.from(getContext()).inflate(R.layout.layout_warning_tip, null));

            mAdapter = new ListContentAdapter(mContext);
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // For the header row getItem returns the header's data, which is null here,
                    // and the empty check below skips it.
                    House item = (House) parent.getAdapter()
                            .getItem(position);
                    if (!EmptyUtil.isEmpty(item)) {
                        Intent intent = new Intent(getContext(),
                                HouseDetailActivity.class);
                        intent.putExtra("house_id", item.houseId);
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * Called at the start of every page request; it only makes sure the refresh tip is shown.
         */
        public void onApiLoading(int pageSize, int pageNo,
                                 ApiResponse<List<House>> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            ensureRefreshTipShowing();
        }

        /**
         * Maps the two transfer phases onto one 0–100 scale: request progress covers 0–50 and
         * response progress 50–100, so a response at 40% gives 50 + 20 = 70. Any other source
         * throws IllegalAccessError.
         */
        public void onApiProgress(int pageSize, int pageNo,
                                  ApiResponse<List<House>> result, ProgressInfo progressInfo,
                                  Exception exception, SocketApiResponse.SARespFrom from) {
            int progress;
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progressInt = pi.getProgressPercentInt();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progressInt / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = 50 + progressInt / 2;
            } else {
                throw new IllegalAccessError("error progress from "
                        + pi.getFrom());
            }
            ensureRefreshTipShowing();
        }

        /**
         * @param hasMorePage true:存在下一页
         *                    false:不存在下一页
         */
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * 将服务器返回的数据集加入到mAdapter中
         */
        public void onApiEnd(int pageSize, int pageNo,
                             ApiResponse<List<House>> result, Exception exception,
                             SocketApiResponse.SARespFrom from) {
            // Both spinners and the tip are stopped first, whatever the outcome.
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            // Set before the result is checked; the failure paths below switch it to failed only
            // when the list is empty.
            mLoadingLayout
                    .setLoadingStatus(LoadingLayout.Status.loading_success);

            List<House> page = null;
            if (result != null && result.getEntity() != null) {
                page = result.getEntity().result;
            }
            try {
                if (page != null) {
                    // 如果从服务器返回的这页数据size为10的话，说明它可能有下一页
                    if (page.size() == 10) {
                        // Integer.MAX_VALUE is 2147483647, which gives a page count of 214748365
                        // in setTotalSize, larger than any real page number, so load-more stays
                        // enabled. A short page of 7 gives a count of 1, so on page 2 load-more is
                        // disabled.
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        mSearchOptions.setTotalSize(page.size());
                    }

                    // The first page replaces what is shown; later pages are appended.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    // An empty page shows a toast whose text depends on whether it was the first
                    // page.
                    if ((page == null ? 0 : page.size()) > 0) {
                        mAdapter.addAll(page);
                    } else {
                        if (pageNo > 1) {
                            Toast.makeText(getContext(), "没有找到更多记录",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), "没有找到记录",
                                    Toast.LENGTH_LONG).show();
                        }

                    }

                } else {
                    // A failed later page is asked for again by the next load-more.
                    if (pageNo > 1) {
                        // mPageCount keeps its old value, so the next loadNextPage moves on to the
                        // same page again.
                        mSearchOptions.mPageNo = pageNo - 1;
                    }
                    // With rows already shown, a failure only shows a toast and the existing rows
                    // stay.
                    if (mAdapter.isEmpty()) {
                        mLoadingLayout
                                .setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                    Toast.makeText(getContext(), "账户收支加载失败",
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any exception while filling the list is treated like a failed load.
                if (mAdapter.isEmpty()) {
                    mLoadingLayout
                            .setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
                e.printStackTrace();
                Toast.makeText(getContext(), "账户收支加载失败", Toast.LENGTH_LONG)
                        .show();
            }
        }

        @Override
        public void onLoadMore() {
            ensureRefreshTipShowing();
            // loadNextPage may refuse; the tip has been started in that case as well.
            mSearchOptions.loadNextPage();
        }

        @SuppressWarnings("deprecation")
        private void ensureRefreshTipShowing() {
            // Compares with the running animation so that repeated calls, such as one per drag
            // event, do not restart the slide each time.
            if (mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        @SuppressWarnings("deprecation")
        private void ensureRefreshTipHiding() {
            // Same guard as ensureRefreshTipShowing, for the hide animation.
            if (mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            ensureRefreshTipShowing();
            // loadFirstPage resets the page count, so load-more is refused until the first
            // response arrives.
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float diff, float max) {
            // Called during a pull, so the tip slides in while the user drags.
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /*房源展示*/
        public class ListContentAdapter extends ArrayAdapterSupport<House> {

            public ListContentAdapter(Context context) {
                // Resource id 0 is unused because getView inflates its own row layout.
                super(context, 0);
            }

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                // The swipe adapter is consulted for each row position before the row is bound.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                final House item = getItem(position);
                Holder holder;
                // Holder pattern: views are looked up once per inflated row and reused from the
                // tag when the row is recycled.
                if (convertView == null) {
                    holder = new Holder();
                    convertView = getLayoutInflater().inflate(R.layout.activity_recommended_records_item, null);
                    holder.houseLable = (ImageView) findViewByID(convertView, R.id.houseLable);
                    holder.mHouseTitle = (TextView) findViewByID(convertView, R.id.title);
                    holder.mHousePrice = (TextView) findViewByID(convertView, R.id.price);
                    holder.area = (TextView) findViewByID(convertView, R.id.area);
                    holder.mHouseTip1 = (TextView) findViewByID(convertView, R.id.tip1);
                    holder.mHouseimage = (AspectRatioImageView) findViewByID(convertView, R.id.image);
                    holder.recommendedId = (TextView) findViewByID(convertView, R.id.recommendedId);
                    holder.recommendedTime = (TextView) findViewByID(convertView, R.id.recommendedTime);
                    holder.call_landlord_layout = (RelativeLayout) findViewByID(convertView, R.id.call_landlord_layout);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                initHouse(item, holder);
                // Set on every bind because a recycled row may still show the previous house's
                // label.
                holder.houseLable.setImageDrawable(mContext.getResources().getDrawable(item.getHouseListResTypeIcon()));
                // A new listener on each bind makes a recycled row dial the house it now shows,
                // not the one it showed before.
                holder.call_landlord_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callPhone(item);
                    }
                });
                return convertView;
            }

            public class Holder {
                ImageView houseLable;
                TextView mHouseTitle;
                TextView mHousePrice;
                TextView mHouseTip1;
                TextView area;
                AspectRatioImageView mHouseimage;
                TextView recommendedId;
                TextView recommendedTime;
                RelativeLayout call_landlord_layout;
            }

            /**
             * Parses a timestamp written as date, time and fraction of a second, and returns only
             * the date with dots as separators. An empty, null or unparsable value gives "---".
             */
            private String getRecommendedTime(String time){
                if (!EmptyUtil.isEmpty(time)) {
                    try {
                        time = time.trim();
                        String pattern = "yyyy-MM-dd HH:mm:ss.S";
                        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
                        Date date = dateFormat.parse(time);
                        dateFormat = new SimpleDateFormat("yyyy.MM.dd");
                        return dateFormat.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                return "---";
            }

            private void initHouse(House item, Holder holder) {
                holder.mHouseTitle.setText(item.title);
                // Writes to the House object held by the adapter on every bind, not to a copy.
                item.type = "0";
                try {
                    // A null price throws NullPointerException and a non-numeric one
                    // NumberFormatException; both leave the price blank. "%.0f" rounds half up, so
                    // "2500.6" shows as 2501.
                    float price = Float.valueOf(item.quotedPrice);
                    String formatPrive = String.format("%.0f", price);
                    holder.mHousePrice.setText(formatPrive + "元/月");
                } catch (Exception e) {
                    holder.mHousePrice.setText("");
                }
                holder.mHouseTip1.setText(HouseUtil.getTip9(item));
                // Property types "4" and "5" show an area; every other type, including null, shows
                // the layout text.
                if (!("4".equals(item.propertyType) || "5"
                        .equals(item.propertyType))) {
                    holder.area.setText("户型：" + HouseUtil.getTip15(item));
                } else {
                    holder.area.setText("面积：" + HouseUtil.getArea(item));
                }
                // Both lines fill a format string resource; the time is inserted raw, not through
                // getRecommendedTime.
                holder.recommendedId.setText(String.format(getString(R.string.tel_num),item.houseId));
                holder.recommendedTime.setText(String.format(getString(R.string.recommend_time), item.createTime));
                ImageLoader.display(item.pictureUrl, holder.mHouseimage);
            }
        }


    }



    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {

        /**
         * -1 means the page count is not known yet; setTotalSize sets it after each successful
         * response.
         */
        private int mPageCount = -1;
        /**
         * Must equal the 10 that onApiEnd treats as a full page, or the has-more guess breaks.
         */
        private final int mPageSize = 10;
        /**
         * 1-based number of the page requested last; onApiEnd steps it back when a later page
         * fails.
         */
        private int mPageNo = 1;

        /**
         * Resetting the count makes loadNextPage refuse until the first page's response has set it
         * again.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNoCurrent) {
            mPageNo = pageNoCurrent;
            loadData();
        }

        /**
         * Loads the next page only when the count is known and the current page is below it.
         * Example: after a full first page the count is 214748365, so page 2 loads; before any
         * response the count is -1, so only a toast and a log line appear.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(getApplicationContext(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Ceiling division: 7 rows give 1 page and 0 rows give 0 pages. hasNext compares with the
         * page just loaded, so a count of 1 on page 1 disables load-more.
         */
        private void setTotalSize(int totalSize) {
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            boolean hasNext = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasNext);
        }

        /**
         * Each call builds a fresh loader, which makes any still-running earlier loader report
         * unavailable.
         */
        private synchronized void loadData() {
            ListContentLoader loader = new ListContentLoader(this,
                    RecommendedRecordsActivity.this);
            loader.load(mPageSize, mPageNo, id, mData.getUserData().getLoginUser(true).userId);

        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo,
                                               ApiResponse<List<House>> result, Exception exception,
                                               SocketApiResponse.SARespFrom from) {
            // The three callbacks below each log the phase, print any exception, and pass
            // everything unchanged to ListContent.
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent
                    .onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                                ApiResponse<List<House>> result, ProgressInfo progressInfo,
                                                Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result,
                    progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                           ApiResponse<List<House>> result, Exception exception,
                                           SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);

        }
    }
}
