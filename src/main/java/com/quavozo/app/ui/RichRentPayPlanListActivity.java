/*
 * Shows the logged-in user's rent payment plans as a paged list, with pull-to-refresh, load-more
 * and per-row pay, detail and delete actions. A load starts in SearchOptions. It builds a new
 * single-use ListContentLoader that calls RichPayPlanListApi. The loader's UI callbacks go back to
 * SearchOptions, which forwards them to ListContent to update the refresh tip, the loading layout,
 * the row adapter and the has-more flag. The static tag in ListContentLoader makes each new loader
 * mark every earlier one as unavailable. A delete goes from the row button to a confirm dialog,
 * then to a DeleteDataLoader with its own blocking dialog; on success it removes the entity from
 * the adapter.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.DeleteRentPayPlanApi;
import com.quavozo.app.api.impl.RichPayPlanListApi;
import com.quavozo.app.api.impl.entity.LandlordEntity;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.SimpleTextDialog;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Activity that holds the helper objects below; they reach its views and its mData through the
 * outer-instance reference of the inner classes.
 */
public class RichRentPayPlanListActivity extends BaseActivity {

    /**
     * Shared app data singleton; both the list loader and the delete loader read the login user's
     * id from it.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private ListContent mListContent;
    private SearchOptions mSearchOptions;

    /**
     * Order matters here: the content view must be set before ListContent is built, because
     * ListContent's field initializer and constructor look up views by id. SearchOptions is
     * created last because its callbacks write into mListContent.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_rent_pay_plan_list);
        new RichRentPayPlanSupportBar(this).getTitle().setText("支付房租计划");
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
    }

    /**
     * Every call restarts paging from page one rather than reloading the current page.
     */
    private void loadData(){
        mSearchOptions.loadFirstPage();
    }


    /**
     * Reloads page one each time the screen becomes visible again, so plans added or paid on
     * screens opened from here show up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    //打开当前界面
    public static void open(Context context) {
        Intent intent = new Intent(context, RichRentPayPlanListActivity.class);
        context.startActivity(intent);
    }


    /**
     * Paging state for the list, and the listener that receives the loader's callbacks. mPageNo is
     * the page last requested (1-based). mPageCount stays -1 until a response has reported the
     * total.
     */
    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {

        private final int mPageSize = 10;
        private int mPageNo = 1;
        /**
         * -1 means the total is unknown; loadNextPage refuses to advance while it holds this
         * value.
         */
        private int mPageCount = -1;

        /**
         * Works out the page count from the server total by rounding up, then tells the swipe
         * adapter whether more pages remain. Example: total 23 with size 10 gives 23 % 10 = 3, so
         * 2 + 1 = 3 pages, and on page 1 hasMore is true. Total 20 gives exactly 2 pages. Total 0
         * gives 0 pages and hasMore false.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            // Rejects a response whose page values differ from the current request. The exception
            // is caught by ListContent.onApiEnd's catch block, so the user sees the load-failure
            // toast instead of a crash.
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo + ",mPageSize:" + mPageSize
                        + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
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
         * Clears the known page count first, so a load-more during the refresh is refused until
         * the new total arrives.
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
         * Advances only when the count is known and pages remain. Example: with a count of 3, page
         * 2 loads page 3, while page 3 (or a count of -1 or 0) shows the "all loaded" toast.
         */
        private synchronized void loadNextPage() {
            if (mPageCount <= 0 || mPageNo >= mPageCount) {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(RichRentPayPlanListActivity.this, "已加载完所有记录", Toast.LENGTH_SHORT).show();
            } else {
                loadPage(mPageNo + 1);
            }
        }

        /**
         * Creates a new loader for each request because a loader can run only once. Its
         * constructor also replaces the static tag, so any loader still in flight stops reporting
         * itself as available.
         */
        private synchronized void loadData() {
            ListContentLoader loader = new ListContentLoader(this, RichRentPayPlanListActivity.this);
            loader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(true).userId);
        }


