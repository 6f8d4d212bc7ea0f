/*
 * Drives a paged list of the logged-in user's bank cards. Each card row offers select, edit,
 * delete and toggle-default controls. loadFirstPage, pull-to-refresh, retry and load-more all go
 * through SearchOptions, which keeps the page state and creates a fresh ListContentLoader for each
 * request; that loader's BankCardListApi callbacks come back through SearchOptions into
 * ListContent, which updates the loading layout, the adapter and the has-more flag. Delete and
 * default changes run in SetingBankStatusLoader behind a blocking dialog, and a successful change
 * reloads the first page through the manager.
 */
package com.quavozo.app.util.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.BankCardListApi;
import com.quavozo.app.api.impl.BankCardSettingStatusApi;
import com.quavozo.app.api.impl.entity.BankCard;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.BankCardAddOrEditActivity;
import com.quavozo.app.ui.BankCardListActivity;
import com.quavozo.app.util.SimpleTextDialog;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.loadingLayout.LoadingLayout.Status;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 银行卡管理
 */
public class BankCardManager {

    private SearchOptions mSearchOptions;
    private ListContent mListContent;
    private BankCardListActivity mActivity;
    /**
     * Shared app data, used here for the login user's id and to hand the selected card back to the
     * caller through temporary memory data.
     */
    private MainData mData = (MainData) MainData.getInstance();

    /**
     * The activity's views must already exist, because ListContent looks them up in its field
     * initializer and constructor; ListContent is built before SearchOptions, and SearchOptions
     * only reaches it once a load is started.
     */
    public BankCardManager(BankCardListActivity activity) {
        mActivity = activity;
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
    }


    /**
     * Public entry point for the initial load; SetingBankStatusLoader also calls it after a
     * successful change so the list reflects the new state.
     */
    public void loadFirstPage() {
        mSearchOptions.loadFirstPage();
    }

