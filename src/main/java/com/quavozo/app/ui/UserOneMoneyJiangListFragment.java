/*
 * Shows the signed-in user's winning one-money house entries as a paged list with pull-to-refresh
 * and load-more, and lets the user act on each row. onViewCreated finds the refresh layout and
 * list view and then calls loadData, which builds a UserOneMoneyHouseLoadData that wires the
 * adapters and asks SearchOptions for page 1. SearchOptions starts a ListContentLoader, whose end
 * callback reaches onApiEnd; onApiEnd fills both the adapter and the parallel mList. A row's pay
 * button opens JoinAtOnceDialog, which starts GetOrderLoader; a successful order calls loadData
 * again and rebuilds the list.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneMoneyHousePayApi;
import com.quavozo.app.api.impl.UserOneMoneyHouseApi;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.UserOneMoneyHouseInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CallPhoneUtil;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.OneMoneyUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
import support.vx.widget.aspectr.AspectRatioImageView;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class UserOneMoneyJiangListFragment extends SupportFragment {

    private SwipeRefreshLayout mSwipeRefresh;
    private ListView mListView;
    /**
     * Holds the same rows as the adapter, in the same order, and is indexed by the detail toggle
     * in initviewJiangItem. onApiEnd replaces it on a first-page load and appends to it on later
     * pages, so it must be changed alongside the adapter.
     */
    private List<UserOneMoneyHouseInfo> mList = new ArrayList<UserOneMoneyHouseInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.support_list_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both views must be assigned before loadData runs, because the UserOneMoneyHouseLoadData
        // constructor reads mSwipeRefresh and mListView straight from this fragment.
        mSwipeRefresh = (SwipeRefreshLayout) findViewByID(view, R.id.swipeRefresh);
        mListView = (ListView) findViewByID(view, R.id.listView);
        loadData();
    }

    private void loadData() {
        // Each call builds a fresh loader object, which re-registers the refresh listener, sets a
        // new list adapter and reloads from page 1. That gives a full reset rather than an append.
        new UserOneMoneyHouseLoadData(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that returns RESULT_OK triggers a full reload. Other result codes leave
        // the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }

    /*
     * 申请提现提交订单
     */
    private static class GetOrderLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        /**
         * Supplies the logged-in user's id in startAssestApi when the order request is built.
         */
        private MainData mainData = (MainData) MainData.getInstance();
        /**
         * Non-null only while a submission is running: load assigns it and notifyLoadEnd clears
         * it. isAvailable reads it, so results that arrive after the end report the callback as
         * unavailable.
         */
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * Together with mIsLoading this forms a small state machine: idle, loading, then ended
         * with success or failure. A loader that succeeded ignores further execute calls.
         */
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private String mPeriodId;
        private String mNumstr;
        /**
         * Weak reference, so a pending request does not keep a closed fragment alive. Every use
         * must handle a null result.
         */
        private WeakReference<UserOneMoneyJiangListFragment> mActivityRef;

        public GetOrderLoader(UserOneMoneyJiangListFragment supportActivity, String periodId, String numstr) {
            setFlagShow(7);
            mActivityRef = new WeakReference<UserOneMoneyJiangListFragment>(supportActivity);
            mNumstr = numstr;
            mPeriodId = periodId;
        }

        private UserOneMoneyJiangListFragment getSupportActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * The flags are checked and set under the lock. A second execute while a request runs
         * throws, and an execute after success returns without doing anything. The network work
         * starts outside the lock.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading)
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                if (mIsLoadSuccess)
                    return;
                mIsLoading = true;
            }
            load();
        }

        /**
         * Must follow a matching execute, otherwise it throws. It takes the dialog and clears
         * every dialog reference inside the lock, then dismisses outside the lock. The later null
         * mDialog makes isAvailable return false from then on.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading)
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing())
                dialog.dismiss();
        }

        /**
         * The request is not sent here. The dialog's onCreate starts it, so nothing is sent until
         * show creates the dialog's content.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get().getActivity(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    final TextView dialogText = (TextView) findViewByID(R.id.text);

                    dialogText.setText("正在连接...");
                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    ((TextView) findViewByID( R.id.title)).setText("提示");
                    // Weak references let onShowEnd update the text and retry button without
                    // holding the dialog views after it closes. notifyLoadEnd sets these fields
                    // back to null.
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the OnCancelListener set below, which ends the load
                            // as a failure. The cancelable flags only block the back key and
                            // outside touches, not this explicit call.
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
            // With back and outside taps disabled, the dialog's own buttons and the end of the
            // request are the only ways to close it.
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
            // The retry button stays hidden while a request is running. onShowEnd shows it again
            // only after a network error, so each retry sends one request at a time.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserOneMoneyJiangListFragment activity = getSupportActivity();
            if (activity != null) {
                OneMoneyHousePayApi api = new OneMoneyHousePayApi(activity);
                api.setPeriodId(mPeriodId);
                api.setNum(mNumstr);
                api.setUserId(mainData.getUserData().getLoginUser(false).userId);
                api.execute(GetOrderLoader.this);
            }
        }

        @Override
        public boolean isAvailable() {

            UserOneMoneyJiangListFragment activity = mActivityRef.get();
            // Returns false if the fragment has been collected, if it reports itself unavailable,
            // or if the load has already ended and cleared mDialog. Otherwise it returns true.
            return activity == null || !activity.isAvailable() || mDialog == null ? false : true;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception e, SocketApiResponse.SARespFrom from) {

            // On a network error the dialog stays open and switches into retry mode, and
            // notifyLoadEnd is not called. The user can retry or cancel from there.
            if (ExceptionUtil.isNetworkException(e)) {
                if (mDialogText != null && mDialogBtnRetry != null) {
                    TextView textView = mDialogText.get();
                    View btn = mDialogBtnRetry.get();
                    if (textView != null && btn != null) {
                        textView.setText("网络错误\n解决问题后点击重试");
                        btn.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                final UserOneMoneyJiangListFragment activity = getSupportActivity();
                if (activity != null) {
                    // Success needs both status 0 and a non-null entity result. A status-0 reply
                    // without a result is still shown as a failure. Status codes -7 and -9 get
                    // their own messages.
                    if (result != null && result.getStatusCode() == 0) {
                        ApiResponse.Entity<SimpleResult> entity = result.getEntity();
                        if (entity != null && entity.result != null) {
                            Toast.makeText(activity.getActivity(), "提交成功！" + "\n " + "乐租将尽快将" + mNumstr + "个月房租打到房东的乐租账户余额", Toast.LENGTH_SHORT).show();
                            // Reloads the list from page 1 so the row's applied-month count and
                            // button states show the new order.
                            activity.loadData();
                        } else {
                            Toast.makeText(activity.getActivity(), "操作失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else if (result != null && result.getStatusCode() == -7) {
                        Toast.makeText(activity.getActivity(), "非中奖用户！", Toast.LENGTH_SHORT).show();
                    } else if (result != null && result.getStatusCode() == -9) {
                        Toast.makeText(activity.getActivity(), "无可用空闲月数！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity.getActivity(), "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Ends the load whether or not the order itself worked. A non-network
                    // exception still counts as a failed load because e is non-null.
                    notifyLoadEnd(e == null);
                }
            }

        }
    }

    /*
     * 立即参与dialog
     */
    public static class JoinAtOnceDialog extends FreeDialog {

        private ImageView mSurplus_iv, mPlus_iv;
        private TextView mTotal_tv;
        private EditText mSelected_et;
        private final UserOneMoneyHouseInfo mInfo;
        /**
         * Upper limit for the month count the user can enter: rent months minus months already
         * applied for. For example, rentMonth 12 with hasApplyRentMonth 5 gives 7.
         */
        private int mPayTotalNum;
        /**
         * The list fragment that owns this dialog. It supplies strings and is passed to
         * GetOrderLoader, whose success path reloads that fragment's list.
         */
        private UserOneMoneyJiangListFragment mContext;
        private MainData mainData = (MainData) MainData.getInstance();

        public JoinAtOnceDialog(final UserOneMoneyJiangListFragment context, final UserOneMoneyHouseInfo info) {
            super(context.getActivity(), R.layout.user_one_money_house_pay_dialog);
            mContext = context;
            mInfo = info;
            mPayTotalNum = mInfo.rentMonth - mInfo.hasApplyRentMonth;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mSurplus_iv = (ImageView) findViewByID( R.id.surplus);
            mPlus_iv = (ImageView) findViewByID( R.id.plus);
            mSelected_et = (EditText) findViewByID( R.id.selected_count_et);
            mTotal_tv = (TextView) findViewByID( R.id.pay_month_num);
            // Listeners are attached before the initial text is set, so the text watcher also
            // checks this first value of "1".
            setListener();
            mSelected_et.setText("1");
            mTotal_tv.setText("" + mPayTotalNum);
        }

        private void setListener() {
            mSurplus_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty field counts as 0. Text that is not a number is caught and ignored.
                    // The value never goes below 1, so pressing minus at 1 does nothing.
                    String numStr = mSelected_et.getText().toString();

                    try {
                        if (EmptyUtil.isEmpty(numStr)) {
                            numStr = "0";
                        }
                        int num = Integer.parseInt(numStr);
                        if (num > 1) {
                            mSelected_et.setText(String.valueOf((num - 1)));
                            mSelected_et.setSelection(mSelected_et.getText().toString().length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mPlus_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Increments without a limit of its own. The text watcher on the field checks
                    // the new value and clamps anything above mPayTotalNum back to the maximum.
                    String numStr = mSelected_et.getText().toString();
                    try {
                        if (EmptyUtil.isEmpty(numStr)) {
                            numStr = "0";
                        }
                        int num = Integer.parseInt(numStr);
                        mSelected_et.setText(String.valueOf((num + 1)));
                        num = mPayTotalNum;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input counts as 0 and is rejected with a toast while the dialog stays
                    // open. Without a login user the click returns and the dialog also stays open.
                    // A valid count starts a new GetOrderLoader and the dialog closes. Non-numeric
                    // text is caught and still falls through to dismiss.
                    String numStr = mSelected_et.getText().toString();
                    int num;
                    try {
                        if (EmptyUtil.isEmpty(numStr)) {
                            numStr = "0";
                        }
                        num = Integer.parseInt(numStr);
                        if (num <= 0) {
                            ToastUtil.showShort(mContext.getString(R.string.please_input_right_num));
                            return;
                        } else {
                            User loginUser = mainData.getUserData().getLoginUser(true);
                            if (loginUser == null) {
                                return;
                            } else {
                                // The count is sent as the typed string, not as the parsed int, so
                                // GetOrderLoader and its success toast use the exact text in the
                                // field.
                                new GetOrderLoader(mContext, mInfo.periodId + "", numStr).execute();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismiss();
                }
            });
            mSelected_et.addTextChangedListener(new TextWatcher() {
                public String temp;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        int num = Integer.parseInt(EmptyUtil.isEmpty(s.toString()) ? "0" : s.toString());
                        // Clamps typed values above the limit. For example, with a limit of 7,
                        // typing 9 replaces the text with "7", shows a toast and moves the cursor
                        // to the end.
                        if (num > mPayTotalNum) {
                            mSelected_et.setText(String.valueOf(mPayTotalNum));
                            ToastUtil.showShort(mContext.getString(R.string.not_buy_more));
                            mSelected_et.setSelection(mSelected_et.getText().toString().length());
                        } else {
                            // Strips leading zeros when the first character changes. "05" becomes
                            // "5" and a lone "0" becomes "1", so the field never shows zero. If
                            // the field is cleared, the character read fails, the catch swallows
                            // the error and the field stays empty.
                            if (start == 0) {
                                if (s.charAt(0) == '0') {
                                    if (num == 0) {
                                        num += 1;
                                    }
                                    mSelected_et.setText(String.valueOf(num));
                                    mSelected_et.setSelection(String.valueOf(num).length());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    temp = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * List数据加载类，触发回调是在主线程中
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<Page<UserOneMoneyHouseInfo>> implements Available {
        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<UserOneMoneyHouseInfo>> apiResult, Exception e,
                    SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<UserOneMoneyHouseInfo>> apiResult, ProgressInfo progress,
                    Exception e, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<UserOneMoneyHouseInfo>> apiResult, Exception e, SocketApiResponse.SARespFrom from);
        }

        /**
         * Static, so it is shared by every loader. Each new loader writes its own private tag
         * here, and that is how older loaders find out they have been replaced.
         */
        private static Object mLoadTag;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<SupportActivity> mActivityRef;
        private boolean mHasExecute;
        private int mPageSize = -1;
        private int mPageNo = -1;
        private final Object mLoadTagPrivate;

        public ListContentLoader(OnHouseListLoadListener listener, SupportActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<SupportActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            // 只响应最近一次发起的加载
            if (mLoadTag != mLoadTagPrivate)
                return false;
            SupportActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable() || mListenerRef.get() == null) {
                return false;
            }
            return true;
        }

        /**
         * Each instance runs one request: a second call throws. The page number goes into the
         * start field and the page size into the rows field. The page values are kept so every
         * callback can report which page it belongs to.
         */
        public void load(int pageSize, int pageNo, String userId) {
            if (mHasExecute)
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            UserOneMoneyHouseApi api = new UserOneMoneyHouseApi(this, 3167);
            api.setUserId(userId);
            api.setStart(String.valueOf(pageNo));
            api.setRows(String.valueOf(pageSize));
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<UserOneMoneyHouseInfo>> apiResult, Exception e, SocketApiResponse.SARespFrom from) {
            // The listener is held weakly, so each callback checks for null and drops the event
            // once the listener is gone. The same holds for the other two callbacks.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null)
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, apiResult, e, from);
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<UserOneMoneyHouseInfo>> apiResult, ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null)
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, apiResult, progress, e, from);
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<UserOneMoneyHouseInfo>> apiResult, Exception e, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null)
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, apiResult, e, from);
        }
    }

    /**
     * Inner class tied to the fragment instance. Its constructor calls getView and getActivity, so
     * it may only be created after the view exists.
     */
    private class UserOneMoneyHouseLoadData implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

        public DataAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private SearchOptions mSearchOptions;
        private final LoadingLayout mLoadingLayout;
        private MainData mData = (MainData) MainData.getInstance();
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private com.quavozo.app.ui.UserOneMoneyJiangListFragment context;

        public UserOneMoneyHouseLoadData(UserOneMoneyJiangListFragment context) {
            this.context = context;
            // The retry action on the loading layout reloads whatever page SearchOptions currently
            // points to, not always page 1.
            mLoadingLayout = (LoadingLayout) getView().findViewById(R.id.loading_layout);
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    mSearchOptions.loadData();
                }
            });
            mAnimRefreshShow = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                @SuppressWarnings("deprecation")
                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                }
            });
            mAnimRefreshHide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @SuppressWarnings("deprecation")
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                }
            });
            context.mSwipeRefresh.setOnRefreshListener(UserOneMoneyHouseLoadData.this);
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mAdapter = new DataAdapter(getActivity(), mSwipeAdapter);
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(UserOneMoneyHouseLoadData.this);
            // The list view gets the plain DataAdapter, while mSwipeAdapter wraps it to track
            // has-more and more-loading state for load-more events.
            context.mListView.setAdapter(mAdapter);
            mSearchOptions = new SearchOptions();
            // 首次加载数据
            mSearchOptions.loadData();
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }


        /**
         * The single place where page results update the UI. It first stops both the refresh
         * spinner and the more-loading state, so neither gets stuck whatever the outcome.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<UserOneMoneyHouseInfo>> apiResult, Exception e, SocketApiResponse.SARespFrom from) {
            context.mSwipeRefresh.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            List<UserOneMoneyHouseInfo> page = null;

            if (apiResult != null)
                if (apiResult.getEntity() != null && apiResult.getEntity().result != null)
                    page = apiResult.getEntity().result.list;
            try {
                if (page != null) {
                    // A full page of 10 is treated as "more may follow" by reporting
                    // Integer.MAX_VALUE. setTotalSize then computes 214748365 pages, which is
                    // always above the current page. A short page reports its own size instead, so
                    // 7 rows give 1 page and load-more stops.
                    if (page.size() == 10) {
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        mSearchOptions.setTotalSize(page.size());
                    }
                    // Page 1 (or lower) replaces the content, and later pages append. The adapter
                    // and mList are reset together so the toggle indexes stay aligned.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                        mList = new ArrayList<UserOneMoneyHouseInfo>();
                    }
                    List<UserOneMoneyHouseInfo> list = page;
                    int count = (list == null) ? 0 : list.size();
                    if (count > 0) {
                        mList.addAll(list);
                        mAdapter.addAll(list);
                        context.mSwipeRefresh.setVisibility(View.VISIBLE);

                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    } else if (pageNo > 1) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    } else {
                        // The list is hidden for the empty state. A later load that returns
                        // records makes it visible again.
                        context.mSwipeRefresh.setVisibility(View.GONE);
                        mLoadingLayout.setEmptyInfo("你没有中奖记录哦~");
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                    }
                } else {
                    // A null page covers a failed request and also the case where no user is
                    // logged in. On page 1 the old rows are cleared before the failed state is
                    // shown.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                        mList = new ArrayList<UserOneMoneyHouseInfo>();
                    }
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }

            } catch (Exception ex) {
                // If anything above throws, page-1 rows are cleared and the failed state is shown.
                // mList is not reset on this path.
                if (pageNo <= 1) {
                    mAdapter.clear();
                }
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                ex.printStackTrace();
            }
        }

        @Override
        public void onLoadMore() {
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipHiding() {
        }




        @Override
        public void onRefresh() {
            // Pull-to-refresh forgets the page count and reloads from page 1.
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        @Override
        public void onDrag(float diff, float max) {
        }

        private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {

            /**
             * -1 means unknown until the first result arrives. loadNextPage refuses to run while
             * the count is not positive.
             */
            private int mPageCount = -1;
            private int mPageNo = 1;
            private final int mPageSize = 10;

            /**
             * Ceiling division of totalSize by the page size. For example, 0 gives 0 pages, 7
             * gives 1, 20 gives 2 and 21 gives 3. The has-more flag is set when that count is
             * above the current page number.
             */
            private void setTotalSize(int totalSize) {
                if (totalSize % mPageSize == 0) {
                    mPageCount = totalSize / mPageSize;
                } else {
                    mPageCount = totalSize / mPageSize + 1;
                }
                setHasMorePage(mPageCount > mPageNo);
            }

            private synchronized void loadFirstPage() {
                mPageCount = -1;
                loadPage(1);
            }

            private synchronized void loadPage(final int pageNo) {
                this.mPageNo = pageNo;
                loadData();
            }

            private synchronized void loadNextPage() {
                // Runs only when the page count is known and the current page is below it.
                // Otherwise it logs the state and tells the user every record is loaded.
                if (!(mPageCount > 0 && mPageNo < mPageCount)) {
                    Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                    Toast.makeText(getActivity(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
                    return;
                }
                loadPage(mPageNo + 1);
            }

            private synchronized void loadData() {

                // With no logged-in user no request is made. onApiEnd is called directly with a
                // null result for page 1, which clears the list and shows the failed state.
                User user = mData.getUserData().getLoginUser(false);
                if (user == null) {
                    onApiEnd(mPageSize, 1, null, null, SocketApiResponse.SARespFrom.MEMORY);
                    return;
                }
                if (mPageNo <= 1)
                    mAdapter.clear();
                // The full loading state appears only when nothing is shown. Loading a later page
                // keeps the existing rows on screen.
                if (mAdapter.isEmpty())
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
                // Each call creates a new loader. Its constructor makes every earlier loader
                // report itself unavailable, so only the latest request's results reach onApiEnd.
                UserOneMoneyJiangListFragment.ListContentLoader loader = new UserOneMoneyJiangListFragment.ListContentLoader(this, getSupportActivity());
                loader.load(mPageSize, mPageNo, user.userId);
            }

            @Override
            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<Page<UserOneMoneyHouseInfo>> apiResult, Exception e,
                    SocketApiResponse.SARespFrom from) {
                Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (e != null)
                    e.printStackTrace();
            }

            @Override
            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<Page<UserOneMoneyHouseInfo>> apiResult,
                    ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom from) {
                Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (e != null)
                    e.printStackTrace();
            }

            @Override
            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<Page<UserOneMoneyHouseInfo>> apiResult, Exception e,
                    SocketApiResponse.SARespFrom from) {
                Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
                if (e != null)
                    e.printStackTrace();
                // Only the end callback changes the UI. The loading and progress callbacks above
                // only log.
                onApiEnd(pageSize, pageNo, apiResult, e, from);
            }
        }

        private class DataAdapter extends ArrayAdapterSupport<Object> {
            private SwipeAdapter<Adapter> mSwipeAdapter;

            public DataAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
                super(context, 0);
                mSwipeAdapter = swipeAdapter;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The swipe adapter is told about each bound position before the row view is
                // built.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                return getTypeHouseItemView(position, convertView, parent);
            }

            public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {
                final UserOneMoneyHouseInfo item = (UserOneMoneyHouseInfo) getItem(position);
                ViewHolderJiang holder;
                if (convertView == null) {
                    holder = new ViewHolderJiang();
                    convertView = getLayoutInflater().inflate(R.layout.user_onemoney_house_jiang_item, parent, false);
                    holder.tip1 = (TextView) findViewByID(convertView, R.id.tip1);
                    holder.canyu_count = (TextView) findViewByID( convertView, R.id.canyu_count);
                    holder.pretime = (TextView) findViewByID( convertView, R.id.pretime);
                    holder.jiang_luk_num = (TextView) findViewByID(convertView, R.id.jiang_luk_num);
                    holder.btn_shaidan = (Button) findViewByID( convertView, R.id.btn_shaidan);
                    holder.right_del_img = (ImageView) findViewByID( convertView, R.id.right_del_img);
                    holder.pret_price = (TextView) findViewByID( convertView, R.id.pret_price);
                    holder.contentLayout = findViewByID(convertView, R.id.contentLayout);
                    holder.iv_pic = (AspectRatioImageView) findViewByID( convertView, R.id.iv_pic);

                    holder.query_data_view = findViewByID(convertView, R.id.query_data_view);
                    holder.query_up_down = (ImageView) findViewByID( convertView, R.id.query_up_down);
                    holder.query_data = (TextView) findViewByID( convertView, R.id.query_data);
                    holder.query_main_view = findViewByID(convertView, R.id.query_main_view);
                    holder.btn_payhouseMoney = (Button) findViewByID( convertView, R.id.btn_payhouseMoney);
                    holder.btn_tousu = (Button) findViewByID( convertView, R.id.btn_tousu);
                    holder.btn_fangdong = (Button) findViewByID( convertView, R.id.btn_fangdong);
                    // The holder is stored under a view id key instead of the plain tag, and the
                    // same key is used to read it back when the row is recycled.
                    convertView.setTag(R.id.btn_shaidan, holder);
                } else {
                    holder = (ViewHolderJiang) convertView.getTag(R.id.btn_shaidan);
                }
                // getItemId(position) is passed as the index that the detail toggle uses to look
                // up the row in mList.
                initviewJiangItem(item, holder, getItemId(position));
                return convertView;
            }

            /**
             * Recycled rows carry the previous item's listeners and visibility. Every branch below
             * therefore sets visibility explicitly and rebinds its click listener.
             */
            private void initviewJiangItem(final UserOneMoneyHouseInfo item, ViewHolderJiang holder, final long position) {
                holder.right_del_img.setVisibility(View.GONE);
                holder.contentLayout.setBackgroundColor(getResources().getColor(R.color.black_gray_white4));
                if (!item.hasComment) {
                    holder.btn_shaidan.setVisibility(View.VISIBLE);
                    holder.btn_shaidan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PublishTheSunActivity.open(getActivity(), item.buyId, item.periodId + "", true, 0);
                        }
                    });
                } else {
                    holder.btn_shaidan.setVisibility(View.GONE);
                }

                holder.tip1.setText(getOneMoneyName(item.periodId, item.title));
                holder.pret_price.setText(item.getHousePrice());
                holder.pretime.setText(DateUtil.fullFormat(new Date(item.prizeTime)));
                holder.canyu_count.setText(item.totalJoin + "人次");
                holder.jiang_luk_num.setText(item.luckNum + "");
                holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OneYuanDetailActivity.open(getSupportActivity(), String.valueOf(item.periodId));
                    }
                });
                ImageLoader.display(item.pictureUrl, holder.iv_pic);
                // Whether the detail section is expanded is kept on the data item, not the view,
                // so it survives recycling and is restored here on each bind.
                if (item.isShowDetail) {
                    holder.query_main_view.setVisibility(View.VISIBLE);
                    holder.query_up_down.setImageResource(R.drawable.ic_user_onemoney_house_jiang_close);
                } else {
                    holder.query_main_view.setVisibility(View.GONE);
                    holder.query_up_down.setImageResource(R.drawable.ic_user_onemoney_house_jiang_open);
                }
                holder.query_data_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the flag on the mList entry at the given index and redraws the
                        // whole list, which changes the section and arrow icon through the branch
                        // above.
                        mList.get((int) position).isShowDetail = !item.isShowDetail;
                        notifyDataSetChanged();
                    }
                });
                // 中间部分有数据或无数据的展示
                if (item.payTimes != null && item.payTimes.size() > 0) {
                    // Concatenates each entry's string with no separator. Any line breaks must
                    // come from the entries themselves.
                    String times_str = "";
                    for (UserOneMoneyHouseInfo.PayTimeEntry entry : item.payTimes) {
                        times_str = times_str + entry.getStr();
                    }
                    holder.query_data.setText(times_str);
                    holder.query_data.setGravity(Gravity.LEFT);
                    holder.query_data.setTextSize(14);
                } else {
                    holder.query_data.setText(getResources().getString(R.string.user_one_money_jiang_null));
                }
                // 是否显示投诉按钮(是，不是已经有真正缴费的房钱)
                if (item.hasComplain || item.hasApplyRentMonth > 0) {
                    holder.btn_tousu.setVisibility(View.GONE);
                } else {
                    holder.btn_tousu.setVisibility(View.VISIBLE);
                    holder.btn_tousu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserOneMoneyTouSuActivity.open(getActivity(), getOneMoneyName(item.periodId, item.title), item.houseId);
                        }
                    });
                }
                // 是立即付房钱(如果没有剩余的话不能付了)
                if (item.rentMonth - item.hasApplyRentMonth > 0) {
                    holder.btn_payhouseMoney.setVisibility(View.VISIBLE);
                    holder.btn_payhouseMoney.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new JoinAtOnceDialog(context, item).show();
                        }
                    });
                } else {
                    holder.btn_payhouseMoney.setVisibility(View.GONE);
                }
                holder.btn_fangdong.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallPhoneUtil.callPhone(getSupportActivity(), "是否立即联系房东?", item.mobile);
                    }
                });
            }

            /**
             * Builds the display name from the period-based prefix that OneMoneyUtil returns,
             * followed by the house title. The same string is used for the row title and the
             * complaint screen.
             */
            private String getOneMoneyName(int periodId, String houseTitle) {
                String str_1 = OneMoneyUtil.getOneMoneyHouseNumString(periodId);
                return str_1 + houseTitle;
            }

            class ViewHolderJiang {
                TextView tip1;
                TextView canyu_count;
                TextView pretime;
                TextView jiang_luk_num;
                Button btn_shaidan;
                ImageView right_del_img;
                TextView pret_price;
                View contentLayout;
                AspectRatioImageView iv_pic;
                View query_data_view;
                ImageView query_up_down;
                TextView query_data;
                View query_main_view;
                Button btn_payhouseMoney;
                Button btn_tousu;
                Button btn_fangdong;
            }
        }
    }
}
