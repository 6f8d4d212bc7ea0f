/*
 * Shows the logged-in user's sign-witness service records in a list and lets the user ask for a
 * deposit refund. On creation the activity builds ListContent (views, adapter and refresh tip),
 * then SearchOptions, whose loadData starts a DataLoader. DataLoader forwards its socket API
 * callbacks to SearchOptions, which hands them to ListContent to update the tip text, progress and
 * rows. Pull-to-refresh repeats that path with a fresh DataLoader, and only the most recently
 * created DataLoader reports itself available. The refund button opens a confirm prompt;
 * confirming runs an OnlineLoader, which sends the refund request inside its own modal dialog and
 * reports the outcome as a toast.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainApplication;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.ReturnSignApi;
import com.quavozo.app.api.impl.ServiceDetailApi;
import com.quavozo.app.api.impl.ServiceDetailApi.ServiceDetailSign;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ServiceSignUtil;
import com.quavozo.app.util.SimpleTextDialog;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Hosts three helpers: ListContent for the views, SearchOptions for list loading and OnlineLoader
 * for the refund request; they reach each other through the activity's fields.
 */
public class ServiceForSignActivity extends SupportActivity {

    /**
     * Shared app data; both loaders read the login user's id from it.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.service_for_sign_activity);

        // 初始化标题栏
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("已开通的签约见证");

        // 初始化列表
        mListContent = new ListContent();
        // Built after ListContent because SearchOptions callbacks write into mListContent, which
        // must already exist.
        mSearchOptions = new SearchOptions();
        // Initial load; later loads come only from pull-to-refresh.
        mSearchOptions.loadData();
    }

    // 退还诚意金请求
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

        /**
         * Holds the activity weakly so a pending refund request does not keep it alive;
         * getServiceForSign may therefore return null.
         */
        private WeakReference<ServiceForSignActivity> mFragmentRef;
        /**
         * Guarded by this; true from execute until notifyLoadEnd.
         */
        private boolean mIsLoading;
        /**
         * Once true, further execute calls on this instance return without loading; each confirm
         * click creates a new instance, though.
         */
        private boolean mIsLoadSuccess;
        /**
         * Set by load and cleared by notifyLoadEnd, so isAvailable turns false when a load ends.
         */
        private FreeDialog mDialog;
        /**
         * These two are filled in the dialog's onCreate, so they can only be read after show has
         * created the dialog.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public OnlineLoader(ServiceForSignActivity fragment) {
            setFlagShow(7);
            mFragmentRef = new WeakReference<>(fragment);
        }

        private ServiceForSignActivity getServiceForSign() {
            return mFragmentRef == null ? null : mFragmentRef.get();
        }

        /**
         * Sets mIsLoading under the lock before load, so two callers cannot both start; throws if
         * a load is already running and does nothing after a successful one.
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
         * Records the result and clears the dialog references under the lock, then dismisses
         * outside it; a second end for the same load throws because mIsLoading is already false.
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
            // dismiss does not fire the OnCancelListener, so ending here does not re-enter
            // notifyLoadEnd.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * The request starts from the dialog's onCreate, so the text and retry views exist before
         * any API callback reads them.
         */
        private void load() {
            mDialog = new FreeDialog(mFragmentRef.get().getContext(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    // 初始化公用控件
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);

                    // 绑定事件
                    // 按钮-取消加载
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel fires the OnCancelListener below, which ends the load as
                            // failed.
                            cancel();
                        }
                    });
                    // 按钮-重试
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry sends the request again with the same loader; the load stays
                            // open between attempts.
                            startAssestApi();
                        }
                    });

                    // 开始加载
                    startAssestApi();
                }
            };
            // Back and outside taps cannot close the dialog, leaving the cancel button as the
            // user's way out while the request runs.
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
         * Hides retry while a request is in flight, then sends the refund request for the current
         * login user; if the activity is gone nothing is sent and the dialog stays open.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            ServiceForSignActivity fragment = getServiceForSign();
            if (fragment != null) {
                ReturnSignApi api = new ReturnSignApi(this);
                api.setUserId(fragment.mData.getUserData().getLoginUser(true).userId);
                api.execute(this);
            }
        }

        /**
         * False once the activity is collected or unavailable, or after notifyLoadEnd has cleared
         * mDialog.
         */
        @Override
        public boolean isAvailable() {
            ServiceForSignActivity fragment = mFragmentRef.get();
            return fragment != null && fragment.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error does not end the load: the dialog shows the error text and the retry
            // button so the user can retry or cancel.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
                return;
            }
            // Every other outcome ends the load, where success means only that no exception
            // occurred, whatever the response status; the toast text is chosen from isOk and the
            // status code.
            ServiceForSignActivity fragment = getServiceForSign();
            if (fragment == null) {
                notifyLoadEnd(exception == null);
                return;
            } else if (response == null) {
                Toast.makeText(fragment, "退还诚意金失败！", Toast.LENGTH_SHORT).show();
                notifyLoadEnd(exception == null);
                return;
            } else if (response.isOk()) {
                Toast.makeText(fragment, "快有家已接收到您的申请,客服人员会尽快为您审核！", Toast.LENGTH_SHORT).show();
                notifyLoadEnd(exception == null);
                return;
            } else if (response.getStatusCode() == -8) {
                Toast.makeText(fragment, "您的退还诚意金申请已提交成功审核通过后，7个工作日内款项将转入您的快有家帐户，请注意查收", Toast.LENGTH_SHORT).show();
                notifyLoadEnd(exception == null);
                return;
            } else if (response.getStatusCode() == -7) {
                Toast.makeText(fragment, "您的签约见证服务为免费申请不可操作退还诚意金", Toast.LENGTH_SHORT).show();
                notifyLoadEnd(exception == null);
                return;
            } else if (response.getStatusCode() == -3040) {
                Toast.makeText(fragment, "您有签约见证服务单未结束服务，暂不可申请退还诚意金", Toast.LENGTH_SHORT).show();
                notifyLoadEnd(exception == null);
                return;
            } else if (response.getStatusCode() == -3044) {
                Toast.makeText(fragment, "您的签约见证诚意金已退还", Toast.LENGTH_SHORT).show();
                notifyLoadEnd(exception == null);
                return;
            } else {
                Toast.makeText(fragment, "退还诚意金失败！", Toast.LENGTH_SHORT).show();
                notifyLoadEnd(exception == null);
                return;
            }
        }

        /**
         * Resets the dialog text to the in-progress message when the request starts.
         */
        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // Only a positive percent is shown, so at 0% the plain in-progress text stays.
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在执行操作..." + p + "%");
                }
            }
        }
    }

    /**
     * Single-use loader that fetches the user's service list and forwards each UI callback to a
     * weakly held listener; a newer instance makes older ones report unavailable.
     */
    private static class DataLoader extends ApiRequestSocketUiCallback.UiCallback<List<ServiceDetailSign>> implements Available {

        public interface OnDataLoadListener {

            void onDataLoadShowLoading(ApiResponse<List<ServiceDetailSign>> response, Exception exception, SocketApiResponse.SARespFrom from);

            void onDataLoadShowProgress(ApiResponse<List<ServiceDetailSign>> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onDataLoadShowEnd(ApiResponse<List<ServiceDetailSign>> response, Exception exception, SocketApiResponse.SARespFrom from);
        }

        /**
         * Static and shared by all instances; it always holds the tag of the most recently
         * constructed loader.
         */
        private static Object mLoadTag;
        /**
         * This instance's own tag, compared with mLoadTag in isAvailable.
         */
        private final Object mLoadTagPrivate;
        private WeakReference<OnDataLoadListener> mListenerRef;
        private WeakReference<ServiceForSignActivity> mActivityRef;
        /**
         * Makes each loader single-use; a refresh creates a new one.
         */
        private boolean mHasExecute;

        public DataLoader(OnDataLoadListener listener, ServiceForSignActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean isAvailable() {
            // A newer loader has been constructed since this one, so this one's results are stale.
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            ServiceForSignActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mListenerRef.get() != null;
        }

        /**
         * Sends the request with the user id captured in options; a second call on the same
         * instance throws.
         */
        public void load(SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("DataLoader 已经执行过");
            }
            mHasExecute = true;
            ServiceDetailApi.ServiceDetailApiSignImpl signImpl = new ServiceDetailApi.ServiceDetailApiSignImpl(options.mUserId, this);
            signImpl.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<ServiceDetailSign>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // Each forwarder drops the callback if the listener has been collected.
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowLoading(response, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<ServiceDetailSign>> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowProgress(response, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<ServiceDetailSign>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowEnd(response, exception, from);
            }
        }
    }

    /**
     * Bridges DataLoader to ListContent: prints any exception's stack trace, then passes the
     * callback on unchanged.
     */
    private class SearchOptions implements DataLoader.OnDataLoadListener {

        /**
         * Captured once at construction, so every refresh uses the id of the user logged in when
         * the screen opened.
         */
        private final String mUserId;

        public SearchOptions() {
            mUserId = mData.getUserData().getLoginUser(false).userId;
        }

        /**
         * Each call builds a new DataLoader, which supersedes any earlier one still pending.
         */
        private synchronized void loadData() {
            DataLoader loader = new DataLoader(this, ServiceForSignActivity.this);
            loader.load(this);
        }

        @Override
        public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailSign>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(response, exception, from);
        }

        @Override
        public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailSign>> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(response, progressInfo, exception, from);
        }

        @Override
        public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailSign>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(response, exception, from);
        }
    }

    /**
     * Owns the list, adapter, refresh tip and refund button, and turns load callbacks into tip
     * text, list rows and toasts.
     */
    private class ListContent implements
            SwipeRefreshLayout.OnRefreshListener,
            AdapterView.OnItemClickListener,
            AdapterView.OnItemSelectedListener {
        private SwipeRefreshLayout mRefreshLayout;
        private FrameLayout mListContent;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private TextView mSupportBarRefreshTip;
        private TextView mSignNumber;
        private View mReturnMoney;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        /**
         * Kept in a field so the confirm click can dismiss the prompt.
         */
        private SimpleTextDialog mReturnMoneyDialog;

        public ListContent() {
            // The tip starts hidden; ensureRefreshTipShowing and ensureRefreshTipHiding toggle it
            // with slide animations.
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The hide animation only slides the tip out; it becomes GONE here once that
                    // ends, so ensureRefreshTipShowing later sees it as not visible.
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            mSignNumber = (TextView) findViewByID(R.id.signNumber);
            mReturnMoney = findViewByID(R.id.sumbit);
            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            // The swipe layout sits inside the list container and the list inside the swipe
            // layout, so each lookup is scoped to its parent.
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);
            // 初始化适配器
            mAdapter = new ListContentAdapter();
            // 设置布局适配器
            mList.setAdapter(mAdapter);
            // 设置单击事件
            mList.setOnItemClickListener(this);
            // 初始化submit
            mReturnMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReturnMeneyDialog();
                }
            });

        }

        /**
         * Builds a new prompt each time; confirming starts a new OnlineLoader and closes the
         * prompt, while the loader shows its own dialog.
         */
        private void showReturnMeneyDialog() {
            mReturnMoneyDialog = new SimpleTextDialog(getContext(), "提示", "是否退还诚意金", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new OnlineLoader(ServiceForSignActivity.this).execute();
                    mReturnMoneyDialog.dismiss();
                }
            });
            mReturnMoneyDialog.show();
        }

        public void onApiLoading(ApiResponse<List<ServiceDetailSign>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("正在加载...");
            ensureRefreshTipShowing();
        }

        public void onApiProgress(ApiResponse<List<ServiceDetailSign>> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

            // Maps request and response progress onto one 0-100 scale: request at 80% shows 40%,
            // response at 40% shows 50 + 20 = 70%; any other source throws.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = pi.getProgressPercentInt();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress /= 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = 50 + progress / 2;
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            mSupportBarRefreshTip.setText("正在加载..." + progress + "%");
            ensureRefreshTipShowing();
        }

        /**
         * Always stops the swipe spinner and hides the tip before touching the rows.
         */
        public void onApiEnd(ApiResponse<List<ServiceDetailSign>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            ensureRefreshTipHiding();
            List<ServiceDetailSign> list = null;
            if (response != null && response.getEntity() != null) {
                list = response.getEntity().result;
            }

            try {
                // A null list (no response or entity) keeps the old rows and shows a failure
                // toast; an empty list clears the rows but keeps the previous count text;
                // otherwise the count text is set, e.g. 3 items gives text beginning with 3, and
                // the rows are replaced.
                if (list != null) {
                    mAdapter.clear();
                    int size = list.size();
                    if (size > 0) {
                        mSignNumber.setText(size+"房源开通签约见证服务");
                        mAdapter.addAll(list);
                    } else {
                        Toast.makeText(getContext(), "尚无相关服务开通记录", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any exception while filling the adapter becomes the same failure toast.
                e.printStackTrace();
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
            }

        }

        /**
         * Does nothing while the application's mIsShowRefreshTip flag is off; otherwise starts the
         * show animation only if the tip is not visible and not already running it, so repeated
         * progress callbacks do not restart it.
         */
        private void ensureRefreshTipShowing() {
            MainApplication main = (MainApplication) getApplication();
            if (!main.mIsShowRefreshTip) {
                return;
            }
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        /**
         * Not gated by the application flag, so a tip that is showing can always be hidden; starts
         * the hide animation only once.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        /**
         * Pull-to-refresh starts a new load; onApiEnd stops the spinner.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载");
            ensureRefreshTipShowing();
            mSearchOptions.loadData();
        }

        /**
         * Called on every drag step; the checks in ensureRefreshTipShowing keep the animation from
         * restarting.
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

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logx.d("onItemClick #" + position);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Logx.d("xxx list spinner onItemSelected position#" + position);
            String filterString = null;
            mAdapter.getFilter().filter(filterString);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            Logx.d("xxx list spinner onNothingSelected");
        }

        /**
         * Re-runs the filter with a null constraint after every add or clear, so the shown rows
         * follow the data.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<ServiceDetailSign> {

            public ListContentAdapter() {
                super(ServiceForSignActivity.this, 0);
            }

            @Override
            public void add(ServiceDetailSign object) {
                super.add(object);
                resetSpinner();
            }

            @Override
            public void addAll(Collection<? extends ServiceDetailSign> collection) {
                super.addAll(collection);
                resetSpinner();
            }

            @Override
            public void addAll(ServiceDetailSign... items) {
                super.addAll(items);
                resetSpinner();
            }

            @Override
            public void clear() {
                super.clear();
                resetSpinner();
            }

            private void resetSpinner() {
                getFilter().filter(null);
            }

            class Holder {
                TextView title;
                TextView serviceId;
                TextView createTime;
            }

            /**
             * Inflates the row layout only when no recycled view is given; the holder is cached on
             * the view under the R.id.title tag key and read back on reuse.
             */
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final ServiceDetailSign item = getItem(position);

                final Holder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.service_for_sign_activity_item, parent,
                            false);

                    holder = new Holder();
                    holder.title = (TextView) findViewByID(convertView, R.id.title);
                    holder.serviceId = (TextView) findViewByID(convertView, R.id.serviceId);
                    holder.createTime = (TextView) findViewByID(convertView, R.id.createTime);
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }

                fillBase(holder, item);

                return convertView;
            }

            /**
             * Rebinds every field on each call because rows are recycled; the click listener is
             * replaced per bind so a recycled row opens the house of its current item.
             */
            private void fillBase(Holder holder, final ServiceDetailApi.ServiceDetailSign item) {
                holder.createTime.setText(ServiceSignUtil.getOpenTime(item));
                holder.serviceId.setText(item.serviceNum);
                if (!EmptyUtil.isEmpty(item.houseInfo)) {
                    holder.title.setText(item.houseInfo.title);
                    holder.title.setTextColor(getResources().getColor(R.color.color_theme));
                } else {
                    holder.title.setText("暂无房源");
                }
                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks do nothing without a house id; with one, the house detail screen
                        // opens with it as the house_id extra.
                        if(item.houseInfo==null||item.houseInfo.houseId==null){
                            return;
                        }
                        Intent intent = new Intent(ServiceForSignActivity.this, HouseDetailPreviewActivity.class);
                        intent.putExtra("house_id",item.houseInfo.houseId); // 房源Id
                        startActivity(intent);
                    }
                });
            }

        }
    }

}