        /**
         * Forwards the loading-start callback to the list UI, passing the page values the loader
         * recorded when it was started.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<LandlordEntity>> result,
                                               Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<LandlordEntity>> result,
                                                ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        /**
         * Sets a status on the loading layout before onApiEnd runs; onApiEnd may then override it
         * with the empty or failed state depending on the parsed page.
         */
        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<LandlordEntity>> result,
                                           Exception exception, SocketApiResponse.SARespFrom from) {

            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                exception.printStackTrace();
            }
            mListContent.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);

            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }

    /**
     * One-shot bridge between RichPayPlanListApi and OnHouseListLoadListener. It holds the
     * listener and the activity only weakly, so a pending request does not keep the screen alive,
     * and it stamps every callback with the page it requested.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<LandlordEntity>>
            implements Available {

        /**
         * Receives the three UI phases of a list request, each tagged with the page size and
         * number the request was made for.
         */
        public interface OnHouseListLoadListener {
            public void onHouseListLoadShowLoading(int pageSize, int pageNo,
                                                   ApiResponse<Page<LandlordEntity>> result, Exception exception,
                                                   SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                                    ApiResponse<Page<LandlordEntity>> result, ProgressInfo progressInfo,
                                                    Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                               ApiResponse<Page<LandlordEntity>> result, Exception exception,
                                               SocketApiResponse.SARespFrom from);
        }

        /**
         * Shared by all loaders. Whichever loader was constructed last owns it, and that is how
         * isAvailable recognises the newest request.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<RichRentPayPlanListActivity> mActivityRef;

        private boolean mHasExecute;
        private int mPageSize = -1;
        private int mPageNo = -1;

        /**
         * Claims the shared tag at once, so building a loader already makes earlier ones
         * unavailable, even before load is called.
         */
        public ListContentLoader(OnHouseListLoadListener listener, RichRentPayPlanListActivity activity) {
            super();
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;

            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<RichRentPayPlanListActivity>(activity);
        }

        /**
         * True only when this loader is still the newest one, the activity is alive and reports
         * itself available, and the listener has not been collected.
         */
        @Override
        public boolean isAvailable() {
            boolean result = false;
            if (mLoadTag == mLoadTagPrivate) {
                RichRentPayPlanListActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable() && mListenerRef.get() != null) {
                    result = true;
                }
            }
            return result;
        }

        /**
         * Runs at most once per instance and throws on a second call. The API receives the 1-based
         * page number as its start value and the page size as rows, both as strings, and this
         * object serves as both callback and availability check.
         */
        public void load(int pageSize, int pageNo, String userId) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            } else {
                mHasExecute = true;
                mPageSize = pageSize;
                mPageNo = pageNo;

                RichPayPlanListApi api = new RichPayPlanListApi(this);
                api.setUserId(userId);
                api.setStart(String.valueOf(mPageNo));
                api.setRows(String.valueOf(mPageSize));
                api.execute(this);
            }
        }

        /**
         * The loading, progress and end callbacks all forward to the listener only if it is still
         * reachable, so a collected listener silently drops the phase.
         */
        @Override
        protected void onShowLoading(ApiResponse<Page<LandlordEntity>> result, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<LandlordEntity>> result, ProgressInfo progressInfo,
                                      Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<LandlordEntity>> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }
    }

    /**
     * 删除支付计划
     */
    private static class DeleteDataLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult>
            implements Available {

        /**
         * Weak handles to the dialog's text and retry button. They are set in the dialog's
         * onCreate and cleared when loading ends.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        /**
         * Non-null only while a delete is in progress; isAvailable depends on it, so clearing it
         * ends the loader's availability.
         */
        private FreeDialog mDialog;
        private WeakReference<RichRentPayPlanListActivity> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private LandlordEntity mLandlordEntity;

        public DeleteDataLoader(RichRentPayPlanListActivity supportActivity, LandlordEntity landlordEntity) {
            super();
            setFlagShow(7);

            mActivityRef = new WeakReference<RichRentPayPlanListActivity>(supportActivity);
            this.mLandlordEntity = landlordEntity;
        }

        private RichRentPayPlanListActivity getRichRentPayPlanListActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Throws if a delete is already running and returns quietly if this loader has already
         * succeeded. The flag is set under the lock, but load runs outside it so the dialog is not
         * shown while holding the monitor.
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
         * Records the outcome and takes the dialog and view handles out under the lock, then
         * dismisses outside it. Calling it when no load is running throws, so each execute must be
         * paired with exactly one end.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                //UI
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
         * The API call starts from the dialog's onCreate rather than here because startAssestApi
         * needs mDialogBtnRetry, which exists only once the dialog has inflated its views.
         */
        private void load() {
            mDialog = new FreeDialog(getRichRentPayPlanListActivity(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ((TextView) findViewByID(R.id.title)).setText("加载房源信息");
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在加载房源信息...");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    // Cancel closes the whole activity, not just the dialog.
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getRichRentPayPlanListActivity().finish();
                        }
                    });

                    // Retry re-sends the same delete for the same entity; the button is visible
                    // only after a network error.
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });

                    //加载数据
                    startAssestApi();
                }
            };
            // Back presses and outside touches do not close the dialog, so the user leaves it only
            // through its buttons or when the delete finishes.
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
         * Hides retry while a request runs, then sends a one-element id list holding this row's
         * planId. If the activity is already gone, nothing is sent.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            RichRentPayPlanListActivity activity = getRichRentPayPlanListActivity();
            if (activity != null) {
                List<String> ids = new ArrayList<>();
                ids.add(mLandlordEntity.planId);
                DeleteRentPayPlanApi api = new DeleteRentPayPlanApi(this);
                api.setUserId(activity.mData.getUserData().getLoginUser(true).userId);
                api.setIdList(ids);
                api.execute(this);
            }
        }

        /**
         * Also false once notifyLoadEnd has cleared mDialog.
         */
        @Override
        public boolean isAvailable() {
            RichRentPayPlanListActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * Updates the dialog text if it still exists; a collected view is only logged.
         */
        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在删除...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        /**
         * Skips 0% so the plain deleting text is not replaced by a "0%" suffix.
         */
        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception,
                                      SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在删除..." + percent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        /**
         * A network error keeps the dialog open with retry shown and does not end the load. Any
         * other outcome, when the activity still exists, treats status code 0 as success: it
         * removes the entity from the adapter, refreshes the list and closes the dialog. The
         * success flag comes only from the exception being null.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                RichRentPayPlanListActivity activity = getRichRentPayPlanListActivity();
                if (activity != null) {
                    if (null == result || result.getStatusCode() != 0) {
                        ToastUtil.showShort("删除失败");
                    } else {
                        activity.mListContent.mAdapter.remove(mLandlordEntity);
                        activity.mListContent.mAdapter.notifyDataSetChanged();
                    }
                    notifyLoadEnd(exception == null);
                }
            }
        }


    }

    /**
     * Owns the list screen views: the loading layout, the pull-to-refresh container, the list with
     * its row adapter wrapped in a SwipeAdapter for load-more, and the animated refresh tip in the
     * support bar. It turns load callbacks and user gestures into calls on mSearchOptions.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener,
            SwipeRefreshLayout.OnRefreshListener {
        /**
         * The field initializer runs before the constructor body, so the content view must already
         * be set when ListContent is created.
         */
        private final LoadingLayout mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);

        private SwipeRefreshLayout mRefreshLayout;
        private FrameLayout mListContent;

        private ListView mList;

        private SwipeAdapter<Adapter> mSwipeAdapter;
        private ListContentAdapter mAdapter;

        private TextView mSupportBarRefreshTip;

        /**
         * Slide-in and slide-out animations for the refresh tip; ensureRefreshTipShowing and
         * ensureRefreshTipHiding compare against these exact instances to avoid restarting them.
         */
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;


        /**
         * The loading layout's retry button reloads page one, just like a pull-to-refresh.
         */
        public ListContent() {

            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {

                @Override
                public void retry() {
                    onRefresh();
                }
            });


            //下拉刷新
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(),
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

            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                // The tip stays visible while sliding out, so it is hidden only once the hide
                // animation finishes.
                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });


            mListContent = (FrameLayout) findViewByID(R.id.listContent);


            mRefreshLayout = (SwipeRefreshLayout) SupportActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = (ListView) SupportActivity.findViewByID(mRefreshLayout, R.id.listView);
            mAdapter = new ListContentAdapter(RichRentPayPlanListActivity.this);
            // The swipe adapter wraps the row adapter and reports load-more through this object;
            // rows also call back into it from getView.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
        }

        /**
         * Switches the layout to its loading state and picks the tip text by page: page 1 means a
         * fresh load, and higher pages mean load-more.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<LandlordEntity>> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            if (mLoadingLayout != null) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }

            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        /**
         * Splits the bar in half: request progress fills 0–50 and response progress fills 50–100.
         * Example: request at 80% shows 40, response at 80% shows 90. Any other source throws.
         */
        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<LandlordEntity>> result,
                                  ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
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
                mSupportBarRefreshTip.setText("正在加载更多信息..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }


        /**
         * Called from SearchOptions.setTotalSize once the page count is known.
         */
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * Ends both spinners and hides the tip first, whatever the outcome. Then it reads the
         * page, updates the page count from the server's sum, and on page 1 clears the rows so a
         * refresh replaces them while later pages append. An empty page 1 shows the empty state,
         * and an empty later page only toasts. A missing page, a sum that fails Integer.parseInt,
         * or a page mismatch from setTotalSize all end in the failure toast and failed state.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<LandlordEntity>> result,
                             Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");

            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            Page<LandlordEntity> page = null;
            // The page sits two levels down: the response entity wraps it in its result field.
            if (null != result && result.getEntity() != null) {
                page = result.getEntity().result;
            }
            try {
                if (page != null) {
                    mSearchOptions.setTotalSize(Integer.parseInt(page.sum), pageNo, pageSize);

                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    int size = 0;
                    List<LandlordEntity> list = page.list;
                    if (list != null) {
                        size = list.size();
                    }
                    if (size > 0) {
                        mAdapter.addAll(list);
                    } else {
                        if (pageNo > 1) {
                            Toast.makeText(getContext(), "没有找到更多记录", Toast.LENGTH_SHORT).show();
                        } else {
                            if (mLoadingLayout != null) {
                                mLoadingLayout.setEmptyInfo("暂无相关记录");
                                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                            }
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    if (mLoadingLayout != null) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                if (mLoadingLayout != null) {
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
        }

        /**
         * Triggered by the swipe adapter; whether a request is really sent is decided by
         * SearchOptions.loadNextPage.
         */
        @Override
        public void onLoadMore() {
            //刷新中
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        /**
         * Shows the tip only when the application-wide flag allows it. It skips the call if the
         * tip is already visible or already sliding in, so repeated progress updates do not
         * restart the animation.
         */
        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) getApplication();
            if (main.mIsShowRefreshTip) {
                if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                    mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
                }
            }
        }

        /**
         * Starts the slide-out only when the tip is visible and not already sliding out; the hide
         * listener then sets it to GONE.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        /**
         * Pull-to-refresh resets paging through loadFirstPage, so any known page count is
         * discarded.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载信息");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        /**
         * Called during a pull; it only updates the tip text, and ensureRefreshTipShowing keeps
         * repeated drag events from re-animating it.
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

        /**
         * Row adapter over LandlordEntity. Each bind fills the text fields, decides which action
         * buttons show, and rebinds click handlers for the current item.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<LandlordEntity> {

            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every row request is first passed to the swipe adapter with the same arguments.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);

                final LandlordEntity item = getItem(position);
                ViewHolder holder;
                // Inflates and caches the child views only for a fresh row; recycled rows reuse
                // the holder stored in the view tag.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.rent_pay_plan_list_item, null);

                    holder.content = findViewByID(convertView, R.id.content);
                    holder.time = (TextView) findViewByID(convertView, R.id.time);
                    holder.name = (TextView) findViewByID(convertView, R.id.name);
                    holder.type = (TextView) findViewByID(convertView, R.id.type);
                    holder.number = (TextView) findViewByID(convertView, R.id.number);
                    holder.money = (TextView) findViewByID(convertView, R.id.money);
                    holder.deleteBtn = (Button) findViewByID(convertView, R.id.deleteBtn);
                    holder.payBtn = (Button) findViewByID(convertView, R.id.payBtn);
                    holder.status = (TextView) findViewByID(convertView, R.id.status);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.time.setText(getString(R.string.pay_time, DateUtil.strFormatTimeStrYyyyMmDd(item.payDate)));
                holder.name.setText(getString(R.string.pay_name, item.friendName));//收款人
                holder.type.setText(getString(R.string.pay_type, item.getAccountTypeName()));//收款方式

                // Account type 1 shows the bank name in parentheses followed by the card number
                // formatted by bankCardNumAddApace. Type 2 and every other value show accountName.
                if (item.accountType == 2) {
                    holder.number.setText(getString(R.string.pay_number, item.accountName));
                } else if (item.accountType == 1) {
                    holder.number.setText(getString(R.string.pay_number, "(" + item.bankName + ")" + TextViewUtil.bankCardNumAddApace(item.accountId)));
                } else {
                    holder.number.setText(getString(R.string.pay_number, item.accountName));
                }
                holder.money.setText("￥" + item.payPrice + "元");
                holder.status.setText(item.getPayStatus());
                showUi(holder, item);
                setListener(holder, item);
                return convertView;
            }

            /**
             * The pay button replaces the status text only when payStatus is -1 and gapPayDays is
             * at most 3. Example: payStatus -1 with gapPayDays 2 shows pay and delete; with
             * gapPayDays 5 it shows status and delete; any other payStatus shows only the status.
             * Visibility is reset both ways on every bind because views are recycled.
             */
            private void showUi(ViewHolder holder, LandlordEntity item) {
                if (item.payStatus == -1 && item.gapPayDays <= 3) {
                    holder.payBtn.setVisibility(View.VISIBLE);
                    holder.status.setVisibility(View.GONE);
                } else {
                    holder.payBtn.setVisibility(View.GONE);
                    holder.status.setVisibility(View.VISIBLE);
                }
                if (item.payStatus == -1 || holder.payBtn.getVisibility() == View.VISIBLE) {
                    holder.deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteBtn.setVisibility(View.GONE);
                }
            }

            /**
             * Listeners are replaced on every bind so a recycled row never acts on the item it
             * showed before.
             */
            private void setListener(ViewHolder holder, final LandlordEntity item) {
                holder.payBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserPaymentPlanActivityActivity.open(getContext(), item);
                    }
                });
                holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDeleteDialog(item);
                    }
                });
                holder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The last argument is true for any payStatus other than -1.
                        RentalCouponsUsedDetailActivity.open(getContext(),item.bankId,item.tradeLogId, item.payPrice + "",item.orderNo, item.payStatus != -1);
                    }
                });
            }

            /**
             * Confirming builds a new DeleteDataLoader for this item and runs it. Cancelling only
             * closes the prompt.
             */
            private void showDeleteDialog(final LandlordEntity item) {
                SimpleTextDialog dialog = new SimpleTextDialog(getContext(), "提示", "确定删除此条支付计划吗？", new SimpleTextDialog.OnConfirmClickListener() {
                    @Override
                    public void onClick(View view) {

                    }

                    @Override
                    public void onConfirm(SimpleTextDialog dialog) {
                        dialog.dismiss();
                        DeleteDataLoader dataLoader = new DeleteDataLoader(RichRentPayPlanListActivity.this, item);
                        dataLoader.execute();
                    }

                    @Override
                    public void onCancel(SimpleTextDialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }

            /**
             * Caches row child views so a recycled row does not repeat findViewByID lookups.
             */
            class ViewHolder {
                private View content;
                private TextView time;
                private TextView name;
                private TextView type;
                private TextView number;
                private TextView money;
                private Button deleteBtn;
                private Button payBtn;
                private TextView status;
            }
        }
    }

    /**
     * Title bar whose add button opens the add-plan screen; the list refreshes on return through
     * onResume.
     */
    private class RichRentPayPlanSupportBar extends SupportBar {

        public RichRentPayPlanSupportBar(SupportActivity activity) {
            super(activity);
            View supportBarAdd = findViewByID(R.id.supportBarAdd);
            supportBarAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(RichRentPayPlanListActivity.this,UserAddPaymentPlanActivity.class);
                    RichRentPayPlanListActivity.this.startActivity(intent);
                }
            });
        }
    }
}