    /**
     * Owns the list views and adapters and receives both pull-to-refresh and load-more events,
     * turning each into a SearchOptions page request; it also renders the outcome of every page
     * load.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        /**
         * Field initializers run before the constructor body, so this lookup happens as soon as
         * ListContent is created and the retry listener below can use it.
         */
        private final LoadingLayout mLoadingLayout = mActivity.findViewByID(R.id.loading_layout);
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        public ListContent() {
            // The retry action on a failed or empty loading layout restarts paging from page one,
            // the same as a pull-to-refresh.
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    onRefresh();
                }
            });
            mListContent = mActivity.findViewByID(R.id.listContent);
            mRefreshLayout = mActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = mActivity.findViewByID(mRefreshLayout, R.id.listView);

            mAdapter = new ListContentAdapter(mActivity);
            // The swipe adapter wraps the card adapter and reports load-more requests to this
            // class; the list view is bound to the card adapter, and getView hands each row to the
            // swipe adapter.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
        }

        /**
         * Resource id 0 is passed to the base class because getView inflates
         * bankcard_listview_item itself.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<BankCard> {

            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row bind is reported to the swipe adapter before the row's own contents are
                // filled in.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                final BankCard item = getItem(position);
                ViewHolder viewHolder;
                // A new row is inflated only when no recycled view is supplied; its child views
                // are cached in a ViewHolder stored as the view's tag, so recycled rows skip the
                // lookups.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.bankcard_listview_item, null);
                    viewHolder.content = findViewByID(convertView, R.id.content);
                    viewHolder.realName = findViewByID(convertView, R.id.realName);
                    viewHolder.bankCardName = findViewByID(convertView, R.id.bankCardName);
                    viewHolder.setting = findViewByID(convertView, R.id.setting);
                    viewHolder.checkBox = findViewByID(convertView, R.id.checkBox);
                    viewHolder.defaultText = findViewByID(convertView, R.id.defaultText);
                    viewHolder.edit = findViewByID(convertView, R.id.edit);
                    viewHolder.delete = findViewByID(convertView, R.id.delete);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Texts and all click listeners are set again on every bind because a recycled row
                // still carries the previous card's values, and the listeners must capture this
                // position's item.
                viewHolder.realName.setText(item.realName);
                viewHolder.bankCardName.setText(item.bankName + " " + item.getBankCardNum());
                // Selecting a card returns it to the caller: the card object goes into temporary
                // memory data under "extra_bank_card" while the result intent itself carries no
                // extras, then the activity finishes with RESULT_OK.
                viewHolder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent mIntent = new Intent();
                        mData.getTmpMemoryData().putTmpData("extra_bank_card", item);
                        mActivity.setResult(Activity.RESULT_OK, mIntent);
                        mActivity.finish();
                    }
                });
                // Delete first asks for confirmation; confirming dismisses the dialog and runs
                // SetingBankStatusLoader with type "0" and an empty value, and cancelling does
                // nothing.
                viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SimpleTextDialog dialog = new SimpleTextDialog(mActivity, "提示", "您确定删除此银行卡吗？", new SimpleTextDialog.OnConfirmClickListener() {
                            @Override
                            public void onClick(View v) {

                            }

                            @Override
                            public void onConfirm(SimpleTextDialog dialog) {
                                dialog.dismiss();
                                // 调用删除银行卡接口
                                new SetingBankStatusLoader(mActivity, BankCardManager.this, item.id, "0", "").execute();
                            }

                            @Override
                            public void onCancel(SimpleTextDialog dialog) {

                            }
                        });
                        dialog.show();
                    }
                });
                viewHolder.edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BankCardAddOrEditActivity.open(mActivity, item, true);
                    }
                });
                // Toggles the default flag: type "1" with the opposite of the current state, for
                // example a card with defaultBank 1 sends value "0", which on success shows the
                // cancel-default toast.
                viewHolder.setting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // 调用修改默认状态接口
                        new SetingBankStatusLoader(mActivity, BankCardManager.this, item.id, "1", (item.defaultBank == 1) ? "0" : "1").execute();
                    }


                });
                // Both branches set the icon, text colour and label so that a recycled row never
                // keeps the other state's look.
                if (item.defaultBank == 1) {
                    viewHolder.checkBox.setImageResource(R.drawable.radio_btn_checked_checked);
                    viewHolder.defaultText.setTextColor(getContext().getResources().getColor(R.color.color_theme));
                    viewHolder.defaultText.setText("取消默认");
                } else {
                    viewHolder.checkBox.setImageResource(R.drawable.radio_btn_checked_normal);
                    viewHolder.defaultText.setTextColor(getContext().getResources().getColor(R.color.color666666));
                    viewHolder.defaultText.setText("设置默认");
                }

                return convertView;
            }

            /**
             * Caches a row's child views; content is the clickable body, setting holds the
             * default-toggle checkBox and defaultText.
             */
            class ViewHolder {
                private View content;

                /**
                 * 删除
                 */
                private View delete;
                /**
                 * 编辑
                 */
                private View edit;
                private View setting;
                private TextView realName;
                private TextView bankCardName;


                private ImageView checkBox;
                private TextView defaultText;
            }
        }


        /**
         * Only switches the loading layout into its loading state; the page and response arguments
         * are not used at this stage.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<Page<BankCard>> response, Exception e, SocketApiResponse.SARespFrom from) {
            if (mLoadingLayout != null) {
                mLoadingLayout.setLoadingStatus(Status.loading);
            }
        }

        /**
         * Tells the swipe adapter whether scrolling to the end should trigger another load.
         */
        private void setHasMorePage(boolean hasMore) {
            mSwipeAdapter.setHasMore(hasMore);
        }

        /**
         * Both progress indicators are stopped first, so the spinners end whatever the outcome; a
         * null response or entity yields a null page, which is handled as a load failure.
         */
        @SuppressWarnings("unchecked")
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<BankCard>> response, Exception e, SocketApiResponse.SARespFrom from) {
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);

            final Page<BankCard> housePage = (response == null || response.getEntity() == null) ? null : response.getEntity().result;

            try {
                if (housePage != null) {
                    // The total count arrives as a string; a NumberFormatException here, or the
                    // IllegalArgumentException that setTotalSize throws for a reply to an older
                    // page, falls into the catch below and shows the failure state.
                    mSearchOptions.setTotalSize(Integer.parseInt(housePage.sum), pageNo, pageSize);
                    // Page one replaces the list contents, which makes refresh and retry start
                    // from an empty adapter, while later pages are appended.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    List<BankCard> houses = housePage.list;
                    int size = (houses == null) ? 0 : houses.size();
                    // An empty result means two things: past page one it only reports that no more
                    // records exist, while on page one it switches the layout to the empty state.
                    if (size > 0) {
                        mAdapter.addAll(houses);
                    } else {

                        if (pageNo > 1) {
                            Toast.makeText(mActivity.getContext(), "没有找到更多记录", Toast.LENGTH_SHORT).show();
                        } else {
                            if (mLoadingLayout != null) {
                                mLoadingLayout.setEmptyInfo("暂无银行卡");
                                mLoadingLayout.setLoadingStatus(Status.loading_empty);
                            }
                        }
                    }
                } else {
                    Toast.makeText(mActivity.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    if (mLoadingLayout != null) {
                        mLoadingLayout.setLoadingStatus(Status.loading_failed);
                    }
                }
            } catch (Exception e1) {
                // Any exception while applying the page is logged and shown as a load failure
                // instead of escaping the callback.
                e1.printStackTrace();
                Toast.makeText(mActivity.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                if (mLoadingLayout != null) {
                    mLoadingLayout.setLoadingStatus(Status.loading_failed);
                }
            }
        }

        @Override
        public void onLoadMore() {
            // Load-more is refused inside SearchOptions when the page count is unknown or the last
            // page is already shown.
            mSearchOptions.loadNextPage();
        }

        @Override
        public void onDrag(float diff, float max) {

        }

        @Override
        public void onDragCancelled() {
        }

        @Override
        public void onRefresh() {
            mSearchOptions.loadFirstPage();
        }
    }

    /**
     * Holds paging state and serves as the listener for each ListContentLoader; mPageCount is -1
     * while the total is unknown, and mPageNo is 1-based and updated before each request is sent.
     */
    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {
        private int mPageCount = -1;
        private final int mPageSize = 10;
        private int mPageNo = 1;


        /**
         * Rejects totals from a response whose page or size differs from the current request, then
         * takes the ceiling of total over size: 23 cards at 10 per page gives 2 + 1 = 3 pages, and
         * 20 cards gives exactly 2.
         */
        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， " +
                        "mPageNo:" + mPageNo + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:" + pageSize);
            }

            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }

            // With 3 pages, page 1 or 2 enables load-more and page 3 disables it.
            boolean hasMorePage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorePage);
        }

        private synchronized void loadFirstPage() {
            // Resetting the count to -1 keeps loadNextPage refusing until the first page's total
            // has arrived.
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // Advances only when the count is known and the current page is below it; for example
            // with 3 pages loaded up to page 3, it logs and shows the all-loaded toast instead.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s",
                        mPageCount, mPageNo, mPageSize);
                Toast.makeText(mActivity, "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // A new loader is created per request; constructing it marks it as the newest, so
            // callbacks from any earlier loader still running are ignored by its isAvailable
            // check.
            ListContentLoader loader = new ListContentLoader(this, mActivity);
            loader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(true).userId);
        }


        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<BankCard>> response, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, response, e, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<BankCard>> response, ProgressInfo info, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
        }


        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<BankCard>> response, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                mListContent.mLoadingLayout.setLoadingStatus(Status.loading_failed);
                e.printStackTrace();
            }
            mListContent.mLoadingLayout.setLoadingStatus(Status.loading_success);
            mListContent.onApiEnd(pageSize, pageNo, response, e, from);
        }
    }

    /**
     * 修改默认状态，删除银行卡
     */
    public static class SetingBankStatusLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        /**
         * Weak references let a pending request outlive the activity or manager without holding on
         * to them.
         */
        private WeakReference<BankCardListActivity> mActivityRef;
        private WeakReference<BankCardManager> mBankCardManagerRef;
        private MainData mainData = (MainData) MainData.getInstance();
        /**
         * Load state guarded by synchronized(this): mIsLoading is true from execute until
         * notifyLoadEnd, and mIsLoadSuccess records the last outcome.
         */
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        /**
         * References to the progress dialog and its text and retry views; all three are cleared in
         * notifyLoadEnd when the operation ends.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private FreeDialog mDialog;
        /**
         * mType "0" means delete and "1" means change the default flag; mValue carries the new
         * default state and is empty for delete.
         */
        private String mType;
        private String mValue;
        /**
         * 银行id
         */
        private String mBankCardId;

        public SetingBankStatusLoader(BankCardListActivity supportActivity, BankCardManager bankCardManager, String bankCardId, String type, String value) {
            // show loading, progress and end
            setFlagShow(7);
            mActivityRef = new WeakReference<BankCardListActivity>(supportActivity);
            mBankCardManagerRef = new WeakReference<BankCardManager>(bankCardManager);
            mBankCardId = bankCardId;
            mType = type;
            mValue = value;
        }

        private BankCardListActivity getSupportActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }


        /**
         * Runs at most one request at a time: a second call while loading throws, a call after
         * success returns without sending, and a call after a failure starts again; the flag is
         * set under the lock and the dialog is opened outside it.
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
         * Must only be called while loading; it records the outcome and detaches the dialog and
         * its views under the lock, then dismisses the dialog outside it, after which isAvailable
         * returns false.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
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

        private void load() {
            // The request starts from the dialog's onCreate, so it is sent only once the dialog is
            // shown; retry sends it again, and cancel goes through the cancel listener below to
            // end the load as failed.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("正在连接...");
                    ((TextView) findViewByID(R.id.title)).setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
            // The back key and outside touches cannot close the dialog, so only its buttons or the
            // end of the request close it.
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

        private void startAssestApi() {
            // The retry button is hidden while a request is in flight and shown again only by the
            // network-error branch of onShowEnd.
            mDialogBtnRetry.get().setVisibility(View.GONE);

            BankCardListActivity supportActivity = getSupportActivity();
            // If the activity has been collected, no request is sent and the dialog stays as it
            // is.
            if (supportActivity != null) {
                BankCardSettingStatusApi api = new BankCardSettingStatusApi(this);
                api.setUserId(mainData.getUserData().getLoginUser(false).userId);
                api.setId(mBankCardId);
                api.setType(mType);
                api.setValue(mValue);
                api.execute(this);
            }
        }

        /**
         * True only while the activity is alive and available and the dialog has not yet been
         * released by notifyLoadEnd.
         */
        @Override
        public boolean isAvailable() {
            BankCardListActivity supportActivity = mActivityRef.get();

            return supportActivity != null && supportActivity.isAvailable() && mDialog != null;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            // A network error keeps the dialog open and the load still in progress, showing the
            // error text and the retry button; notifyLoadEnd is not called in this branch.
            if (ExceptionUtil.isNetworkException(e)) {
                if (mDialogText != null && mDialogBtnRetry != null) {
                    TextView dialogText = mDialogText.get();
                    View dialogBtnRetry = mDialogBtnRetry.get();
                    if (dialogText != null && dialogBtnRetry != null) {
                        dialogText.setText("网络错误\n解决问题后点击重试");
                        dialogBtnRetry.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Other outcomes are handled only while the activity is alive: a success toast is
                // chosen by type and then value, and a success also reloads page one.
                BankCardListActivity supportActivity = getSupportActivity();

                if (supportActivity != null) {
                    if (response != null && response.isOk()) {
                        if ("0".equals(mType)) {
                            ToastUtil.showShort("删除成功");
                        } else {
                            if ("0".equals(mValue)) {
                                ToastUtil.showShort("取消默认成功");
                            } else {
                                ToastUtil.showShort("设置默认成功");
                            }
                        }
                        // 刷新
                        mBankCardManagerRef.get().loadFirstPage();
                    } else {
                        ToastUtil.showShort("操作失败");
                    }
                    // The outcome passed on is e == null, so a non-OK response without an
                    // exception shows the failure toast but still counts as a success for later
                    // execute calls.
                    notifyLoadEnd(e == null);
                }
            }
        }
    }

    /**
     * Single-use loader for one list page; it sends BankCardListApi and passes each callback on
     * with its own page size and number to a weakly held listener.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<BankCard>> implements Available {
        /**
         * 此对象本身是不可见的,外部也不可获取此对象引用，作为加载唯一标致
         */
        private static Object mLoadTag;

        private final Object mLoadTagPrivate;
        private WeakReference<BankCardListActivity> mActivityRef;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private boolean mHasExecute;
        private int mPageSize = -1;
        private int mPageNo = -1;

        public ListContentLoader(OnHouseListLoadListener listener, BankCardListActivity activity) {
            // show loading, progress and end
            setFlagShow(7);

            mLoadTagPrivate = new Object();

            mLoadTag = mLoadTagPrivate;

            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<BankCardListActivity>(activity);
        }

        /**
         * Reports false, so that its results are not delivered, once a newer loader exists, when
         * the activity is gone or unavailable, or when the listener has been collected.
         */
        @Override
        public boolean isAvailable() {
            //noinspection SimplifiableIfStatement
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }

            BankCardListActivity supportActivity = mActivityRef.get();

            if (supportActivity == null || !supportActivity.isAvailable()) {
                return false;
            }

            return mListenerRef.get() != null;
        }

        /**
         * A second call on the same loader throws; start is the 1-based page number and rows the
         * page size, so page 2 of 10 sends start "2" and rows "10".
         */
        public void load(int pageSize, int pageNo, String userId) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            this.mPageSize = pageSize;
            this.mPageNo = pageNo;

            final BankCardListApi api = new BankCardListApi(this);
            api.setUserId(userId);
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<BankCard>> response, Exception e, SocketApiResponse.SARespFrom from) {
            // Callbacks carry the page numbers stored in load so that SearchOptions.setTotalSize
            // can match them against its current page.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, response, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<BankCard>> response, ProgressInfo info, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, response, info, e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<BankCard>> response, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, response, e, from);
            }
        }

        /**
         * Implemented by SearchOptions; each method receives the page size and number of the
         * request that produced the callback.
         */
        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<BankCard>> response, Exception e, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<BankCard>> response, ProgressInfo info, Exception e, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<BankCard>> response, Exception e, SocketApiResponse.SARespFrom from);
        }
    }
}
